/*
 * Opens and versions the app's single SQLite database through SQLiteOpenHelper, and keeps one
 * shared helper per process through getInstance. On a fresh install, onCreate builds the download,
 * obb, notifications and game-booster tables directly in their latest shape. On an existing
 * database, onUpgrade applies each schema step whose version lies between the stored version and
 * VERSION, in ascending order, so later steps can rely on columns that earlier steps added. Two
 * download_list steps rebuild the table by rename, create, copy and drop instead of ALTER.
 */
package com.brivovia.gamecenter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * NineGame数据库管理类
 * 
 *
 */
public class BrivoViaDBHelper extends SQLiteOpenHelper {
	
	/** 数据表名 */
	public static final String DOWNLOAD_LIST_TABLE_NAME = "download_list";
	public static final String GAMEBOOSTERAPP_TABLE_NAME = "gamebooster_app";
	public static final String OBB_TABLE_NAME = "obb_info";
	/**
	 * Holds the same string as NotificationDAO.NOTIFICATIONS_TABLE_NAME, which is declared
	 * separately, so both must change together.
	 */
	public static final String NOTIFICATIONS_TABLE_NAME = "notifications_tb";
	
	/**
	 * Non-final and read only by the constructor, so a new value takes effect only if set before
	 * the first getInstance call.
	 */
	public static String dbName = "brivovia.db";	// 数据库名称
	/** 数据库版本号 */
	public final static int VERSION = 11;
	
	/**
	 * Created lazily on the first getInstance call and reused for the rest of the process.
	 */
	private static BrivoViaDBHelper mBrivoViaDBHelper = null;

	/**
	 * Synchronized so that two threads racing on the first call cannot both build a helper; only
	 * the first caller's context is ever used.
	 */
	public synchronized static BrivoViaDBHelper getInstance(Context context) {
		if (mBrivoViaDBHelper == null) {
			mBrivoViaDBHelper = new BrivoViaDBHelper(context);
		}

		return mBrivoViaDBHelper;
	}

	private BrivoViaDBHelper(Context context) {
		// SQLiteOpenHelper compares VERSION with the stored version on first open and then calls
		// onCreate or onUpgrade; the null factory selects the default cursor.
		super(context, dbName, null, VERSION);
	}

	/*
	 * Called when the database is created for the first time. This is where the
	 * creation of tables and the initial population of the tables should happen.
	 * 
	 * @see android.database.sqlite.SQLiteOpenHelper#onCreate(android.database.sqlite.SQLiteDatabase)
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// 下载任务
		createDownloadListTable(db);
		// obb下载表
		createObbTable(db);
		// 推送通知表
		createNotificationsTable(db);
		// 游戏加速器表
		createGameBoosterAppTable(db);
	}

	/*
	 * @see android.database.sqlite.SQLiteOpenHelper#onUpgrade(android.database.sqlite.SQLiteDatabase,
	 * int, int)
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// 新增游戏加速器表
		if ((newVersion >= 2) && (oldVersion < 2)) {
			// Each step is guarded by old < N <= new, so going from 3 to 11 runs the steps for 4,
			// 5, 6, 8 and 10 once each, in source order.
			createGameBoosterAppTable(db);
		}

		// 增加OBB表，修改download_list表
		if ((newVersion >= 3) && (oldVersion < 3)) {
			// upgradeDownloadListTable catches its own exceptions, so createObbTable still runs
			// even if the copy fails.
			upgradeDownloadListTable(db);
			createObbTable(db);
		}

		// 修改gamebooster_app表
		if ((newVersion >= 4) && (oldVersion >= 2) && (oldVersion < 4)) {
			upgradeGameBoosterAppTable(db);
		}
		// notifications_tb增加from_gcm字段
		if (newVersion >= 5 && oldVersion < 5) {
			upgradeNotificationsTable(db);
		}

		// 增加各种通知类型
		if (newVersion >= 6 && oldVersion < 6) {
			upgradeNotificationsTable2(db);
		}

		// 增加category
		if (newVersion >= 8 && oldVersion < 8) {
			upgradeNotificationsTable3(db);
		}
		// 下载表变更
		if (newVersion > 9 && oldVersion == 9) {
			// This step runs only when the stored version is exactly 9; it reads download_url,
			// dest_path, icon_url and task_state from the old table.
			upgradeDownloadListTable2(db);
		}
		// 增加click字段，记录是否点击过通知栏
		if (newVersion >= 10 && oldVersion < 10) {
			// Runs after the step for 8, so click becomes the last column, matching the column
			// order of createNotificationsTable.
			upgradeNotificationsTable4(db);
		}

	}

	/**
	 * Create notifications table
	 * 
	 * @param db
	 */
	private void createNotificationsTable(SQLiteDatabase db) {
		// code is the primary key, so NotificationDAO's INSERT OR REPLACE overwrites by code; the
		// column order here equals the order in which the upgrade steps append columns, and this
		// keeps the positional reads in getNotificationsInfoByCursor correct.
		String sql = "CREATE TABLE IF NOT EXISTS " + NOTIFICATIONS_TABLE_NAME + "(code int primary key, type int, title text, content text, show_time DATETIME DEFAULT (datetime('now', 'localtime')), url text, status int DEFAULT 0, "
				+ " valid_start DATETIME DEFAULT 0, valid_end DATETIME DEFAULT 0, show_start text, show_end text, from_gcm int DEFAULT 0, notify_type int DEFAULT 0," + " icon_url text, icon_big_url text, icons text, download_btn_show int DEFAULT 0, has_dpk int DEFAULT 0, "
				+ "category text, click int DEFAULT 0)";
		db.execSQL(sql);
	}

