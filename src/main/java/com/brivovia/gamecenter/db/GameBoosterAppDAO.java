/*
 * Keeps track of which packages the game booster covers, in the gamebooster_app table of the
 * helper it is given. Writes are single-row inserts or updates keyed on pkg_name. Both list
 * methods go through one query that joins each stored row with live PackageManager data, so rows
 * of packages no longer installed are skipped but stay in the table.
 */
package com.brivovia.gamecenter.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivovia.gamecenter.model.GameBoosterAPP;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the gamebooster_app rows of brivovia.db: one row per package with its status
 * (0 pending, 1 included, 2 excluded) and popular flag.
 */
public class GameBoosterAppDAO extends BaseDAO {

    private static final String TABLE = BrivoViaDBHelper.GAMEBOOSTERAPP_TABLE_NAME;

    public GameBoosterAppDAO(SQLiteOpenHelper helper) {
        super(helper);
    }

    public SQLiteOpenHelper getSQLiteOpenHelper() {
        return mHelper;
    }

    /** Inserts the package; an existing row keeps its status and popular flag. */
    public void addGameBoosterApp(GameBoosterAPP app) {
        ContentValues values = new ContentValues();
        values.put("pkg_name", app.getPackageName());
        values.put("status", app.getStatus());
        values.put("popular", app.getPopular());
        // To change status or popular on a row that already exists, callers need
        // updateGameBoosterAppStatus, because this insert leaves such a row untouched.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteGameBoosterApp(String pkg) {
        // Deletes the row outright, unlike removeGameBoosterApp, which keeps it with status 2 so
        // that it still shows up in getGameBoosterAppListByStatus(context, 2).
        getWritableDatabase().delete(TABLE, "pkg_name=?", new String[] { pkg });
    }

    /** Takes the app out of the booster by marking it excluded (status 2). */
    public void removeGameBoosterApp(GameBoosterAPP app) {
        ContentValues values = new ContentValues();
        values.put("status", 2);
        getWritableDatabase().update(TABLE, values, "pkg_name=?", new String[] { app.getPackageName() });
    }

    /**
     * Matches by package name only; when no row has that name, update changes nothing and no row
     * is created.
     */
    public void updateGameBoosterAppStatus(GameBoosterAPP app) {
        ContentValues values = new ContentValues();
        values.put("status", app.getStatus());
        values.put("popular", app.getPopular());
        getWritableDatabase().update(TABLE, values, "pkg_name=?", new String[] { app.getPackageName() });
    }

    public List<GameBoosterAPP> getGameBoosterAppList(Context context) {
        return query(context, null, null);
    }

    public List<GameBoosterAPP> getGameBoosterAppListByStatus(Context context, int status) {
        // Selection arguments are strings, so status 1 becomes the query "status=?" with the
        // argument "1".
        return query(context, "status=?", new String[] { String.valueOf(status) });
    }

    /** Rows of installed packages, with label, version and APK path from the PackageManager. */
    private List<GameBoosterAPP> query(Context context, String selection, String[] args) {
        List<GameBoosterAPP> list = new ArrayList<GameBoosterAPP>();
        PackageManager pm = context.getPackageManager();
        // The column order fixes the cursor indexes used below: 0 is pkg_name, 1 is status and 2
        // is popular.
        Cursor c = getReadableDatabase().query(TABLE, new String[] { "pkg_name", "status", "popular" }, selection, args,
                null, null, null);
        try {
            while (c.moveToNext()) {
                PackageInfo info;
                try {
                    info = pm.getPackageInfo(c.getString(0), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    // A package that is no longer installed throws NameNotFoundException. Its row
                    // is left out of the result but is not deleted.
                    continue;
                }
                GameBoosterAPP app = new GameBoosterAPP();
                app.setPackageName(info.packageName);
                app.setAppName(info.applicationInfo.loadLabel(pm).toString());
                app.setVersionName(info.versionName);
                app.setAppPath(info.applicationInfo.sourceDir);
                app.setStatus(c.getInt(1));
                app.setPopular(c.getInt(2));
                list.add(app);
            }
        } finally {
            // Closed in finally, so the cursor is released even when loadLabel or another
            // PackageManager call throws partway through.
            c.close();
        }
        return list;
    }
}
