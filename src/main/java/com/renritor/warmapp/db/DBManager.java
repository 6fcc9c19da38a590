/*
 * Wraps one open database handle with insert, query, update and delete methods that map rows of
 * the three tables to UserFlag, DreamService and DreamItem objects. Reads use select * and pull
 * each field by column index, so they depend on the column order set in DBHelper's create methods.
 * Record queries load a record's items with one extra query per record, matched by record id.
 * Items are updated, found and deleted by the triple of record id, mastSeq and subSeq. Create
 * times are formatted strings in the objects and millisecond numbers in the table, and DateUtils
 * converts them in both directions.
 */
package com.renritor.warmapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.renritor.warmapp.entity.DreamItem;
import com.renritor.warmapp.entity.DreamService;
import com.renritor.warmapp.entity.UserFlag;
import com.renritor.warmapp.util.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DBManager {

	/**
	 * Opened once in the constructor and shared by every method; nothing in this class closes it.
	 */
	private SQLiteDatabase db; // DB物件。原生操作DB
	private DBHelper helper; // 取得DB的助手

	public DBManager(Context context) {
		/* 建立SQLiteOpenHelper 。helper是得到DB的助手 */
		helper = new DBHelper(context);
		// Opening the database here can trigger DBHelper's onCreate, onUpgrade or onDowngrade
		// before any query runs.
		db = helper.getReadableDatabase(); // 取得一個可以讀寫的DB
	}

	/**
	 * Returns the row id from insert, or -1 if the insert fails; the id column is left out so
	 * AUTOINCREMENT assigns it.
	 */
	public long addUserFlag(UserFlag userFlag) {
		long r = 0;
		ContentValues row = new ContentValues();
		row.put(helper.dbTable.userFlagName, userFlag.getUserName());
		row.put(helper.dbTable.userFlagElplainDreamNeedKnow, userFlag.getExplainDreamNeedKnow());
		row.put(helper.dbTable.userFlagGetCouponTiem, userFlag.getGetCouponTime());
		row.put(helper.dbTable.userFlagSlideCount, userFlag.getSlideCount());
		row.put(helper.dbTable.userFlagConsultingNeedKnow, userFlag.getConsultingNeedKnow());
		row.put(helper.dbTable.userFlagVoiceConsultingNeedKnow, userFlag.getVoiceConsultingNeedKnow());
		r = db.insert(helper.dbTable.userFlagTableName, null, row);
		return r;
	}

	public List<UserFlag> queryAllUserFlag() {
		List<UserFlag> userFlags = new ArrayList<UserFlag>();
		String sql = "select * from " + helper.dbTable.userFlagTableName; // 待執行的SQL
		Cursor c = db.rawQuery(sql, null); // 進行查詢。 null: 無欄位會帶值進來。
		while (c.moveToNext()) { // 移動cursor找尋下一筆資料
			UserFlag userFlag = new UserFlag();
			// Indices follow createUserFlagTable's column order, and coupon time is read with
			// getLong to keep the full INTEGER width.
			userFlag.setId(c.getInt(0));
			userFlag.setUserName(c.getString(1));
			userFlag.setExplainDreamNeedKnow(c.getInt(2));
			userFlag.setGetCouponTime(c.getLong(3));
			userFlag.setSlideCount(c.getInt(4));
			userFlag.setConsultingNeedKnow(c.getInt(5));
			userFlag.setVoiceConsultingNeedKnow(c.getInt(6));
			userFlags.add(userFlag);
		}
		c.close();
		return userFlags;
	}

	/**
	 * Returns the first matching row, or null when none matches; the name column is not unique, so
	 * later duplicates are dropped.
	 */
	public UserFlag findUserFlagByUserName(String userName) {
		List<UserFlag> userFlags = new ArrayList<UserFlag>();
		String sql = "select * from " + helper.dbTable.userFlagTableName + " where "
				+ helper.dbTable.userFlagName + " = ?"; // 待執行的SQL
		// String.valueOf turns a null name into the text "null", so a null argument searches for
		// that literal.
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userName) }); // 進行查詢。 userName 以參數帶入。
		while (c.moveToNext()) { // 移動cursor找尋下一筆資料
			UserFlag userFlag = new UserFlag();
			userFlag.setId(c.getInt(0));
			userFlag.setUserName(c.getString(1));
			userFlag.setExplainDreamNeedKnow(c.getInt(2));
			userFlag.setGetCouponTime(c.getLong(3));
			userFlag.setSlideCount(c.getInt(4));
			userFlag.setConsultingNeedKnow(c.getInt(5));
			userFlag.setVoiceConsultingNeedKnow(c.getInt(6));
			userFlags.add(userFlag);
		}
		c.close();
		if (userFlags.size() > 0) {
			return userFlags.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Updates by id and leaves the name unchanged; returns the number of rows changed, which is 0
	 * when no row has that id.
	 */
	public long updateUserFlag(UserFlag userFlag) {
		long r = 0;
		ContentValues row = new ContentValues();
		row.put(helper.dbTable.userFlagElplainDreamNeedKnow, userFlag.getExplainDreamNeedKnow());
		row.put(helper.dbTable.userFlagGetCouponTiem, userFlag.getGetCouponTime());
		row.put(helper.dbTable.userFlagSlideCount, userFlag.getSlideCount());
		row.put(helper.dbTable.userFlagConsultingNeedKnow, userFlag.getConsultingNeedKnow());
		row.put(helper.dbTable.userFlagVoiceConsultingNeedKnow, userFlag.getVoiceConsultingNeedKnow());
		r = db.update(helper.dbTable.userFlagTableName, row, helper.dbTable.userFlagId + " = " + userFlag.getId(), null);
		return r;
	}

	/**
	 * Returns the new record's id, read back with last_insert_rowid(), or 0 if that query yields
	 * no row.
	 */
	public int addDreamRecord(DreamService dreamService) {
		ContentValues row = new ContentValues();
		row.put(helper.dbTable.dreamRecordTitle, dreamService.getTitle());
		row.put(helper.dbTable.dreamRecordContent, dreamService.getContent());
		row.put(helper.dbTable.dreamRecordInterpretation, dreamService.getInterpretation());
		row.put(helper.dbTable.dreamRecordCustomer, dreamService.getCustomerName());
		row.put(helper.dbTable.dreamRecordProvider, dreamService.getProviderName());
		row.put(helper.dbTable.dreamRecordCurrentQuestion, dreamService.getCurrentQuestion());
		// The create time string must parse with pattern yyyy-MM-dd HH:mm:ss; storing it as
		// milliseconds lets ordering by this column sort chronologically.
		row.put(helper.dbTable.dreamRecordCreateTime, DateUtils.parseDate(dreamService.getCreateTime(), "yyyy-MM-dd HH:mm:ss").getTime());
		row.put(helper.dbTable.dreamRecordState, dreamService.getState());
		row.put(helper.dbTable.dreamRecordVersion, dreamService.getVersion());
		row.put(helper.dbTable.dreamRecordType, dreamService.getType());
		row.put(helper.dbTable.dreamRecordVoiceLength, dreamService.getVoiceLength());
		db.insert(helper.dbTable.dreamRecordTableName, null, row);
		// 回傳最後新增的ID
		Cursor cursor = db.rawQuery("select last_insert_rowid() from " + helper.dbTable.dreamRecordTableName, null);
		int lastId = 0;
		if (cursor.moveToFirst()) {
			lastId = cursor.getInt(0);
		}
		cursor.close();
		return lastId;
	}

	public List<DreamService> queryAllDreamRecordByUserName(String userName) {
		List<DreamService> dreamServices = new ArrayList<DreamService>();
		// Lists only this customer's records, newest first by stored milliseconds.
		String sql = "select * from " + helper.dbTable.dreamRecordTableName + " where " + helper.dbTable.dreamRecordCustomer + " = ? order by "
				+ helper.dbTable.dreamRecordCreateTime + " desc "; // 待執行的SQL
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(userName) }); // 進行查詢。 userName 以參數帶入。
		while (c.moveToNext()) { // 移動cursor找尋下一筆資料
			DreamService dreamService = new DreamService();
			dreamService.setId(c.getInt(0));
			dreamService.setTitle(c.getString(1));
			dreamService.setContent(c.getString(2));
			dreamService.setInterpretation(c.getString(3));
			dreamService.setCustomerName(c.getString(4));
			dreamService.setProviderName(c.getString(5));
			dreamService.setCurrentQuestion(c.getInt(6));
			// Converts stored milliseconds back with the same pattern used on insert, so the
			// string round-trips to the second.
			dreamService.setCreateTime(DateUtils.parseString(new Date(c.getLong(7)), "yyyy-MM-dd HH:mm:ss"));
			dreamService.setState(c.getString(8));
			dreamService.setVersion(c.getString(9));
			dreamService.setType(c.getString(10));
			dreamService.setVoiceLength(c.getString(11));
			// find dreamItem
			List<DreamItem> dreamItems = new ArrayList<DreamItem>();
			// The record id is joined in as a number; this nested query runs once per record, so N
			// records cost N+1 queries.
			String sqlItem = "select * from " + helper.dbTable.dreamItemTableName + " where " + helper.dbTable.dreamItemdreamRecordId + " = " + dreamService.getId(); // 待執行的SQL
			Cursor ci = db.rawQuery(sqlItem, null); // 進行查詢。 null: 無欄位會帶值進來。
			while (ci.moveToNext()) { // 移動cursor找尋下一筆資料
				DreamItem dreamItem = new DreamItem();
				dreamItem.setId(ci.getInt(0));
				dreamItem.setDreamId(ci.getInt(1));
				dreamItem.setType(ci.getString(2));
				dreamItem.setMastSeq(ci.getInt(3));
				dreamItem.setSubSeq(ci.getInt(4));
				dreamItem.setTitle(ci.getString(5));
				dreamItem.setContent(ci.getString(6));
				dreamItem.setResult(ci.getString(7));
				dreamItems.add(dreamItem);
			}
			// Each item cursor is closed before the outer loop moves on, so only two cursors are
			// open at once.
			ci.close();
			dreamService.setItems(dreamItems);

			dreamServices.add(dreamService);
		}
		c.close();
		return dreamServices;
	}

	/**
	 * Uses the same mapping as queryAllDreamRecordByUserName but filters on the primary key, so at
	 * most one row matches; returns null when the id is absent.
	 */
	public DreamService findDreamServiceById(long dreamServiceId) {
		List<DreamService> dreamServices = new ArrayList<DreamService>();
		String sql = "select * from " + helper.dbTable.dreamRecordTableName + " where " + helper.dbTable.dreamRecordId + " = " + dreamServiceId; // 待執行的SQL
		Cursor c = db.rawQuery(sql, null); // 進行查詢。 null: 無欄位會帶值進來。
		while (c.moveToNext()) { // 移動cursor找尋下一筆資料
			DreamService dreamService = new DreamService();
			dreamService.setId(c.getInt(0));
			dreamService.setTitle(c.getString(1));
			dreamService.setContent(c.getString(2));
			dreamService.setInterpretation(c.getString(3));
			dreamService.setCustomerName(c.getString(4));
			dreamService.setProviderName(c.getString(5));
			dreamService.setCurrentQuestion(c.getInt(6));
			dreamService.setCreateTime(DateUtils.parseString(new Date(c.getLong(7)), "yyyy-MM-dd HH:mm:ss"));
			dreamService.setState(c.getString(8));
			dreamService.setVersion(c.getString(9));
			dreamService.setType(c.getString(10));
			dreamService.setVoiceLength(c.getString(11));
			// find dreamItem
			List<DreamItem> dreamItems = new ArrayList<DreamItem>();
			String sqlItem = "select * from " + helper.dbTable.dreamItemTableName + " where " + helper.dbTable.dreamItemdreamRecordId + " = " + dreamService.getId(); // 待執行的SQL
			Cursor ci = db.rawQuery(sqlItem, null); // 進行查詢。 null: 無欄位會帶值進來。
			while (ci.moveToNext()) { // 移動cursor找尋下一筆資料
				DreamItem dreamItem = new DreamItem();
				dreamItem.setId(ci.getInt(0));
				dreamItem.setDreamId(ci.getInt(1));
				dreamItem.setType(ci.getString(2));
				dreamItem.setMastSeq(ci.getInt(3));
				dreamItem.setSubSeq(ci.getInt(4));
				dreamItem.setTitle(ci.getString(5));
				dreamItem.setContent(ci.getString(6));
				dreamItem.setResult(ci.getString(7));
				dreamItems.add(dreamItem);
			}
			ci.close();
			dreamService.setItems(dreamItems);

			dreamServices.add(dreamService);
		}
		c.close();
		if (dreamServices.size() > 0) {
			return dreamServices.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Rewrites every column, create time included, so the DreamService must carry a create time
	 * that parses; its items are not written here.
	 */
	public void updateDreamRecord(DreamService dreamService) {
		ContentValues row = new ContentValues();
		row.put(helper.dbTable.dreamRecordTitle, dreamService.getTitle());
		row.put(helper.dbTable.dreamRecordContent, dreamService.getContent());
		row.put(helper.dbTable.dreamRecordInterpretation, dreamService.getInterpretation());
		row.put(helper.dbTable.dreamRecordCustomer, dreamService.getCustomerName());
		row.put(helper.dbTable.dreamRecordProvider, dreamService.getProviderName());
		row.put(helper.dbTable.dreamRecordCurrentQuestion, dreamService.getCurrentQuestion());
		row.put(helper.dbTable.dreamRecordCreateTime, DateUtils.parseDate(dreamService.getCreateTime(), "yyyy-MM-dd HH:mm:ss").getTime());
		row.put(helper.dbTable.dreamRecordState, dreamService.getState());
		row.put(helper.dbTable.dreamRecordVersion, dreamService.getVersion());
		row.put(helper.dbTable.dreamRecordType, dreamService.getType());
		row.put(helper.dbTable.dreamRecordVoiceLength, dreamService.getVoiceLength());
		db.update(helper.dbTable.dreamRecordTableName, row, helper.dbTable.dreamRecordId + " = " + dreamService.getId(), null);
	}

	/**
	 * Matches rows by record id, mastSeq and subSeq rather than by item id, and returns how many
	 * rows changed; 0 means no item with that triple exists.
	 */
	public long updateDreamItem(DreamItem di) {
		long r = 0;
		ContentValues row = new ContentValues();
		row.put(helper.dbTable.dreamItemdreamRecordId, di.getDreamId());
		row.put(helper.dbTable.dreamItemType, di.getType());
		row.put(helper.dbTable.dreamItemMastSeq, di.getMastSeq());
		row.put(helper.dbTable.dreamItemSubSeq, di.getSubSeq());
		row.put(helper.dbTable.dreamItemTitle, di.getTitle());
		row.put(helper.dbTable.dreamItemContent, di.getContent());
		row.put(helper.dbTable.dreamItemResult, di.getResult());
		r = db.update(helper.dbTable.dreamItemTableName, row, helper.dbTable.dreamItemdreamRecordId + " = " + di.getDreamId() + " and "
				+ helper.dbTable.dreamItemMastSeq + " = " + di.getMastSeq() + " and " + helper.dbTable.dreamItemSubSeq + " = " + di.getSubSeq(), null);
		return r;
	}

	/**
	 * Returns the first item with the given record id and sequence pair, or null when there is
	 * none.
	 */
	public DreamItem findDreamItem(long dreamId, int mastSeq, int subSeq) {
		List<DreamItem> dreamItems = new ArrayList<DreamItem>();
		String sql = "select * from " + helper.dbTable.dreamItemTableName + " where " + helper.dbTable.dreamItemdreamRecordId + " = " + dreamId + " and "
				+ helper.dbTable.dreamItemMastSeq + " = " + mastSeq + " and " + helper.dbTable.dreamItemSubSeq + " = " + subSeq; // 待執行的SQL
		Cursor c = db.rawQuery(sql, null); // 進行查詢。 null: 無欄位會帶值進來。
		while (c.moveToNext()) { // 移動cursor找尋下一筆資料
			DreamItem dreamItem = new DreamItem();
			dreamItem.setId(c.getInt(0));
			dreamItem.setDreamId(c.getInt(1));
			dreamItem.setType(c.getString(2));
			dreamItem.setMastSeq(c.getInt(3));
			dreamItem.setSubSeq(c.getInt(4));
			dreamItem.setTitle(c.getString(5));
			dreamItem.setContent(c.getString(6));
			dreamItem.setResult(c.getString(7));
			dreamItems.add(dreamItem);
		}
		c.close();
		if (dreamItems.size() > 0) {
			return dreamItems.get(0);
		} else {
			return null;
		}
	}

	/**
	 * Reads back the new id with last_insert_rowid(), the same way addDreamRecord does, but
	 * against the item table.
	 */
	public int addDreamIteam(DreamItem item) {
		ContentValues row = new ContentValues();
		row.put(helper.dbTable.dreamItemdreamRecordId, item.getDreamId());
		row.put(helper.dbTable.dreamItemType, item.getType());
		row.put(helper.dbTable.dreamItemMastSeq, item.getMastSeq());
		row.put(helper.dbTable.dreamItemSubSeq, item.getSubSeq());
		row.put(helper.dbTable.dreamItemTitle, item.getTitle());
		row.put(helper.dbTable.dreamItemContent, item.getContent());
		row.put(helper.dbTable.dreamItemResult, item.getResult());
		db.insert(helper.dbTable.dreamItemTableName, null, row);
		// 回傳最後新增的ID
		Cursor cursor = db.rawQuery("select last_insert_rowid() from " + helper.dbTable.dreamItemTableName, null);
		int lastId = 0;
		if (cursor.moveToFirst()) {
			lastId = cursor.getInt(0);
		}
		cursor.close();
		return lastId;
	}

	/**
	 * Removes every item with this triple, whether one or several.
	 */
	public void deleteDreamItemByMastSeqAndSubSeq(long dreamRecordId, int mastSeq, int subSeq) {
		String sql = "delete from " + helper.dbTable.dreamItemTableName + " where " + helper.dbTable.dreamItemdreamRecordId + " = " + dreamRecordId + " and "
				+ helper.dbTable.dreamItemMastSeq + " = " + mastSeq + " and " + helper.dbTable.dreamItemSubSeq + " = " + subSeq;
		db.execSQL(sql);
	}

	public void deleteDreamItemByDreamServiceId(long dreamServiceId) {
		String sql = "delete from " + helper.dbTable.dreamItemTableName + " where " + helper.dbTable.dreamItemdreamRecordId + " = " + dreamServiceId;
		db.execSQL(sql);
	}

	/**
	 * Items are removed first because the schema has no cascade, so deleting the record alone
	 * would leave orphan item rows.
	 */
	public void deleteDreamServiceByDreamServiceId(long dreamServiceId) {
		deleteDreamItemByDreamServiceId(dreamServiceId);
		String sql = "delete from " + helper.dbTable.dreamRecordTableName + " where " + helper.dbTable.dreamRecordId + " = " + dreamServiceId;
		db.execSQL(sql);
	}

}
