/*
 * Creates and migrates the app's SQLite schema of three tables: user flags, dream records and
 * dream items. The framework calls onCreate for a new database, onUpgrade when the stored version
 * is below DATABASE_VERSION, and onDowngrade when it is above. All names come from the shared
 * DBTable instance. The create methods already include every column that onUpgrade adds, so a new
 * database and an upgraded one end up with the same columns.
 */
package com.renritor.warmapp.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public static String DATABASE_NAME = "JV_DB.db";
	/**
	 * onUpgrade acts only when newVersion is 6, so raising this number needs a matching branch
	 * there.
	 */
	public static int DATABASE_VERSION = 6; // DB版本號

	public DBTable dbTable = new DBTable();

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) { // 建立 table
		createUserFlagTable(db);
		createDreamRecordTable(db);
		createDreamItemTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) { // 更新DB版本
		// Each step runs for every old version below the one that added its column. For example,
		// version 3 gets the two consulting flag columns plus the two dream-record columns, while
		// version 5 gets only the last two.
		if (newVersion == 6) {
			if (oldVersion == 1) { // 新增version欄位
				db.execSQL("ALTER TABLE " + dbTable.dreamRecordTableName + " ADD COLUMN "
						+ dbTable.dreamRecordVersion + " TEXT");
			}

			if (oldVersion == 1 || oldVersion == 2) { // 新增slideCount欄位
				db.execSQL("ALTER TABLE " + dbTable.userFlagTableName + " ADD COLUMN "
						+ dbTable.userFlagSlideCount + " INTEGER");
			}

			if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3) { // 新增consultingNeedKnow欄位
				db.execSQL("ALTER TABLE " + dbTable.userFlagTableName + " ADD COLUMN "
						+ dbTable.userFlagConsultingNeedKnow + " INTEGER");
			}

			if (oldVersion == 1 || oldVersion == 2 || oldVersion == 3 || oldVersion == 4) { // 新增voiceConsultingNeedKnow欄位
				db.execSQL("ALTER TABLE " + dbTable.userFlagTableName + " ADD COLUMN "
						+ dbTable.userFlagVoiceConsultingNeedKnow + " INTEGER");
			}

			// These two statements have no oldVersion check, so they run for every upgrade to 6.
			db.execSQL("ALTER TABLE " + dbTable.dreamRecordTableName + " ADD COLUMN "
					+ dbTable.dreamRecordType + " TEXT");
			db.execSQL("ALTER TABLE " + dbTable.dreamRecordTableName + " ADD COLUMN "
					+ dbTable.dreamRecordVoiceLength + " TEXT");
		}
	}

	/**
	 * A database newer than DATABASE_VERSION is wiped: all three tables are dropped and rebuilt
	 * empty, so stored flags and records are lost.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		/*
		 * 資料庫版本回復,舊有資料全清空
		 */
		db.execSQL("DROP TABLE IF EXISTS " + dbTable.userFlagTableName); // 移除舊有table
		db.execSQL("DROP TABLE IF EXISTS " + dbTable.dreamRecordTableName); // 移除舊有table
		db.execSQL("DROP TABLE IF EXISTS " + dbTable.dreamItemTableName); // 移除舊有table
		/* 重建資料表 */
		createUserFlagTable(db);
		createDreamRecordTable(db);
		createDreamItemTable(db);
	}

	/**
	 * DBManager reads cursors by index, and those reads assume this column order: 0 is the id and
	 * 6 is the voice consulting flag.
	 */
	private void createUserFlagTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + dbTable.userFlagTableName + " ("
				+ dbTable.userFlagId + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ dbTable.userFlagName + " TEXT, "
				+ dbTable.userFlagElplainDreamNeedKnow + " INTEGER, "
				+ dbTable.userFlagGetCouponTiem + " INTEGER, "
				+ dbTable.userFlagSlideCount + " INTEGER, "
				+ dbTable.userFlagConsultingNeedKnow + " INTEGER, "
				+ dbTable.userFlagVoiceConsultingNeedKnow + " INTEGER"
				+ ")");
	}

	/**
	 * DBManager reads indices 0 to 11 in this order, and create time is stored as INTEGER
	 * milliseconds.
	 */
	private void createDreamRecordTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + dbTable.dreamRecordTableName + " ("
				+ dbTable.dreamRecordId + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ dbTable.dreamRecordTitle + " TEXT, "
				+ dbTable.dreamRecordContent + " TEXT, "
				+ dbTable.dreamRecordInterpretation + " TEXT, "
				+ dbTable.dreamRecordCustomer + " TEXT, "
				+ dbTable.dreamRecordProvider + " TEXT, "
				+ dbTable.dreamRecordCurrentQuestion + " INTEGER ,"
				+ dbTable.dreamRecordCreateTime + " INTEGER ,"
				+ dbTable.dreamRecordState + " TEXT ,"
				+ dbTable.dreamRecordVersion + " TEXT ,"
				+ dbTable.dreamRecordType + " TEXT ,"
				+ dbTable.dreamRecordVoiceLength + " TEXT"
				+ ")");
	}

	/**
	 * Items link to a record only through the plain INTEGER column dreamItemdreamRecordId, with no
	 * foreign key, so DBManager deletes items itself before their record.
	 */
	private void createDreamItemTable(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + dbTable.dreamItemTableName + " ("
				+ dbTable.dreamItemId + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ dbTable.dreamItemdreamRecordId + " INTEGER, "
				+ dbTable.dreamItemType + " TEXT, "
				+ dbTable.dreamItemMastSeq + " INTEGER, "
				+ dbTable.dreamItemSubSeq + " INTEGER, "
				+ dbTable.dreamItemTitle + " TEXT, "
				+ dbTable.dreamItemContent + " TEXT, "
				+ dbTable.dreamItemResult + " TEXT"
				+ ")");
	}
}
