package com.brivovia.gamecenter.db.usercenter;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the user-centre cache database holding the tb_gift and tb_guide tables; an upgrade drops
 * and recreates both.
 */
public class UserCenterDBHelper extends SQLiteOpenHelper {

    public UserCenterDBHelper(Context context) {
        super(context, "usercenter.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(GiftDBStaticValues.createSql);
        db.execSQL(GuideDBStaticValues.createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(GiftDBStaticValues.dbUpdateVerSql);
        db.execSQL(GuideDBStaticValues.dbUpdateVerSql);
        onCreate(db);
    }
}
