/*
 * Maps DownloadRecord and ObbRecord objects to rows of two tables and back. Inserts use
 * CONFLICT_REPLACE, so adding a row that clashes with a stored key replaces it. Download rows are
 * updated and deleted by package name plus version code, obb rows by signature. Every list query
 * on download rows goes through queryDownloadRecords, which reads columns by their index in
 * DOWNLOAD_COLUMNS, so that array and the constructor call must change together. Each call asks
 * the shared helper for a database.
 */
package com.brivovia.gamecenter.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brivovia.gamecenter.model.ObbRecord;
import com.brivovia.gamecenter.pojo.DownloadRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the download_list and obb_info rows of brivovia.db (schemas in BrivoViaDBHelper)
 * and hands out the NotificationDAO on the same helper.
 */
public class BrivoViaDAO extends BaseDAO {

    /**
     * Table names come from the helper, so the schema and these queries share one definition.
     */
    private static final String DOWNLOAD_TABLE = BrivoViaDBHelper.DOWNLOAD_LIST_TABLE_NAME;
    private static final String OBB_TABLE = BrivoViaDBHelper.OBB_TABLE_NAME;

    /** Index order read by DownloadService's fetcher (0-15); download_npk is 16. */
    private static final String[] DOWNLOAD_COLUMNS = { "pkg_name", "app_name", "version_name", "version_code",
            "app_url", "app_dest_path", "app_icon_url", "app_icon_dest_path", "signature", "downloaded_bytes",
            "total_downloaded_bytes", "file_length", "total_file_length", "state", "game_id", "download_obb_only",
            "download_npk" };

    /**
     * Index order read by loadObbListByPkgname; the length column is named file_lenght, and the
     * same name is used in addObbRecord and updateObbRecord.
     */
    private static final String[] OBB_COLUMNS = { "pkg_name", "obb_url", "obb_dest_path", "signature",
            "downloaded_bytes", "file_lenght", "state" };

    /**
     * Created lazily on the same helper by getNotificationDAO.
     */
    private NotificationDAO mNotificationDAO;

    public BrivoViaDAO(SQLiteOpenHelper helper) {
        super(helper);
    }

    /**
     * Synchronized, so concurrent callers get one shared instance.
     */
    public synchronized NotificationDAO getNotificationDAO() {
        if (mNotificationDAO == null) {
            mNotificationDAO = new NotificationDAO(mHelper);
        }
        return mNotificationDAO;
    }

