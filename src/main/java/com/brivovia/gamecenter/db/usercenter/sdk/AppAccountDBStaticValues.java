/*
 * Holds the appaccount table's column names, the projection AppAccountDBDao reads with, and the
 * SQL that BaseDBDao runs to create or drop the table.
 */
package com.brivovia.gamecenter.db.usercenter.sdk;

import android.provider.BaseColumns;

final class AppAccountDBStaticValues {
	/**
	 * Implementing BaseColumns supplies the _ID column name used as the primary key.
	 */
	final class AppAccountColumns implements BaseColumns {
		// appaccount表的列名
		public static final String APPID = "appid";
		public static final String UID = "uid";
		public static final String LASTLOGINTIME = "lastlogintime";
		public static final String ISAUTOLOGIN = "isautologin";
		
	}

	public static final String[] PROJECTION = new String[] {
			AppAccountColumns._ID, AppAccountColumns.APPID,
			AppAccountColumns.UID, AppAccountColumns.LASTLOGINTIME,
			AppAccountColumns.ISAUTOLOGIN};

	// 数据库中的表名和创建此数据库表的sql语句
	public static String TABLE_NAME = "appaccount";
	public static String TAG = "AppAccountDBDao";
	/**
	 * The UNIQUE NOT NULL appid is what makes a second insert for the same appid fail.
	 */
	public static String dbSql = "CREATE TABLE " + TABLE_NAME + " ("
			+ AppAccountColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ AppAccountColumns.APPID + " INTEGER UNIQUE NOT NULL, "
			+ AppAccountColumns.UID + " INTEGER NOT NULL, "
			+ AppAccountColumns.LASTLOGINTIME + " INTEGER NOT NULL, "
			+ AppAccountColumns.ISAUTOLOGIN + " INTEGER NOT NULL" + ");";

	/**
	 * Run before the table is recreated on a version upgrade, so existing rows are lost.
	 */
	public static String dbUpdateVerSql = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
