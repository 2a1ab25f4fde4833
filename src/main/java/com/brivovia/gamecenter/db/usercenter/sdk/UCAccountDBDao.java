/*
 * Keeps one ucaccount row per uid and maps rows to AccountModel objects, using the connections
 * BaseDBDao provides. addAccount and updateAccount build ContentValues from the model;
 * deleteAccount and the two getters build a uid selection. Each then goes through a private helper
 * that opens a connection, runs one statement and closes it in finally. Errors inside those
 * statements are logged and reported as false, 0 or an empty list, so callers see no exceptions
 * from the database statements themselves.
 */
package com.brivovia.gamecenter.db.usercenter.sdk;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.db.usercenter.sdk.UCAccountDBStaticValues.UCAccountColumns;
import com.brivovia.gamecenter.model.AccountModel;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.Util;

import java.util.ArrayList;

public class UCAccountDBDao extends BaseDBDao {
	/**
	 * Runs BaseDBDao's storage check, which may create or upgrade the shared file before the first
	 * query.
	 */
	public UCAccountDBDao() {
		super(UCAccountDBStaticValues.TAG, UCAccountDBStaticValues.TABLE_NAME,
				BrivoViaApplication.getInstance().getApplicationContext(), true);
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

		// An insert without a uid throws IllegalArgumentException. This includes a null argument,
		// which was turned into an empty map just above.
		if (values.containsKey(UCAccountColumns.UID) == false) {
			throw new IllegalArgumentException(
					"null contents to insert exception :" + initialValues);
		}

		long uid = values.getAsLong(UCAccountColumns.UID).longValue();
		SQLiteDatabase db = null;
		try {
			db = getWriteDB();
			// A rejected row, such as a uid already stored under the UNIQUE constraint, makes
			// SQLiteDatabase.insert return -1 and so gives false.
			long rowId = db.insert(mTableName, null, values);
			flag = rowId != -1;
			if (rowId == -1) {
				LogUtils.w("insert table fail, unique key conflict uid="
						+ uid);
			} else {
				LogUtils.d("insert tables new records uid=" + uid);
			}
		} catch (Exception e) {
			LogUtils.e("插入操作异常");
			e.printStackTrace();
		} finally {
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
	private int update(long uid, ContentValues changeValues) {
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
			
			// The uid is bound as a string argument in the WHERE clause; at most one row can match
			// because uid is UNIQUE.
			count = db.update(mTableName, values, UCAccountColumns.UID
					+ "=?", new String[] { String.valueOf(uid) });

			LogUtils.d("update records uid=@" + uid + ",records count:" + count);
		} catch (Exception e) {
			LogUtils.e("更新操作异常 uid=" + uid);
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
	private int delete(long uid) {
		int count = 0;
		SQLiteDatabase db = null;
		try {
			db = getWriteDB();
			// Count is 0 when no row has this uid or when the delete throws.
			count = db.delete(mTableName, UCAccountColumns.UID
					+ "=?", new String[] { String.valueOf(uid) });

			LogUtils.d("delete records uid=@" + uid + ",records count:"
					+ count);
		} catch (Exception e) {
			LogUtils.e("删除操作异常 uid=" + uid);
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
	private ArrayList<AccountModel> query(String[] projection,
			String selection, String[] selectionArgs, String orderBy) {
		SQLiteDatabase db = null;
		Cursor resultCursor = null;
		ArrayList<AccountModel> accountList = new ArrayList<AccountModel>();
		try {
			db = getReadDB();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(mTableName);
			resultCursor = qb.query(db, projection, selection, selectionArgs,
					null, null, orderBy);

			// getColumnIndex finds each column by name, so a projection lacking one of these seven
			// columns makes the getter fail. The exception is then caught and the list ends early.
			while (resultCursor.moveToNext()) {
				AccountModel ucAccount = new AccountModel();
				ucAccount.setId(resultCursor.getInt(resultCursor
						.getColumnIndex(UCAccountColumns._ID)));
				ucAccount.setUuid(resultCursor.getString(resultCursor
						.getColumnIndex(UCAccountColumns.UUID)));
				ucAccount.setUID(resultCursor.getLong(resultCursor
						.getColumnIndex(UCAccountColumns.UID)));
				ucAccount.setUserName(resultCursor.getString(resultCursor
						.getColumnIndex(UCAccountColumns.USERNAME)));
				ucAccount.setSessionId(resultCursor.getString(resultCursor
						.getColumnIndex(UCAccountColumns.SESSIONID)));
				ucAccount.setLastLoginTime(resultCursor.getLong(resultCursor
						.getColumnIndex(UCAccountColumns.LASTLOGINTIME)));
				ucAccount.setStatus(resultCursor.getInt(resultCursor
						.getColumnIndex(UCAccountColumns.STATUS)));
				accountList.add(ucAccount);
				LogUtils.d("query records " + ucAccount.toString());
			}
		} catch (Exception e) {
			LogUtils.e("查询操作异常");
			e.printStackTrace();
		} finally {
			if (resultCursor != null) {
				// The cursor is closed before the database, so neither is left open, also after an
				// exception.
				resultCursor.close();
			}
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return accountList;
	}

	/**
	 * 新增一条UC数据
	 * 
	 */
	public boolean addAccount(AccountModel ucAccount) {
		ContentValues values = new ContentValues();
		// The uuid is not taken from the model but computed for the context by Util.getMidUUID,
		// filling the NOT NULL uuid column.
		values.put(UCAccountColumns.UUID, Util.getMidUUID(mContext));
		values.put(UCAccountColumns.UID, ucAccount.getUID());
		values.put(UCAccountColumns.USERNAME, ucAccount.getUserName());
		values.put(UCAccountColumns.SESSIONID, ucAccount.getSessionId());
		// The login time is stamped with the current clock value, not the model's.
		values.put(UCAccountColumns.LASTLOGINTIME,
				System.currentTimeMillis());
		values.put(UCAccountColumns.STATUS, ucAccount.getStatus());

		boolean flag = insert(values);
		return flag;
	}

	/**
	 * 修改一条UCAccount数据
	 * 
	 */
	public boolean updateAccount(AccountModel ucAccount) {
		ContentValues values = new ContentValues();

		values.put(UCAccountColumns.USERNAME, ucAccount.getUserName());
		values.put(UCAccountColumns.SESSIONID, ucAccount.getSessionId());
		values.put(UCAccountColumns.LASTLOGINTIME,
				System.currentTimeMillis());
		values.put(UCAccountColumns.STATUS, ucAccount.getStatus());
		// uuid and uid are never changed here; uid only locates the row, and the login time is
		// refreshed on every matching update.
		int resultcode = update(ucAccount.getUID(), values);
		return resultcode > 0;
	}

	/**
	 * 删除一条数据
	 * 
	 */
	public boolean deleteAccount(long uid) {
		int delResult = delete(uid);
		return delResult > 0;
	}

	/**
	 * 根据uid获取AccountModel
	 * 
	 */
	public AccountModel getAccountModelByUid(long uid) {
		// Returns the single row for the uid, or null when there is none or the query failed.
		ArrayList<AccountModel> retArrayList = query(
				UCAccountDBStaticValues.PROJECTION, UCAccountColumns.UID
						+ "=?", new String[] { String.valueOf(uid) },
				UCAccountColumns.LASTLOGINTIME + " DESC");
		return !retArrayList.isEmpty() ? retArrayList.get(0) : null;
	}

	/**
	 * Returns all stored accounts with the most recent login first; the list is empty when there
	 * are no rows or the query failed.
	 */
	public ArrayList<AccountModel> getAccountModelList() {
		ArrayList<AccountModel> retArrayList = query(
				UCAccountDBStaticValues.PROJECTION, null, null,
				UCAccountColumns.LASTLOGINTIME + " DESC");
		return retArrayList;
	}
}
