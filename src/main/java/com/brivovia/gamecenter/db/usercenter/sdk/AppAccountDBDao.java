/*
 * Stores, changes, removes and reads rows of the appaccount table, one row per appid, using the
 * connection handling in BaseDBDao. Each public method turns an AppAccountDBModel or an appid into
 * ContentValues or a selection. It then calls a private helper that gets a connection from
 * getWriteDB or getReadDB, runs one statement and closes the connection in finally. No connection
 * is held between calls, so the methods can be called in any order. Errors inside a statement are
 * logged and reported as false, 0 or an empty list rather than thrown.
 */
package com.brivovia.gamecenter.db.usercenter.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.db.usercenter.sdk.AppAccountDBStaticValues.AppAccountColumns;
import com.brivovia.gamecenter.model.AppAccountDBModel;
import com.brivovia.gamecenter.util.LogUtils;

import java.util.ArrayList;

public class AppAccountDBDao extends BaseDBDao {
	/**
	 * The true flag asks BaseDBDao to prefer external storage. Its constructor already picks the
	 * database location and may create the schema, so building this DAO touches the disk.
	 */
	public AppAccountDBDao() {
		super(AppAccountDBStaticValues.TAG,
				AppAccountDBStaticValues.TABLE_NAME, BrivoViaApplication
						.getInstance().getApplicationContext(), true);
	}