    public void addDownloadRecord(DownloadRecord record) {
        ContentValues values = new ContentValues();
        values.put("pkg_name", record.pkgName);
        values.put("app_name", record.appName);
        values.put("version_name", record.versionName);
        values.put("version_code", record.versionCode);
        values.put("app_url", record.appUrl);
        values.put("app_dest_path", record.appDestPath);
        values.put("app_icon_url", record.appIconUrl);
        values.put("app_icon_dest_path", record.appIconDestPath);
        values.put("signature", record.signature);
        values.put("downloaded_bytes", record.getDownloadedBytes());
        values.put("file_length", record.getFileLength());
        values.put("total_downloaded_bytes", record.getTotalDownloadedBytes());
        values.put("total_file_length", record.getTotalFileLength());
        // The boolean is stored as 1 or 0; queryDownloadRecords reads only 1 back as true.
        values.put("download_obb_only", record.isObbOnly() ? 1 : 0);
        values.put("download_npk", record.getDownloadNpk());
        values.put("state", record.state);
        values.put("game_id", record.gameId);
        // On a unique or primary key clash the old row is deleted and this one inserted, so every
        // column takes the record's values, progress counts included.
        getWritableDatabase().insertWithOnConflict(DOWNLOAD_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void addObbRecord(ObbRecord record) {
        ContentValues values = new ContentValues();
        values.put("pkg_name", record.getPkgName());
        values.put("obb_url", record.getObbUrl());
        values.put("obb_dest_path", record.getObbDestPath());
        values.put("signature", record.getSignature());
        values.put("downloaded_bytes", record.getDownloadedBytes());
        values.put("file_lenght", record.getFileLength());
        values.put("state", record.getState());
        // Same replace rule as download rows: re-adding an obb row overwrites the stored one.
        getWritableDatabase().insertWithOnConflict(OBB_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public DownloadRecord getDownloadRecordByPkgName(String pkg) {
        List<DownloadRecord> list = queryDownloadRecords("pkg_name=?", new String[] { pkg });
        // If several versions of a package are stored, the first row returned wins; the query has
        // no ORDER BY.
        return list.isEmpty() ? null : list.get(0);
    }

    public DownloadRecord getDownloadRecordByPkgNameAndVersionCode(String pkg, int versionCode) {
        List<DownloadRecord> list = queryDownloadRecords("pkg_name=? AND version_code=?",
                new String[] { pkg, String.valueOf(versionCode) });
        // A null return means no row has this package and version code.
        return list.isEmpty() ? null : list.get(0);
    }

    /** Rows with the given state; -1 gives every row. */
    public List<DownloadRecord> loadDownloadRecordListByState(int state) {
        // Example: DownloadAppLoader passes -1 and gets every row; any other value filters on
        // state.
        if (state == -1) {
            return queryDownloadRecords(null, null);
        }
        return queryDownloadRecords("state=?", new String[] { String.valueOf(state) });
    }

    public List<DownloadRecord> loadNPKDownloadRecordList(int downloadNpk) {
        return queryDownloadRecords("download_npk=?", new String[] { String.valueOf(downloadNpk) });
    }

    public List<DownloadRecord> loadNPKDownloadRecordList(int downloadNpk, int state) {
        return queryDownloadRecords("download_npk=? AND state=?",
                new String[] { String.valueOf(downloadNpk), String.valueOf(state) });
    }

    /** Calls the fetcher once per download_list row, columns in DOWNLOAD_COLUMNS order. */
    public synchronized void loadDownloadRecordList(DBRecordFetcher fetcher) {
        // The fetcher gets the live cursor: it reads the current row and must not keep the cursor,
        // which is closed in finally even if fetch throws.
        Cursor cursor = getReadableDatabase().query(DOWNLOAD_TABLE, DOWNLOAD_COLUMNS, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                fetcher.fetch(cursor);
            }
        } finally {
            cursor.close();
        }
    }

    public List<ObbRecord> loadObbListByPkgname(String pkg) {
        List<ObbRecord> list = new ArrayList<ObbRecord>();
        Cursor c = getReadableDatabase().query(OBB_TABLE, OBB_COLUMNS, "pkg_name=?", new String[] { pkg }, null, null, null);
        try {
            while (c.moveToNext()) {
                // Arguments follow OBB_COLUMNS order: package, url, path, signature, downloaded
                // bytes, length, state.
                list.add(new ObbRecord(c.getString(0), c.getString(1), c.getString(2), c.getString(3), c.getLong(4),
                        c.getLong(5), c.getInt(6)));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** -1 when the package has no obb rows, 3 when all are complete, else the first unfinished state. */
    public int getObbRecordStateByPkg(String pkg) {
        // Only the state column is read; the rows come in no fixed order.
        Cursor c = getReadableDatabase().query(OBB_TABLE, new String[] { "state" }, "pkg_name=?", new String[] { pkg },
                null, null, null);
        try {
            // Example: states [3, 3] end with 3; [3, 1, 3] stop at 1; no rows leave -1.
            int state = -1;
            while (c.moveToNext()) {
                state = c.getInt(0);
                // The first unfinished state ends the loop, so a later unfinished row is never
                // read.
                if (state != ObbRecord.STATE_COMPLETE) {
                    break;
                }
            }
            return state;
        } finally {
            c.close();
        }
    }

    public void removeDownloadRecord(String pkg, int versionCode) {
        getWritableDatabase().delete(DOWNLOAD_TABLE, "pkg_name=? AND version_code=?",
                new String[] { pkg, String.valueOf(versionCode) });
    }

    public void removeObbRecord(ObbRecord record) {
        // Matches on signature only, so every obb row with that signature is deleted, whatever its
        // package.
        getWritableDatabase().delete(OBB_TABLE, "signature=?", new String[] { record.getSignature() });
    }

    public void updateDownloadRecord(String pkg, int versionCode, int downloadNpk) {
        ContentValues values = new ContentValues();
        values.put("download_npk", downloadNpk);
        // Changes only download_npk; counts and state keep their stored values.
        updateDownloadRow(pkg, versionCode, values);
    }

    /** Writes the counts and the state; a count passed as -1 stays as stored. */
    public void updateDownloadRecord(String pkg, int versionCode, long downloadedBytes, long totalDownloadedBytes,
            long fileLength, long totalFileLength, int state) {
        ContentValues values = new ContentValues();
        putIfSet(values, "downloaded_bytes", downloadedBytes);
        putIfSet(values, "total_downloaded_bytes", totalDownloadedBytes);
        putIfSet(values, "file_length", fileLength);
        putIfSet(values, "total_file_length", totalFileLength);
        // The state is always written, unlike the counts.
        values.put("state", state);
        updateDownloadRow(pkg, versionCode, values);
    }

    /** Marks every waiting or running download as stopped (nothing drives them after a restart). */
    public void updateDownloadRecordStatesToStopped() {
        ContentValues values = new ContentValues();
        values.put("state", DownloadRecord.STATE_STOP);
        // Rows in any other state keep it; only waiting and running rows become stopped.
        getWritableDatabase().update(DOWNLOAD_TABLE, values, "state=? OR state=?",
                new String[] { String.valueOf(DownloadRecord.STATE_PREPARE), String.valueOf(DownloadRecord.STATE_DOWNLOADING) });
    }

    /** Writes one obb row's counts and state; a count passed as -1 stays as stored. */
    public void updateObbRecord(String pkg, String signature, long downloadedBytes, long fileLength, int state) {
        ContentValues values = new ContentValues();
        putIfSet(values, "downloaded_bytes", downloadedBytes);
        putIfSet(values, "file_lenght", fileLength);
        values.put("state", state);
        getWritableDatabase().update(OBB_TABLE, values, "pkg_name=? AND signature=?", new String[] { pkg, signature });
    }

    private void updateDownloadRow(String pkg, int versionCode, ContentValues values) {
        getWritableDatabase().update(DOWNLOAD_TABLE, values, "pkg_name=? AND version_code=?",
                new String[] { pkg, String.valueOf(versionCode) });
    }

    private static void putIfSet(ContentValues values, String column, long value) {
        // -1 means leave the column as stored, so -1 itself can never be written; 0 is written.
        // Example: updateDownloadRecord(p, 5, 100, -1, 400, -1, 2) writes downloaded_bytes 100,
        // file_length 400 and state 2, and keeps both totals.
        if (value != -1) {
            values.put(column, value);
        }
    }

    /**
     * A null selection and null args return every row; the result is never null, only empty.
     */
    private List<DownloadRecord> queryDownloadRecords(String selection, String[] args) {
        List<DownloadRecord> list = new ArrayList<DownloadRecord>();
        Cursor c = getReadableDatabase().query(DOWNLOAD_TABLE, DOWNLOAD_COLUMNS, selection, args, null, null, null);
        try {
            while (c.moveToNext()) {
                // The constructor arguments are not in column order: after signature come columns
                // 9, 11, 13 and 14 (downloaded bytes, file length, state, game id), then 10 and 12
                // (the two totals) and 15 (obb-only flag).
                DownloadRecord record = new DownloadRecord(c.getString(0), c.getString(1), c.getString(2), c.getInt(3),
                        c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getString(8), c.getLong(9),
                        c.getLong(11), c.getInt(13), c.getInt(14), c.getLong(10), c.getLong(12), c.getInt(15) == 1);
                // download_npk is not a constructor argument, so it is set after the record is
                // built.
                record.setDownloadNpk(c.getInt(16));
                list.add(record);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
