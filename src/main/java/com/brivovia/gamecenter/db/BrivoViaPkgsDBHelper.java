package com.brivovia.gamecenter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens pkgs.db, the list of known game packages that BrivoViaApplication unpacks from the gzip
 * asset "pkgs"; creates the table empty if the unpack did not happen.
 */
public class BrivoViaPkgsDBHelper extends SQLiteOpenHelper {

    public BrivoViaPkgsDBHelper(Context context) {
        super(context, "pkgs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS pkgs (pkg_name TEXT PRIMARY KEY)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
