/*
 * Stores and reads guide rows in the tb_guide table. GuideModel objects become ContentValues
 * through getGuideValues, which insertGuide, updateGuide and insertGuildeList (by way of
 * insertAll) then write. The private query helper turns cursor rows back into GuideModel objects
 * for the three read methods. Every public method gets a database from the base class, runs one
 * operation and closes it in a finally block, so no connection is kept between calls. Failures are
 * logged and reported through return codes, not thrown to the caller.
 */
package com.brivovia.gamecenter.db.usercenter;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import com.brivovia.gamecenter.db.BaseDAO;
import com.brivovia.gamecenter.db.usercenter.GuideDBStaticValues.GuideColumns;
import com.brivovia.gamecenter.model.GuideModel;
import com.brivovia.gamecenter.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GameGuideDao extends BaseDAO {

	public GameGuideDao(UserCenterDBHelper dbHelper) {
		super(dbHelper);
	}

	/**
	 * 插入一条攻略数据
	 * 
	 * @param guide
	 * @return 返回1表示插入成功;返回-1表示参数为空或插入失败;返回0表示插入异常
	 */
	public int insertGuide(GuideModel guide) {
		ContentValues values = null;
		if ((values = getGuideValues(guide)) == null) {
			return -1;
		}

		SQLiteDatabase db = getWritableDatabase();
		try {
			// insert reports failure, including a clash on the unique newsid, by returning -1
			// rather than throwing, so a duplicate reaches this branch and not the catch; 0 is
			// returned only when an exception escapes.
			if (db.insert(GuideDBStaticValues.TABLE_NAME, null, values) == -1) {
				LogUtils.w("insert table fail, unique key conflict newsid=" + values.getAsLong(GuideColumns.NEWSID));
				return -1;
			} else {
				LogUtils.d("insert tables new records newsid=" + values.getAsLong(GuideColumns.NEWSID));
				return 1;
			}
		} catch (Exception e) {
			LogUtils.e("插入操作异常");
			e.printStackTrace();
		} finally {
			// The finally block runs even after the returns inside try, so the database is closed
			// on every path.
			if (db != null && db.isOpen()) {
				db.close();
			}
		}
		return 0;
	}
	
	/**
	 * 把指定集合攻略插入数据库
	 * 
	 * @param list
	 * @return 返回0表示参数为空;否则返回值表示新插入了几条数据
	 */
	public int insertGuildeList(List<GuideModel> list) {
		// A null or empty list returns 0 here, so callers of this method never see the -1 that
		// insertAll gives for empty input.
		if(list==null||list.size()==0){
			return 0;
		}
		List<ContentValues> dataList=new ArrayList<ContentValues>();
		for(GuideModel item:list){
			dataList.add(getGuideValues(item));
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
			// Rows are inserted one at a time and a rejected row is only skipped. For example,
			// three rows where the second's newsid is already stored return 2. An exception stops
			// the loop, and the count reached so far is returned.
			for (ContentValues values : arrayList) {
				if (db.insert(GuideDBStaticValues.TABLE_NAME, null, values) == -1) {
					LogUtils.w("insert table fail, unique key conflict newsid="
							+ values.getAsLong(GuideColumns.NEWSID));
					continue;
				} else {
					count++;
					LogUtils.d("insert tables new records newsid=" + values.getAsLong(GuideColumns.NEWSID));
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
	 * Overwrites the row whose newsid equals guide.getId(). It returns the number of rows changed:
	 * 1 when found, 0 when nothing matches or the update throws, and -1 for a null guide. Columns
	 * that getGuideValues leaves out (an empty title, author or content) keep their stored values.
	 */
	public int updateGuide(GuideModel guide) {
		SQLiteDatabase db = null;
		ContentValues values = null;
		int retCode = 0;
		if ((values = getGuideValues(guide)) == null) {
			return -1;
		}

		try {
			db = getWritableDatabase();
			retCode = db.update(GuideDBStaticValues.TABLE_NAME, values, GuideColumns.NEWSID + "=?",
					new String[] { String.valueOf(guide.getId()) });
		} catch (Exception e) {
			LogUtils.e("更新操作异常 newsid=" + guide.getId());
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		return retCode;
	}
	
	/**
	 * 获取最新的N条攻略
	 * @param count
	 * @return 返回null表示查询失败
	 */
	public List<GuideModel> getNewestGuideList(int count) {

		// The count is appended to the ORDER BY text, so a count of 5 gives "ORDER BY createtime
		// DESC limit 5". createtime is a TEXT column, so "newest" means last in string order.
		List<GuideModel> retArrayList = query(
				GuideDBStaticValues.PROJECTION, 
				null, 
				null,
				GuideColumns.CREATETIME + " DESC limit " + count);
		
		if (retArrayList == null) {
			return null;
		}
		return retArrayList;
	}

	/**
	 * 根据游戏id获取最新的N条攻略
	 * @param gameId
	 * @param count
	 * @return 返回null表示查询失败
	 */
	public List<GuideModel> getGuideListByGameId(long gameId, int count) {

		// Same ordering and limit as getNewestGuideList, restricted to rows whose gameid equals
		// the argument.
		List<GuideModel> retArrayList = query(
				GuideDBStaticValues.PROJECTION, 
				GuideColumns.GAMEID + "=?",
				new String[] { String.valueOf(gameId) }, 
				GuideColumns.CREATETIME + " DESC limit " + count);
		
		if (retArrayList == null) {
			return null;
		}
		return retArrayList;
	}

	/**
	 * 根据攻略id获得Guide
	 * @param guideId
	 * @return 返回null表示查询失败
	 */
	public GuideModel getGuideListById(long guideId) {

		// newsid is unique in the table, so at most one row matches. That row is returned, or null
		// when none matches or the query failed.
		List<GuideModel> retArrayList = query(
				GuideDBStaticValues.PROJECTION, 
				GuideColumns.NEWSID + "=?",
				new String[] { String.valueOf(guideId) }, 
				GuideColumns.CREATETIME + " DESC ");
		
		if (retArrayList != null && !retArrayList.isEmpty()) {
			return retArrayList.get(0);
		}
		return null;
	}

	/**
	 * Always returns a list, which is empty when nothing matches or the query throws. Columns are
	 * looked up by name, so the _ID in PROJECTION is fetched but never copied into the model.
	 */
	private List<GuideModel> query(String[] columns, String selection, String[] selectionArgs,
			String orderBy) {
		SQLiteDatabase db = null;
		Cursor resultCursor = null;
		List<GuideModel> guideList = new ArrayList<GuideModel>();
		try {
			db = getReadableDatabase();
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			qb.setTables(GuideDBStaticValues.TABLE_NAME);

			resultCursor = qb.query(db, columns, selection, selectionArgs, null,
					null, orderBy);

			while (resultCursor.moveToNext()) {
				GuideModel guide = new GuideModel();
				guide.setId(resultCursor.getLong(resultCursor.getColumnIndex(GuideColumns.NEWSID)));
				guide.setGameId(resultCursor.getLong(resultCursor.getColumnIndex(GuideColumns.GAMEID)));
				guide.setAuthor(resultCursor.getString(resultCursor.getColumnIndex(GuideColumns.AUTHOR)));
				guide.setContent(resultCursor.getString(resultCursor.getColumnIndex(GuideColumns.CONTENT)));
				guide.setTitle(resultCursor.getString(resultCursor.getColumnIndex(GuideColumns.TITLE)));
				guide.setCreateTime(resultCursor.getString(resultCursor.getColumnIndex(GuideColumns.CREATETIME)));
				guideList.add(guide);
			}

		} catch (Exception e) {
			LogUtils.e("查询操作异常");
			e.printStackTrace();
		} finally {
			// The cursor is closed before the database it reads from.
			if (resultCursor != null) {
				resultCursor.close();
			}

			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		return guideList;
	}

	/**
	 * 根据攻略id删除攻略
	 * 
	 * @param newsId
	 * @return 删除的记录数
	 */
	public int deleteById(long newsId) {
		// Returns the rows removed: 1 or 0, since newsid is unique, and 0 also when the delete
		// throws.
		SQLiteDatabase db = null;
		int count = 0;
		try {
			db = getWritableDatabase();
			count = db.delete(GuideDBStaticValues.TABLE_NAME, GuideColumns.NEWSID + "=?",
					new String[] { String.valueOf(newsId) });
			LogUtils.d("delete records newsId=@" + newsId + ",records count:" + count);

		} catch (Exception e) {
			LogUtils.e("删除操作异常 newsId=" + newsId);
			e.printStackTrace();
		} finally {
			if (db != null && db.isOpen()) {
				db.close();
			}
		}

		return count;
	}

	/**
	 * 根据游戏id删除攻略
	 * @param gameId
	 * @return 删除的记录数
	 */
	public int deleteByGameId(long gameId) {
		// Removes every guide of the game, so the count can be greater than 1; it is 0 on
		// exception.
		SQLiteDatabase db = null;
		int count = 0;
		try {
			db = getWritableDatabase();
			count = db.delete(GuideDBStaticValues.TABLE_NAME, GuideColumns.GAMEID + "=?",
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
	 * Returns null for a null guide, which insertGuide and updateGuide turn into -1. newsid,
	 * gameid and createtime are always written, while title, author and content are written only
	 * when non-empty. An insert therefore stores NULL for an empty field, and an update leaves the
	 * old text.
	 */
	public ContentValues getGuideValues(GuideModel guide) {
		ContentValues mValues = null;
		if (guide == null) {
			return null;
		}
		mValues = new ContentValues();
		mValues.put(GuideColumns.NEWSID, guide.getId());
		mValues.put(GuideColumns.GAMEID, guide.getGameId());
		if (!TextUtils.isEmpty(guide.getTitle())) {
			mValues.put(GuideColumns.TITLE, guide.getTitle());
		}
		if (!TextUtils.isEmpty(guide.getAuthor())) {
			mValues.put(GuideColumns.AUTHOR, guide.getAuthor());
		}
		if (!TextUtils.isEmpty(guide.getContent())) {
			mValues.put(GuideColumns.CONTENT, guide.getContent());
		}
		mValues.put(GuideColumns.CREATETIME, guide.getCreateTime());
		return mValues;
	}
}
