/*
 * Reads and writes rows of the notifications table through the helper passed to BaseDAO. Writes
 * are built as SQL text: string fields go through Util.escapeDBSingleQuotes inside single quotes,
 * numbers are appended raw, and each statement runs through execSQL. SQL errors are printed and
 * swallowed, so callers get no failure signal. Reads run SELECT * and turn each row into a
 * NotificationsInfo through getNotificationsInfoByCursor, which depends on the column order set by
 * BrivoViaDBHelper.
 */
package com.brivovia.gamecenter.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivovia.gamecenter.pojo.NotificationsInfo;
import com.brivovia.gamecenter.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class NotificationDAO extends BaseDAO {

	public static final String NOTIFICATIONS_TABLE_NAME = "notifications_tb";

	public NotificationDAO(SQLiteOpenHelper dbHelper) {
		super(dbHelper);
	}

	/**
	 * 插入消息记录
	 * 
	 * @param info
	 * 
	 */
	public void insertNotifications(NotificationsInfo info) {
		// Obtained outside the try, so a failure to open the database reaches the caller, unlike
		// SQL errors.
		SQLiteDatabase db = getWritableDatabase();
		try {
			StringBuilder sqlBuffer = Util.getThreadSafeStringBuilder();
			// INSERT OR REPLACE on primary key code replaces any row with the same code; click
			// isn't listed, so the new row gets the default 0. Numeric values are quoted too, and
			// column affinity converts them for int columns.
			sqlBuffer.append("INSERT OR REPLACE INTO ").append(NOTIFICATIONS_TABLE_NAME).append(" (code, type, title, content, show_time, url, status, valid_start, valid_end, show_start, show_end,from_gcm,notify_type,icon_url,icon_big_url,icons,download_btn_show,has_dpk,category) VALUES ").append("('").append(info.code).append("', '").append(info.type).append("', '")
					.append(Util.escapeDBSingleQuotes(info.title)).append("', '").append(Util.escapeDBSingleQuotes(info.content)).append("', '").append(info.show_time)
					.append("', '").append(Util.escapeDBSingleQuotes(info.url)).append("', '")
					.append(info.status).append("', '").append(info.valid_start).append("', '")
					.append(info.valid_end).append("', '").append(Util.escapeDBSingleQuotes(info.show_start)).append("', '")
					.append(Util.escapeDBSingleQuotes(info.show_end))

					.append("', '").append(info.fromGcm)

					.append("', '").append(info.notify_type)

					.append("', '").append(Util.escapeDBSingleQuotes(info.icon_url))

					.append("', '").append(Util.escapeDBSingleQuotes(info.icon_big_url))

					.append("', '").append(Util.escapeDBSingleQuotes(info.icons)).append("', '").append(info.download_btn_show).append("', '").append(info.has_dpk).append("', '").append(Util.escapeDBSingleQuotes(info.category)).append("')")

			;

			db.execSQL(sqlBuffer.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新消息状态
	 * 
	 * @param code
	 * @param status
	 */
	public void updateNotificationsStatus(int code, int status) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			StringBuilder sb = new StringBuilder();
			// Both values are ints appended directly; if no row has this code, the update changes
			// nothing.
			sb.append("UPDATE ").append(NOTIFICATIONS_TABLE_NAME).append(" SET status=").append(status).append(" WHERE code=").append(code);
			db.execSQL(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 更新消息已点击
	 * 
	 * @param code
	 * @param click
	 */
	public void updateNotificationsClick(int code, int click) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			StringBuilder sb = new StringBuilder();
			// Overwrites click only for the row whose code matches, and leaves every other column
			// as it is.
			sb.append("UPDATE ").append(NOTIFICATIONS_TABLE_NAME).append(" SET click=").append(click).append(" WHERE code=").append(code);
			db.execSQL(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 更新消息记录
	 * 
	 * @param notificationsInfo
	 */
	public void updateNotificationsStatus(NotificationsInfo notificationsInfo) {
		SQLiteDatabase db = getWritableDatabase();
		try {
			StringBuilder sb = new StringBuilder();
			// Rewrites every column except code and click; show_time, valid_start and valid_end
			// are appended unquoted here, while the insert quotes them.
			sb.append("UPDATE ").append(NOTIFICATIONS_TABLE_NAME)
					.append(" SET type=").append(notificationsInfo.type).append(" , title='").append(Util.escapeDBSingleQuotes(notificationsInfo.title)).append("'")
					.append(" , content='").append(Util.escapeDBSingleQuotes(notificationsInfo.content)).append("'")
					.append(" , show_time=").append(notificationsInfo.show_time)
					.append(" , url='").append(Util.escapeDBSingleQuotes(notificationsInfo.url)).append("'")
					.append(" , status=").append(notificationsInfo.status)
					.append(" , valid_start=").append(notificationsInfo.valid_start)
					.append(" , valid_end=").append(notificationsInfo.valid_end)
					.append(" , show_start='").append(Util.escapeDBSingleQuotes(notificationsInfo.show_start)).append("'")
					.append(" , show_end='").append(Util.escapeDBSingleQuotes(notificationsInfo.show_end)).append("'")

					.append(" , from_gcm=").append(notificationsInfo.fromGcm)

					.append(" , notify_type=").append(notificationsInfo.notify_type)

					.append(" , icon_url ='").append(Util.escapeDBSingleQuotes(notificationsInfo.icon_url)).append("'")

					.append(" , icon_big_url='").append(Util.escapeDBSingleQuotes(notificationsInfo.icon_big_url)).append("'")

					.append(" , icons='").append(Util.escapeDBSingleQuotes(notificationsInfo.icons)).append("'")

					.append(" , download_btn_show=").append(notificationsInfo.download_btn_show)

					.append(" , has_dpk=").append(notificationsInfo.has_dpk)
					.append(" , category='").append(Util.escapeDBSingleQuotes(notificationsInfo.category)).append("'")
					.append(" WHERE code=").append(notificationsInfo.code);
			db.execSQL(sb.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分状态拉取消息
	 * 
	 * @param status
	 * @param type 为null时不按类型过滤
	 * @return
	 */
	public List<NotificationsInfo> getNotificationsForShow(int status, Integer type) {
		Cursor cursor = null;

		List<NotificationsInfo> list = new ArrayList<NotificationsInfo>();

		SQLiteDatabase db = getReadableDatabase();

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM ").append(NOTIFICATIONS_TABLE_NAME);

			sb.append(" WHERE status=").append(status).append(" ");

			// A null type filters on status alone; status 0 with type 2 gives WHERE status=0 and
			// type=2.
			if (type != null) {
				sb  .append("  and type=").append(type);
			}
			cursor = db.rawQuery(sb.toString(), null);
			// moveToFirst is false for an empty result, so an empty list is returned, never null;
			// an exception midway returns the rows read so far.
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					NotificationsInfo info = getNotificationsInfoByCursor(cursor);
					list.add(info);
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}
	/**
	 * Returns null when no row has this code or when the query fails; code is the primary key, so
	 * at most one row matches.
	 */
	public NotificationsInfo getNotificationsForShowByCode(int code) {
		Cursor cursor = null;

		NotificationsInfo info = null;

		SQLiteDatabase db = getReadableDatabase();

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM ").append(NOTIFICATIONS_TABLE_NAME);

			sb.append(" WHERE code=").append(code).append(" ");

			cursor = db.rawQuery(sb.toString(), null);
			if (cursor.moveToFirst()) {
				info = getNotificationsInfoByCursor(cursor);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return info;
	}
	/**
	 * Returns every row unfiltered, in whatever order SQLite yields.
	 */
	public List<NotificationsInfo> getNotificationsList() {
		Cursor cursor = null;

		List<NotificationsInfo> list = new ArrayList<NotificationsInfo>();

		SQLiteDatabase db = getReadableDatabase();

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM ").append(NOTIFICATIONS_TABLE_NAME);
			cursor = db.rawQuery(sb.toString(), null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					NotificationsInfo info = getNotificationsInfoByCursor(cursor);
					list.add(info);
					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	@NotNull
	public NotificationsInfo getNotificationsInfoByCursor(Cursor cursor) {
		// Columns 0 to 15 (code through icons) are read by position and the rest by name; the
		// positions hold because creating and upgrading the table give the same order.
		NotificationsInfo info = new NotificationsInfo(cursor.getInt(0), cursor.getInt(1), cursor.getString(2),
				// content,
				cursor.getString(3),
				// show_time,
				cursor.getLong(4),
				// url,
				cursor.getString(5),
				// status,
				cursor.getInt(6),
				// valid_start,
				cursor.getLong(7),
				// valid_end,
				cursor.getLong(8),
				// show_start,
				cursor.getString(9),
				// show_end
				cursor.getString(10),

				// from_gcm
				cursor.getInt(11),

				cursor.getInt(12), cursor.getString(13), cursor.getString(14), cursor.getString(15), cursor.getInt(cursor.getColumnIndex("download_btn_show")), cursor.getInt(cursor.getColumnIndex("has_dpk")), cursor.getString(cursor.getColumnIndex("category")));
		// Set after construction because the constructor takes no click value.
		info.setClick(cursor.getInt(cursor.getColumnIndex("click")));
		return info;
	}

	/**
	 * Synchronized on this DAO; the fetcher receives the live cursor for each row and must read
	 * values during fetch, because the cursor then advances and is closed.
	 */
	public synchronized void loadNotificationsList(DBRecordFetcher recordFetcher) {
		Cursor cursor = null;

		SQLiteDatabase db = getReadableDatabase();

		try {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM ").append(NOTIFICATIONS_TABLE_NAME);
			cursor = db.rawQuery(sb.toString(), null);
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					recordFetcher.fetch(cursor);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