	private void createGameBoosterAppTable(SQLiteDatabase db) {
		// pkg_name is the primary key, so there is one booster row per package.
		String sql = "CREATE TABLE IF NOT EXISTS " + GAMEBOOSTERAPP_TABLE_NAME + "(pkg_name text, launch_time int DEFAULT 0, launch_pv int DEFAULT 0, status int DEFAULT 0, popular int DEFAULT 0, primary key (pkg_name))";
		db.execSQL(sql);
	}

	private void createDownloadListTable(SQLiteDatabase db) {
		// pkg_name is the primary key, so there is one download row per package; timestamp
		// defaults to the local time of insert.
		String sql = "CREATE TABLE IF NOT EXISTS " + DOWNLOAD_LIST_TABLE_NAME + " (pkg_name text, app_name text, version_name text, version_code int, app_url text, " + "app_dest_path text, app_icon_url text, app_icon_dest_path text, "
				+ "signature text, downloaded_bytes int DEFAULT 0, file_length int DEFAULT 0, total_downloaded_bytes int DEFAULT 0, total_file_length int DEFAULT 0, download_obb_only int DEFAULT 0, download_npk int DEFAULT 0, state int DEFAULT 0," + "game_id int, timestamp DATETIME DEFAULT (datetime('now', 'localtime')), primary key (pkg_name))";

		db.execSQL(sql);
	}

	private void createObbTable(SQLiteDatabase db) {
		// signature is the primary key, so there is one obb row per signature value.
		String obb = "create table if not exists " + OBB_TABLE_NAME + " (pkg_name text, obb_url text, " + "obb_dest_path text, signature text," + "downloaded_bytes int default 0, file_lenght int default 0, state int DEFAULT 0," + " primary key (signature))";

		db.execSQL(obb);
	}

