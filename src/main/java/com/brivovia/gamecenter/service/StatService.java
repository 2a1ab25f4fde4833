package com.brivovia.gamecenter.service;

import android.content.Context;

import com.brivovia.gamecenter.network.NetService;
import com.brivovia.gamecenter.util.TaskExecutor;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects stat records ("key`primary`value`secondary") and uploads them in batches to
 * /stat.html, one record a line: when 20 are waiting, a minute after the first of a batch, or at
 * once when asked. A failed batch is kept for the next upload.
 */
public class StatService {

    private static final int BATCH_SIZE = 20;
    private static final long UPLOAD_DELAY_MS = 60 * 1000;

    private final Context mContext;
    private final List<String> mPending = new ArrayList<String>();
    private boolean mUploadScheduled;

    public StatService(Context context) {
        mContext = context;
    }

    public void addStat(String stat) {
        addStat(stat, false);
    }

    public void addStat(String stat, boolean uploadImmediately) {
        synchronized (mPending) {
            mPending.add(stat);
            if (uploadImmediately || mPending.size() >= BATCH_SIZE) {
                TaskExecutor.executeTask(mUploadTask);
            } else if (!mUploadScheduled) {
                mUploadScheduled = true;
                TaskExecutor.scheduleTask(UPLOAD_DELAY_MS, mUploadTask);
            }
        }
    }

    private final Runnable mUploadTask = new Runnable() {
        @Override
        public void run() {
            List<String> batch;
            synchronized (mPending) {
                mUploadScheduled = false;
                if (mPending.isEmpty()) {
                    return;
                }
                batch = new ArrayList<String>(mPending);
                mPending.clear();
            }
            StringBuilder body = new StringBuilder();
            for (String stat : batch) {
                body.append(stat).append('\n');
            }
            if (!postText(mContext, "/stat.html", "", body.toString())) {
                synchronized (mPending) {
                    mPending.addAll(0, batch);
                }
            }
        }
    };

    /**
     * POSTs UTF-8 text to the API host's path with the common query (plus extraQuery, e.g.
     * "&file=x"); true when the server answers 200.
     */
    public static boolean postText(Context context, String path, String extraQuery, String text) {
        HttpURLConnection conn = null;
        try {
            String url = NetService.buildUrl(context, path).append(extraQuery).toString();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            conn.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream os = conn.getOutputStream();
            os.write(text.getBytes("utf-8"));
            os.close();
            return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
