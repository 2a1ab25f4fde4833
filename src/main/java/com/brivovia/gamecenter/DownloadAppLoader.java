/*
 * Loads every download record from the database in the background for the download manager, and
 * loads again whenever onContentChanged is called.
 */
package com.brivovia.gamecenter;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

import com.brivovia.gamecenter.pojo.DownloadRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches the last result in mRecords so a restarted loader redelivers it at once and reloads only
 * when needed; the list holds every download row, whatever its state.
 */
public class DownloadAppLoader extends AsyncTaskLoader<List<DownloadRecord>> {

    private List<DownloadRecord> mRecords;

    public DownloadAppLoader(Context context) {
        super(context);
    }

    @Override
    public List<DownloadRecord> loadInBackground() {
        List<DownloadRecord> records = BrivoViaApplication.getInstance().getBrivoViaDAO()
                .loadDownloadRecordListByState(-1);
        // A null from the DAO becomes an empty list, so receivers of the result never get null.
        return records != null ? records : new ArrayList<DownloadRecord>();
    }

    @Override
    public void deliverResult(List<DownloadRecord> records) {
        mRecords = records;
        // A result that arrives while stopped is only cached; onStartLoading redelivers it on the
        // next start.
        if (isStarted()) {
            super.deliverResult(records);
        }
    }

    @Override
    protected void onStartLoading() {
        if (mRecords != null) {
            deliverResult(mRecords);
        }
        // Reloads when content changed while stopped, or when nothing has been loaded since the
        // last reset.
        if (takeContentChanged() || mRecords == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        mRecords = null;
    }
}