	private void upgradeDownloadListTable(SQLiteDatabase db) {
		try {
			// 修改旧表表名
			String tempTableName = DOWNLOAD_LIST_TABLE_NAME + "_temp";
			// The rename frees the name first; otherwise createDownloadListTable's IF NOT EXISTS
			// would skip creating the new table.
			String sql = "ALTER TABLE " + DOWNLOAD_LIST_TABLE_NAME + " RENAME TO " + tempTableName;
			db.execSQL(sql);

			// 创建新表
			createDownloadListTable(db);

			// 命名前 download_list表的列有:
			// pkg_name, app_name, version_name, version_code, app_url,
			// app_dest_path,
			// app_icon_url, app_icon_dest_path, signature, downloaded_bytes,
			// file_length,
			// game_id, state, timestamp, primary key (pkg_name)
			// 命名后 download_list表的列名变更为:
			// pkg_name, app_name, version_name, version_code, app_url,
			// app_dest_path,
			// app_icon_url, app_icon_dest_path, signature, downloaded_bytes,
			// file_length,
			// total_downloaded_bytes, total_file_length, download_obb_only,
			// download_npk,
			// state, game_id, timestamp, primary key (pkg_name)

			// 将旧表的数据更新到新表，旧表的downloaded_bytes、file_length存入total_downloaded_bytes、total_file_length
			String columns = "pkg_name, app_name, version_name, version_code, " + "app_url, app_dest_path, app_icon_url, app_icon_dest_path, " + "signature, ";
			// Old per-file counts move into the total columns, while downloaded_bytes,
			// file_length, download_obb_only and download_npk take default 0; for example, old
			// 500/1000 becomes totals 500/1000 with per-file 0/0.
			sql = "INSERT INTO " + DOWNLOAD_LIST_TABLE_NAME + " (" + columns + "total_downloaded_bytes, total_file_length, state, game_id, timestamp)" + " SELECT " + columns + "downloaded_bytes, file_length, state, game_id, timestamp FROM " + tempTableName;
			db.execSQL(sql);

			// 删除旧表
			sql = "DROP TABLE IF EXISTS " + tempTableName;
			// Reached only if the copy succeeded; any earlier exception skips the drop and is
			// printed below.
			db.execSQL(sql);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void upgradeGameBoosterAppTable(SQLiteDatabase db) {
		String sql1 = "ALTER TABLE " + GAMEBOOSTERAPP_TABLE_NAME + " ADD COLUMN status INGETER;";
		String sql2 = "ALTER TABLE " + GAMEBOOSTERAPP_TABLE_NAME + " ADD COLUMN popular INGETER;";
		// Existing rows get status 1, and popular stays null for them because these added columns
		// have no default.
		String sql3 = "update " + GAMEBOOSTERAPP_TABLE_NAME + " set status=1";
		db.execSQL(sql1);
		db.execSQL(sql2);
		db.execSQL(sql3);
	}

	private void upgradeNotificationsTable(SQLiteDatabase db) {
		// Rows that already exist get from_gcm 0 from the column default.
		String sql = "ALTER TABLE " + NOTIFICATIONS_TABLE_NAME + " ADD COLUMN from_gcm INGETER DEFAULT 0;";
		db.execSQL(sql);
	}

	private void upgradeNotificationsTable2(SQLiteDatabase db) {
		String sql1 = "ALTER TABLE " + NOTIFICATIONS_TABLE_NAME + " ADD COLUMN notify_type INGETER DEFAULT 0;";
		// icon_url and icon_big_url are added with no declared type.
		String sql2 = "ALTER TABLE " + NOTIFICATIONS_TABLE_NAME + " ADD COLUMN icon_url;";
		String sql3 = "ALTER TABLE " + NOTIFICATIONS_TABLE_NAME + " ADD COLUMN icon_big_url;";
		String sql4 = "ALTER TABLE " + NOTIFICATIONS_TABLE_NAME + " ADD COLUMN icons text;";
		String sql5 = "ALTER TABLE " + NOTIFICATIONS_TABLE_NAME + " ADD COLUMN download_btn_show INGETER DEFAULT 0;";
		String sql6 = "ALTER TABLE " + NOTIFICATIONS_TABLE_NAME + " ADD COLUMN has_dpk INGETER DEFAULT 0;";
		// Executed in the same order as the columns of createNotificationsTable, so the positions
		// stay aligned.
		db.execSQL(sql1);
		db.execSQL(sql2);
		db.execSQL(sql3);
		db.execSQL(sql4);
		db.execSQL(sql5);
		db.execSQL(sql6);

	}

	private void upgradeNotificationsTable3(SQLiteDatabase db) {
		String sql1 = "ALTER TABLE " + NOTIFICATIONS_TABLE_NAME + " ADD COLUMN category text;";
		db.execSQL(sql1);

	}
	private void upgradeNotificationsTable4(SQLiteDatabase db) {
		String sql1 = "ALTER TABLE " + NOTIFICATIONS_TABLE_NAME + " ADD COLUMN click INGETER DEFAULT 0;";
		// Marks every notification stored before this step as clicked; later rows default to 0.
		String sql2 = "update " + NOTIFICATIONS_TABLE_NAME + " set click=1";
		db.execSQL(sql1);
		db.execSQL(sql2);

	}
	/**
	 * 下载任务表，升级策略为取dest_path符合.apk结尾的重新插入新表，其它都删除
	 * @param db
	 */
	private void upgradeDownloadListTable2(SQLiteDatabase db) {
		// 修改旧表表名
		String tempTableName = DOWNLOAD_LIST_TABLE_NAME + "_temp";
		// Same rename, create, copy and drop pattern with no try/catch, so an SQL error propagates
		// out of onUpgrade.
		String sql = "ALTER TABLE " + DOWNLOAD_LIST_TABLE_NAME + " RENAME TO " + tempTableName;
		db.execSQL(sql);

		// 创建新表
		createDownloadListTable(db);

		// 将旧表的数据更新到新表
		sql = "INSERT INTO " + DOWNLOAD_LIST_TABLE_NAME + " (pkg_name, app_name, version_name, version_code, app_url, app_dest_path, app_icon_url, " + "signature, downloaded_bytes, file_length, total_downloaded_bytes, total_file_length, state, game_id, timestamp)" + " SELECT pkg_name, app_name, version_name, version_code, download_url,"
				+ " dest_path, icon_url, signature, downloaded_bytes, file_length, downloaded_bytes, file_length, task_state, game_id, timestamp" + " FROM " + tempTableName + " WHERE dest_path like '%.apk'";
		db.execSQL(sql);

		// 删除旧表
		sql = "DROP TABLE IF EXISTS " + tempTableName;
		db.execSQL(sql);
	}

}
