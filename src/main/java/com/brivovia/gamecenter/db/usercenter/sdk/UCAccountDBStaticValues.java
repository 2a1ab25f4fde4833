/*
 * Defines the ucaccount table: its column names, the column list AccountModel rows are read with,
 * and the create and drop statements that BaseDBDao executes.
 */
package com.brivovia.gamecenter.db.usercenter.sdk;

import android.provider.BaseColumns;

final class UCAccountDBStaticValues {
	/**
	 * BaseColumns contributes _ID, which the table uses as its AUTOINCREMENT key.
	 */
	final class UCAccountColumns implements BaseColumns {
		// UCAccount表的列名
		public static final String UUID = "uuid";
		public static final String UID = "uid";
		public static final String USERNAME = "username";
		public static final String SESSIONID = "sessionid";
		public static final String LASTLOGINTIME = "lastlogintime";
		public static final String STATUS = "status";
	}

	public static final String[] PROJECTION = new String[] {
			UCAccountColumns._ID, UCAccountColumns.UUID,
			UCAccountColumns.UID, UCAccountColumns.USERNAME,
			UCAccountColumns.SESSIONID,
			UCAccountColumns.LASTLOGINTIME,
			UCAccountColumns.STATUS };

	// 数据库中的表名和创建此数据库表的sql语句
	public static String TABLE_NAME = "ucaccount";
	public static String TAG = "UCAccountDBDao";
	/**
	 * uid is UNIQUE NOT NULL and is the key every DAO operation selects on; username and sessionid
	 * are the only columns that may hold null.
	 */
	public static String dbSql = "CREATE TABLE " + TABLE_NAME + " ("
			+ UCAccountColumns._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ UCAccountColumns.UUID + " TEXT NOT NULL, "
			+ UCAccountColumns.UID
			+ " INTEGER UNIQUE NOT NULL, "
			+ UCAccountColumns.USERNAME + " TEXT, "
			+ UCAccountColumns.SESSIONID + " TEXT, "
			+ UCAccountColumns.LASTLOGINTIME + " INTEGER NOT NULL, "
			+ UCAccountColumns.STATUS + " INTEGER NOT NULL" + ");";

	/**
	 * Executed on upgrade before the table is recreated, discarding all stored accounts.
	 */
	public static String dbUpdateVerSql = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
