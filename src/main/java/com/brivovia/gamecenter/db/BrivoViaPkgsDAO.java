package com.brivovia.gamecenter.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Looks package names up in pkgs.db, the bundled list of known game packages.
 */
public class BrivoViaPkgsDAO extends BaseDAO {

    public BrivoViaPkgsDAO(SQLiteOpenHelper helper) {
        super(helper);
    }

    /** True when the package is in the known-games list. */
    public boolean isGamePackage(String pkg) {
        Cursor c = getReadableDatabase().rawQuery("SELECT 1 FROM pkgs WHERE pkg_name=?", new String[] { pkg });
        try {
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