	/**
	 * 记录插入操作
	 * 
	 */
	private boolean insert(ContentValues initialValues) {
		ContentValues values;
		boolean flag = false;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		// A missing appid throws before any connection is opened. A null argument also ends here,
		// because it was turned into an empty map just above.
		if (values.containsKey(AppAccountColumns.APPID) == false) {
			throw new IllegalArgumentException(
					"null contents to insert exception :" + initialValues);
		}

		long appid = values.getAsLong(AppAccountColumns.APPID).longValue();
		SQLiteDatabase db = null;
		try {
			db = getWriteDB();
			// SQLiteDatabase.insert returns -1 instead of throwing when the row is rejected. So a
			// second row with an existing appid, which the UNIQUE column forbids, ends up as
			// false.
			long rowId = db.insert(mTableName, null, values);
			flag = rowId != -1;
			if (rowId == -1) {
				LogUtils.w("insert table fail, unique key conflict appid="
						+ appid);
			} else {
				LogUtils.d("insert tables new records appid=" + appid);
			}
		} catch (Exception e) {
			LogUtils.e("插入操作异常");
			e.printStackTrace();
		} finally {
			// Closing after each statement means the next call opens a fresh connection; on the
			// helper path the helper reopens its cached database.
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return flag;
	}

	/**
	 * 记录更新操作
	 * 
	 */
	private int update(long appid, ContentValues changeValues) {
		ContentValues values;
		int count = 0;
		if (changeValues != null) {
			values = new ContentValues(changeValues);
		} else {
			values = new ContentValues();
		}

		SQLiteDatabase db = null;
		try {
			db = getWriteDB();

			// The row is matched by appid, which is UNIQUE, so count is 0 or 1; it stays 0 if the
			// write throws.
			count = db.update(mTableName, values,
					AppAccountColumns.APPID + "=?",
					new String[] { String.valueOf(appid) });

			LogUtils.d("update records appid=@" + appid + ",records count:"
					+ count);
		} catch (Exception e) {
			LogUtils.e("更新操作异常 appid=" + appid);
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return count;
	}

	/**
	 * 记录删除操作
	 * 
	 */
	private int delete(long appid) {
		int count = 0;
		SQLiteDatabase db = null;
		try {
			db = getWriteDB();
			// The result is the number of removed rows: 0 when the appid is absent or the delete
			// throws.
			count = db.delete(mTableName, AppAccountColumns.APPID + "=?",
					new String[] { String.valueOf(appid) });

			LogUtils.d("delete records appid=@" + appid + ",records count:"
					+ count);
		} catch (Exception e) {
			LogUtils.e("删除操作异常 appid=" + appid);
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return count;
	}

	/**
	 * 记录查询操作
	 * 
	 */
	private ArrayList<AppAccountDBModel> query(String[] projection,
			String selection, String[] selectionArgs, String orderBy) {
		SQLiteDatabase db = null;
		Cursor resultCursor = null;
		ArrayList<AppAccountDBModel> accountList = new ArrayList<AppAccountDBModel>();
		try {
			db = getReadDB();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(mTableName);
			resultCursor = qb.query(db, projection, selection, selectionArgs,
					null, null, orderBy);

			// Each column is looked up by name, so the projection must contain all five columns
			// read here; PROJECTION does.
			while (resultCursor.moveToNext()) {
				AppAccountDBModel appAccount = new AppAccountDBModel();
				appAccount.set_id(resultCursor.getInt(resultCursor
						.getColumnIndex(AppAccountColumns._ID)));
				appAccount.setAppid(resultCursor.getLong(resultCursor
						.getColumnIndex(AppAccountColumns.APPID)));
				appAccount.setUid(resultCursor.getLong(resultCursor
						.getColumnIndex(AppAccountColumns.UID)));
				appAccount.setLastlogintime(resultCursor.getLong(resultCursor
						.getColumnIndex(AppAccountColumns.LASTLOGINTIME)));
				appAccount.setIsautologin(resultCursor.getInt(resultCursor
						.getColumnIndex(AppAccountColumns.ISAUTOLOGIN)));
				accountList.add(appAccount);
				LogUtils.d("query records " + appAccount.toString());
			}
		} catch (Exception e) {
			// An exception in the middle of the loop leaves the rows read so far in the list, so
			// the caller can get a partial result instead of an error.
			LogUtils.e("查询操作异常");
			e.printStackTrace();
		} finally {
			if (resultCursor != null) {
				resultCursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return accountList;
	}

	/**
	 * 新增一条appid数据
	 * 
	 */
	public boolean addAccount(AppAccountDBModel appAccount) {
		// LASTLOGINTIME is always taken from the clock, never from the model, and _ID is left for
		// AUTOINCREMENT to assign.
		ContentValues values = new ContentValues();
		values.put(AppAccountColumns.APPID, appAccount.getAppid());
		values.put(AppAccountColumns.UID, appAccount.getUid());
		values.put(AppAccountColumns.LASTLOGINTIME,
				System.currentTimeMillis());
		values.put(AppAccountColumns.ISAUTOLOGIN,
				appAccount.getIsautologin());

		boolean flag = insert(values);
		return flag;
	}

	/**
	 * 修改一条appAccount数据
	 * 
	 */
	public boolean updateAccount(AppAccountDBModel appAccount) {
		ContentValues values = new ContentValues();

		values.put(AppAccountColumns.UID, appAccount.getUid());
		values.put(AppAccountColumns.LASTLOGINTIME,
				System.currentTimeMillis());
		values.put(AppAccountColumns.ISAUTOLOGIN,
				appAccount.getIsautologin());
		// The appid only selects the row and is not rewritten; true means a stored account with
		// that appid was updated.
		int resultcode = update(appAccount.getAppid(), values);
		return resultcode > 0;
	}

	/**
	 * 删除一条数据
	 * 
	 */
	public boolean deleteAccount(long appid) {
		// False covers both an absent appid and a failed delete.
		int delResult = delete(appid);
		return delResult > 0;
	}

	/**
	 * 根据appid获取AppAccountDBModel
	 * 
	 */
	public AppAccountDBModel getAppAccountDBModelByAppid(long appid) {
		// Because appid is UNIQUE, at most one row matches; null is returned when none does or the
		// query fails.
		ArrayList<AppAccountDBModel> retArrayList = query(
				AppAccountDBStaticValues.PROJECTION, AppAccountColumns.APPID
						+ "=?", new String[] { String.valueOf(appid) },
				AppAccountColumns.LASTLOGINTIME + " DESC");
		return !retArrayList.isEmpty() ? retArrayList.get(0) : null;
	}

	/**
	 * Returns every account with the newest login first; an empty list stands for no rows as well
	 * as for a failed query.
	 */
	public ArrayList<AppAccountDBModel> getAppAccountDBModelList() {
		ArrayList<AppAccountDBModel> retArrayList = query(
				AppAccountDBStaticValues.PROJECTION, null, null,
				AppAccountColumns.LASTLOGINTIME + " DESC");
		return retArrayList;
	}
}
