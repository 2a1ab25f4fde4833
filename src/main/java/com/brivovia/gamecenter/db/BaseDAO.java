package com.brivovia.gamecenter.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Base of the DAOs: holds the SQLiteOpenHelper and hands out its databases.
 */
public abstract class BaseDAO {

    protected final SQLiteOpenHelper mHelper;

    public BaseDAO(SQLiteOpenHelper helper) {
        mHelper = helper;
    }

    public SQLiteDatabase getReadableDatabase() {
        return mHelper.getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return mHelper.getWritableDatabase();
    }
}
