/*
 * Stores and reads gift rows in the tb_gift table. GiftEntity objects are turned into
 * ContentValues by getGiftValues, which insertGift, updateGiftById and insertGuildeList (through
 * insertAll) then write. The private query helper maps cursor rows back into GiftEntity objects
 * for the three read methods. Each public method gets a database from the base class, performs one
 * statement and closes it in finally, so calls share no open connection. Errors are logged and
 * turned into return codes; nothing is thrown to the caller.
 */
package com.brivovia.gamecenter.db.usercenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.brivovia.gamecenter.db.BaseDAO;
import com.brivovia.gamecenter.db.usercenter.GiftDBStaticValues.GiftColumns;
import com.brivovia.gamecenter.model.gift.GiftEntity;
import com.brivovia.gamecenter.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftDao extends BaseDAO {

	public GiftDao(UserCenterDBHelper dbHelper) {
		super(dbHelper);
	}

	/**
	 * 插入一条礼包数据
	 * 
	 * @param gift
	 * @return 返回1表示插入成功;返回-1表示参数为空或插入失败;返回0表示插入异常
	 */
	public int insertGift(GiftEntity gift) {
		ContentValues values = null;
		if ((values = getGiftValues(gift)) == null) {
			return -1;
		}

		SQLiteDatabase db = getWritableDatabase();
		try {
			// insert returns -1 instead of throwing when a constraint fails. This covers a
			// repeated giftid and a NOT NULL text column that getGiftValues left out, and both
			// land in this branch. 0 is returned only when an exception escapes.
			if (db.insert(GiftDBStaticValues.TABLE_NAME, null, values) == -1) {
				LogUtils.w("insert table fail, unique key conflict giftid="
						+ values.getAsLong(GiftColumns.GIFTID));
				return -1;
			} else {
				LogUtils.d("insert tables new records giftid="
						+ values.getAsLong(GiftColumns.GIFTID));
				return 1;
			}
		} catch (Exception e) {
			LogUtils.e("插入操作异常");
			e.printStackTrace();
		} finally {
			// The finally block closes the database even after the returns inside try.
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return 0;
	}

	/**
	 * 把指定集合礼包插入数据库
	 * 
	 * @param list
	 * @return 返回0表示参数为空;否则返回值表示新插入了几条数据
	 */
	public int insertGuildeList(List<GiftEntity> list) {
		// Null or empty input returns 0 before insertAll, so its -1 for empty input never reaches
		// this method's callers.
		if (list == null || list.size() == 0) {
			return 0;
		}
		List<ContentValues> dataList = new ArrayList<ContentValues>();
		for (GiftEntity item : list) {
			dataList.add(getGiftValues(item));
		}
		return insertAll(dataList);
	}

	/**
	 * 把指定集合插入数据库
	 * 
	 * @param arrayList
	 * @return 返回-1表示参数为空;否则返回值表示新插入了几条数据
	 */
	public int insertAll(List<ContentValues> arrayList) {
		if (arrayList == null || arrayList.size() == 0) {
			return -1;
		}

		SQLiteDatabase db = getWritableDatabase();
		int count = 0;
		try {
			// Each row is inserted separately and a rejected row is only skipped. For example,
			// four rows where one giftid already exists and one has an empty title return 2. An
			// exception ends the loop, and the count reached so far is returned.
			for (ContentValues values : arrayList) {
				if (db.insert(GiftDBStaticValues.TABLE_NAME, null, values) == -1) {
					LogUtils.w("insert table fail, unique key conflict giftid="
							+ values.getAsLong(GiftColumns.GIFTID));
					continue;
				} else {
					count++;
					LogUtils.d("insert tables new records giftid="
							+ values.getAsLong(GiftColumns.GIFTID));
				}
			}
		} catch (Exception e) {
			LogUtils.e("插入操作异常");
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return count;
	}

	/**
	 * 更新指定礼包接口
	 * 
	 * @param gift
	 * @return 更新的记录数;返回-1表示参数为空
	 */
	public int updateGiftById(GiftEntity gift) {
		SQLiteDatabase db = null;
		ContentValues values = null;
		int retCode = 0;
		if ((values = getGiftValues(gift)) == null) {
			return -1;
		}

		try {
			db = getWritableDatabase();
			// Matches on giftid, taken from gift.getId(). The result is 1 when the row exists, and
			// 0 when none matches or the update throws. Text columns that getGiftValues omitted
			// because they were empty keep their stored values.
			retCode = db.update(GiftDBStaticValues.TABLE_NAME, values, GiftColumns.GIFTID
					+ "=?", new String[]{String.valueOf(gift.getId())});
		} catch (Exception e) {
			LogUtils.e("更新操作异常 giftid=" + gift.getId());
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		return retCode;
	}

	/**
	 * 获取最新的N条礼包
	 * 
	 * @param count
	 * @return 返回null表示查询失败
	 */
	public List<GiftEntity> getNewestGiftList(int count) {

		// The limit is appended to the ORDER BY text, so a count of 10 gives "ORDER BY timestamp
		// DESC limit 10", which puts the largest timestamps first.
		List<GiftEntity> retArrayList = query(GiftDBStaticValues.PROJECTION, null, null,
				GiftColumns.TIMESTAMP + " DESC limit " + count);

		if (retArrayList == null) {
			return null;
		}
		return retArrayList;
	}

	/**
	 * 根据游戏id获取最新的N条礼包
	 * 
	 * @param gameId
	 * @param count
	 * @return 返回null表示查询失败
	 */
	public List<GiftEntity> getGiftListByGameId(long gameId, int count) {

		// Same ordering and limit as getNewestGiftList, restricted to one gameid.
		List<GiftEntity> retArrayList = query(GiftDBStaticValues.PROJECTION,
				GiftColumns.GAMEID + "=?", new String[]{String.valueOf(gameId)},
				GiftColumns.TIMESTAMP + " DESC limit " + count);

		if (retArrayList == null) {
			return null;
		}
		return retArrayList;
	}

	/**
	 * 根据礼包id获得礼包
	 * 
	 * @param giftId
	 * @return 返回null表示查询失败
	 */
	public GiftEntity getGiftListById(long giftId) {

		// giftid is unique, so at most one row comes back. It is returned, or null when nothing
		// matches or the query failed.
		List<GiftEntity> retArrayList = query(GiftDBStaticValues.PROJECTION,
				GiftColumns.GIFTID + "=?", new String[]{String.valueOf(giftId)},
				GiftColumns.TIMESTAMP + " DESC ");

		if (retArrayList != null && !retArrayList.isEmpty()) {
			return retArrayList.get(0);
		}
		return null;
	}

	/**
	 * Returns a list, which is empty when no row matches, or null when the query throws. Each field
	 * is read by column name, so _ID from PROJECTION is fetched but not copied. A NULL isMulti reads
	 * as 0, and a NULL iconUrl as null.
	 */
	private List<GiftEntity> query(String[] columns, String selection, String[] selectionArgs,
			String orderBy) {
		SQLiteDatabase db = null;
		Cursor resultCursor = null;
		List<GiftEntity> giftList = new ArrayList<GiftEntity>();
		try {
			db = getReadableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(GiftDBStaticValues.TABLE_NAME);

			resultCursor = qb.query(db, columns, selection, selectionArgs, null, null, orderBy);

			while (resultCursor.moveToNext()) {
				GiftEntity gift = new GiftEntity();
				gift.setId(resultCursor.getLong(resultCursor.getColumnIndex(GiftColumns.GIFTID)));
				gift.setGameId(resultCursor
						.getInt(resultCursor.getColumnIndex(GiftColumns.GAMEID)));
				gift.setPackageName(resultCursor.getString(resultCursor
						.getColumnIndex(GiftColumns.PACKAGENAME)));
				gift.setGiftCode(resultCursor.getString(resultCursor.getColumnIndex(GiftColumns.GIFTCODE)));
				gift.setIsMulti(resultCursor.getInt(resultCursor.getColumnIndex(GiftColumns.ISMULTI)));
				gift.setTitle(resultCursor.getString(resultCursor.getColumnIndex(GiftColumns.TITLE)));
				gift.setSummary(resultCursor.getString(resultCursor.getColumnIndex(GiftColumns.SUMMARY)));
				gift.setIconUrl(resultCursor.getString(resultCursor.getColumnIndex(GiftColumns.ICONURL)));
				gift.setValidTimeBegin(resultCursor.getLong(resultCursor
						.getColumnIndex(GiftColumns.VALIDTIMEBEGIN)));
				gift.setValidTimeEnd(resultCursor.getLong(resultCursor
						.getColumnIndex(GiftColumns.VALIDTIMEEND)));
				gift.setUserId(resultCursor.getLong(resultCursor.getColumnIndex(GiftColumns.USERID)));
				gift.setExpired(resultCursor.getInt(resultCursor.getColumnIndex(GiftColumns.EXPIRED)));
				gift.setPickupType(resultCursor.getInt(resultCursor
						.getColumnIndex(GiftColumns.PICKUPTYPE)));
				gift.setPickupTime(resultCursor.getLong(resultCursor
						.getColumnIndex(GiftColumns.PICKUPTIME)));
				gift.setTimestamp(resultCursor.getLong(resultCursor.getColumnIndex(GiftColumns.TIMESTAMP)));

				giftList.add(gift);
			}

		} catch (Exception e) {
			LogUtils.e("查询操作异常");
			e.printStackTrace();
			giftList = null;
		} finally {
			// The cursor is closed before its database.
			if (resultCursor != null) {
				resultCursor.close();
			}

			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		return giftList;
	}

	/**
	 * 根据礼包id删除礼包
	 * 
	 * @param giftId
	 * @return 删除的记录数
	 */
	public int deleteById(long giftId) {
		SQLiteDatabase db = null;
		int count = 0;
		try {
			db = getWritableDatabase();
			// Returns 1 or 0, since giftid is unique; it is also 0 when the delete throws.
			count = db.delete(GiftDBStaticValues.TABLE_NAME, GiftColumns.GIFTID + "=?",
					new String[] { String.valueOf(giftId) });
			LogUtils.d("delete records giftid=@" + giftId + ",records count:" + count);

		} catch (Exception e) {
			LogUtils.e("删除操作异常 giftid=" + giftId);
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		return count;
	}

	/**
	 * 根据游戏id删除礼包
	 * 
	 * @param gameId
	 * @return 删除的记录数
	 */
	public int deleteByGameId(long gameId) {
		SQLiteDatabase db = null;
		int count = 0;
		try {
			db = getWritableDatabase();
			// Removes all gifts of the game and returns how many were removed, or 0 on exception.
			count = db.delete(GiftDBStaticValues.TABLE_NAME, GiftColumns.GAMEID + "=?",
					new String[] { String.valueOf(gameId) });
			LogUtils.d("delete records gameId=@" + gameId + ",records count:" + count);

		} catch (Exception e) {
			LogUtils.e("删除操作异常 gameId=" + gameId);
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		return count;
	}

	/**
	 * Returns null for a null gift, which insertGift and updateGiftById report as -1. The numeric
	 * fields are always written. packageName, giftCode, title, summary and iconUrl are written
	 * only when non-empty. The first four are NOT NULL in tb_gift, so an insert with any of them
	 * empty is rejected, while an update simply leaves them unchanged.
	 */
	public ContentValues getGiftValues(GiftEntity gift) {
		ContentValues mValues = null;
		if (gift == null) {
			return null;
		}
		mValues = new ContentValues();
		mValues.put(GiftColumns.GIFTID, gift.getId());
		mValues.put(GiftColumns.GAMEID, gift.getGameId());
		if (!TextUtils.isEmpty(gift.getPackageName())) {
			mValues.put(GiftColumns.PACKAGENAME, gift.getPackageName());
		}
		if (!TextUtils.isEmpty(gift.getGiftCode())) {
			mValues.put(GiftColumns.GIFTCODE, gift.getGiftCode());
		}
		mValues.put(GiftColumns.ISMULTI, gift.getIsMulti());
		if (!TextUtils.isEmpty(gift.getTitle())) {
			mValues.put(GiftColumns.TITLE, gift.getTitle());
		}
		if (!TextUtils.isEmpty(gift.getSummary())) {
			mValues.put(GiftColumns.SUMMARY, gift.getSummary());
		}
		if (!TextUtils.isEmpty(gift.getIconUrl())) {
			mValues.put(GiftColumns.ICONURL, gift.getIconUrl());
		}
		mValues.put(GiftColumns.VALIDTIMEBEGIN, gift.getValidTimeBegin());
		mValues.put(GiftColumns.VALIDTIMEEND, gift.getValidTimeEnd());
		mValues.put(GiftColumns.USERID, gift.getUserId());
		mValues.put(GiftColumns.EXPIRED, gift.getExpired());
		mValues.put(GiftColumns.PICKUPTYPE, gift.getPickupType());
		mValues.put(GiftColumns.PICKUPTIME, gift.getPickupTime());
		mValues.put(GiftColumns.TIMESTAMP, gift.getTimestamp());
		return mValues;
	}
}
