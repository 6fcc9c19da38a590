/*
 * Holds the table and column names as instance strings, grouped by table. DBHelper builds its
 * schema from them and DBManager builds its queries from them, so changing a value here changes
 * both the SQL and which existing columns are addressed.
 */
package com.renritor.warmapp.db;

/**
 * 定義表格、欄位
 */
public class DBTable {
	/* user flag table */
	public String userFlagTableName = "userFlag";
	public String userFlagId = "userFlagId";
	public String userFlagName = "userFlagName";
	public String userFlagElplainDreamNeedKnow = "userFlagElplainDreamNeedKnow";
	/**
	 * Coupon time column, created as INTEGER and read with getLong.
	 */
	public String userFlagGetCouponTiem = "userFlagGetCouponTiem";
	public String userFlagSlideCount = "userFlagSlideCount";
	public String userFlagConsultingNeedKnow = "userFlagConsultingNeedKnow";
	public String userFlagVoiceConsultingNeedKnow= "userFlagVoiceConsultingNeedKnow";

	/* dream record table */
	public String dreamRecordTableName = "dreamRecord";
	public String dreamRecordId = "dreamRecordId";
	public String dreamRecordTitle = "dreamRecordTitle";
	public String dreamRecordContent = "dreamRecordContent";
	public String dreamRecordInterpretation = "dreamRecordInterpretation";
	public String dreamRecordCustomer = "dreamRecordCustomer";
	public String dreamRecordProvider = "dreamRecordProvider";
	public String dreamRecordCurrentQuestion = "dreamRecordCurrentQuestion";
	/**
	 * Holds milliseconds, not the formatted string that DreamService carries.
	 */
	public String dreamRecordCreateTime = "dreamRecordCreateTime";
	public String dreamRecordState = "dreamRecordState";
	public String dreamRecordVersion = "dreamRecordVersion";
	public String dreamRecordType = "dreamRecordType";
	public String dreamRecordVoiceLength= "dreamRecordVoiceLength";

	/* dream item table */
	public String dreamItemTableName = "dreamItem";
	public String dreamItemId = "dreamItemId";
	/**
	 * Holds the owning dreamRecord id; together with mastSeq and subSeq it forms the key DBManager
	 * uses to find, update and delete items.
	 */
	public String dreamItemdreamRecordId = "dreamItemdreamRecordId";
	public String dreamItemType = "dreamItemType";
	public String dreamItemMastSeq = "dreamItemMastSeq";
	public String dreamItemSubSeq = "dreamItemSubSeq";
	public String dreamItemTitle = "dreamItemTitle";
	public String dreamItemContent = "dreamItemContent";
	public String dreamItemResult = "dreamItemResult";
}
