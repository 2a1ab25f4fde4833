/*
 * Defines the tb_guide schema used by GameGuideDao: column names, the CREATE TABLE text, the
 * columns read back and a DROP statement. Only newsid and gameid are required, and newsid is
 * unique. Title, author, content and createtime may be NULL.
 */
package com.brivovia.gamecenter.db.usercenter;

import android.provider.BaseColumns;

final class GuideDBStaticValues {
	final class GuideColumns implements BaseColumns {
		/**
		 * Unique key for update, lookup and delete in GameGuideDao.
		 */
		public static final String NEWSID = "newsid";//long
		public static final String GAMEID = "gameid";//long
		public static final String TITLE = "title";//string
		public static final String AUTHOR = "author";//string
		public static final String CONTENT = "content";//string
		/**
		 * Stored as TEXT, so ordering by it compares strings, not numbers.
		 */
		public static final String CREATETIME = "createtime";//string
	}

	/**
	 * 攻略表格名称
	 */
	public static String TABLE_NAME = "tb_guide";

	/**
	 * 建表语句
	 */
	public static String createSql = "CREATE TABLE " + TABLE_NAME + " ("
			+ BaseColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ GuideColumns.NEWSID + " BIGINT UNIQUE NOT NULL, "
			+ GuideColumns.GAMEID + " BIGINT NOT NULL, "
			+ GuideColumns.TITLE + " TEXT, "+ GuideColumns.AUTHOR + " TEXT, "
			+ GuideColumns.CONTENT + " TEXT, "
			+ GuideColumns.CREATETIME + " TEXT"
			+ ");"; // 注意末端的英文分号分号

	/**
	 * 需要读取的字段
	 */
	public static final String[] PROJECTION = new String[] { 
			GuideColumns._ID,
			GuideColumns.NEWSID, 
			GuideColumns.GAMEID,
			GuideColumns.TITLE,
			GuideColumns.AUTHOR, 
			GuideColumns.CONTENT, 
			GuideColumns.CREATETIME };

	/**
	 * Drops the table with every stored guide; createSql rebuilds it empty.
	 */
	public static String dbUpdateVerSql = "DROP TABLE IF EXISTS "+TABLE_NAME;
}
