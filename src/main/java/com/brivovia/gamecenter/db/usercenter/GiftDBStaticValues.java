/*
 * Defines the tb_gift schema: column names, the CREATE TABLE text, the columns read back and a
 * DROP statement. GiftDao builds its ContentValues, selections, orderings and cursor lookups from
 * these names. Renaming a column means changing it here, in createSql and in PROJECTION together.
 * In createSql, giftid is UNIQUE and every column except isMulti and iconUrl is NOT NULL, so a row
 * missing one of them is rejected.
 */
package com.brivovia.gamecenter.db.usercenter;

import android.provider.BaseColumns;

final class GiftDBStaticValues {
	/**
	 * Column names. The trailing comments give the Java type each one is written and read with.
	 */
	final class GiftColumns implements BaseColumns {
		/**
		 * Unique in the table, and used by GiftDao as the key for update, lookup and delete.
		 */
		public static final String GIFTID = "giftid";// long
		/**
		 * Filter column for per-game lookups and deletes.
		 */
		public static final String GAMEID = "gameid";// int
		public static final String PACKAGENAME = "packagename";// String
		public static final String GIFTCODE = "giftcode";// string
		public static final String ISMULTI = "isMulti";// int
		public static final String TITLE = "title";// string
		public static final String SUMMARY = "summary";// string
		public static final String ICONURL = "iconUrl";// string
		public static final String VALIDTIMEBEGIN = "validTimeBegin";// long
		public static final String VALIDTIMEEND = "validTimeEnd";// long
		public static final String USERID = "userId";// long
		public static final String EXPIRED = "expired";// int
		public static final String PICKUPTYPE = "pickupType";// int
		public static final String PICKUPTIME = "pickupTime";// long
		/**
		 * Sort key for the newest-first reads in GiftDao.
		 */
		public static final String TIMESTAMP = "timestamp";// long

	}

	/**
	 * 礼包表格名称
	 */
	public static String TABLE_NAME = "tb_gift";

	/**
	 * 建表语句
	 */
	public static String createSql = "CREATE TABLE " + TABLE_NAME + " ("
			+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ GiftColumns.GIFTID + " BIGINT UNIQUE NOT NULL, "
			+ GiftColumns.GAMEID + " BIGINT NOT NULL, "
			+ GiftColumns.PACKAGENAME + " TEXT NOT NULL, "
			+ GiftColumns.GIFTCODE + " TEXT NOT NULL, "
			+ GiftColumns.ISMULTI + " INTEGER, "
			+ GiftColumns.TITLE + " TEXT NOT NULL, "
			+ GiftColumns.SUMMARY + " TEXT NOT NULL, " 
			+ GiftColumns.ICONURL + " TEXT, "
			+ GiftColumns.VALIDTIMEBEGIN + " BIGINT NOT NULL, " 
			+ GiftColumns.VALIDTIMEEND + " BIGINT NOT NULL, "
			+ GiftColumns.USERID + " BIGINT NOT NULL, "
			+ GiftColumns.EXPIRED + " INTEGER NOT NULL, " 
			+ GiftColumns.PICKUPTYPE + " INTEGER NOT NULL, "
			+ GiftColumns.PICKUPTIME + " BIGINT NOT NULL, " 
			+ GiftColumns.TIMESTAMP + " BIGINT NOT NULL" 
			+ ");"; // 注意末端的英文分号分号

	/**
	 * 需要读取的字段
	 */
	public static final String[] PROJECTION = new String[] { 
			GiftColumns._ID,
			GiftColumns.GIFTID,
			GiftColumns.GAMEID, 
			GiftColumns.PACKAGENAME,
			GiftColumns.GIFTCODE,
			GiftColumns.ISMULTI, 
			GiftColumns.TITLE, 
			GiftColumns.SUMMARY, 
			GiftColumns.ICONURL,
			GiftColumns.VALIDTIMEBEGIN, 
			GiftColumns.VALIDTIMEEND,
			GiftColumns.USERID,
			GiftColumns.EXPIRED,
			GiftColumns.PICKUPTYPE, 
			GiftColumns.PICKUPTIME,
			GiftColumns.TIMESTAMP };

	/**
	 * Drops the table with all its rows; running createSql afterwards rebuilds tb_gift empty.
	 */
	public static String dbUpdateVerSql = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
