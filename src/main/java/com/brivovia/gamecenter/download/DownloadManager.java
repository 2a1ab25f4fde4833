/*
 * Builds one shared HTTP client and two worker threads that take jobs from a single shared
 * blocking queue. startDownload makes a DownloadTask bound to this manager, reports the stored
 * progress of the matching database record through the notifier, and then queues a Runnable that
 * runs the task on whichever worker takes it first. Tasks reach the client and context through the
 * getters. quit closes the database helper, shuts the connection manager down and posts one stop
 * marker per worker, while setUseProxy adds or removes the system default proxy on the client's
 * parameters at any time.
 */
package com.brivovia.gamecenter.download;

import android.content.Context;
import android.net.Proxy;

import com.brivovia.gamecenter.db.BrivoViaDAO;
import com.brivovia.gamecenter.db.BrivoViaDBHelper;
import com.brivovia.gamecenter.pojo.DownloadRecord;

import java.io.FileNotFoundException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public class DownloadManager {
    /**
     * Number of worker threads, so at most two downloads run at the same time and later ones wait
     * in the queue in FIFO order.
     */
    private final int MAX_TASK_COUNT = 2;

    private HttpClient mHttpClient;
    /**
     * Shared by all workers; it carries Runnables to run and plain stop markers, and each item is
     * taken by exactly one worker.
     */
    private BlockingQueue<Object> mBlockingQueue;
    private BrivoViaDAO mDao;
    private BrivoViaDBHelper mDbHelper;
    private Context mContext;
    private List<TaskQueue> mTaskQueues;

    public BlockingQueue<Object> getBlockingQueue() {
        return mBlockingQueue;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * maxConn caps both the total pool and every single route, so one download host may use all
     * maxConn connections. The workers start at the end and block on the empty queue until a task
     * is put.
     */
    public DownloadManager(Context c, String userAgent, final int maxConn) {

        mDbHelper = BrivoViaDBHelper.getInstance(c);
        mDao = new BrivoViaDAO(mDbHelper);
        mBlockingQueue = new LinkedBlockingQueue<Object>();
        mTaskQueues = new ArrayList<TaskQueue>();
        mContext = c;

        HttpParams params = new BasicHttpParams();
        // Connect and read timeouts are both 20 * 1000 = 20000 ms.
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSoTimeout(params, 20 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        HttpConnectionParams.setTcpNoDelay(params, true);
        // Pooled connections are reused without the per-request stale check.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);

        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "utf-8");
        HttpProtocolParams.setUseExpectContinue(params, true);
        HttpProtocolParams.setUserAgent(params, userAgent);

        ConnManagerParams.setMaxTotalConnections(params, maxConn);
        // Returns the same limit for every route, so per-host limits never fall below the total.
        ConnPerRoute connPerRoute = new ConnPerRoute() {
            @Override
            public int getMaxForRoute(HttpRoute httpRoute) {
                return maxConn;
            }
        };
        ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

        // The thread-safe manager lets both workers and any other thread use mHttpClient at the
        // same time.
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        mHttpClient = new DefaultHttpClient(manager, params);

        for (int i = 0; i < MAX_TASK_COUNT; i++) {
            TaskQueue taskQueue = new TaskQueue(mBlockingQueue);
            taskQueue.start();
            mTaskQueues.add(taskQueue);
        }
    }

    /**
     * Always queues the task for a worker (runInCurrentThread false) and asks it to resume
     * (resumeDownload true).
     */
    public DownloadTask startDownload(DownloadRecord downloadRecord, DownloadStateChangeNotifier notifier)
            throws FileNotFoundException, URISyntaxException {
        return this.createDownloadTask(downloadRecord, notifier, false, true);
    }

    private DownloadTask createDownloadTask(final DownloadRecord downloadRecord, final DownloadStateChangeNotifier notifier,
                                            boolean runInCurrentThread, final boolean resumeDownload) throws FileNotFoundException,
            URISyntaxException {
        final DownloadTask downloadTask = new DownloadTask(this, downloadRecord, notifier);
        // Progress is read from the stored record found by package name and version code, not from
        // the passed record, and onPrepare runs on the caller's thread before the task is queued.
        DownloadRecord tmpRecord = mDao.getDownloadRecordByPkgNameAndVersionCode(downloadRecord.pkgName, downloadRecord.versionCode);
        notifier.onPrepare(0, tmpRecord.getDownloadedBytes(), tmpRecord.getTotalDownloadedBytes(), tmpRecord.getFileLength(),
                tmpRecord.getTotalFileLength());
        // When true, the caller blocks until runTask returns; otherwise the task is wrapped in a
        // Runnable for a worker.
        if (runInCurrentThread) {
            downloadTask.runTask(resumeDownload);
        } else {
            try {
                // The queue is unbounded, so put only waits if interrupted; in that case the stack
                // trace is printed and the task is returned without being queued.
                mBlockingQueue.put(new Runnable() {
                    @Override
                    public void run() {
                        downloadTask.runTask(resumeDownload);
                    }
                });
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return downloadTask;
    }

    public HttpClient getHttpClient() {
        return mHttpClient;
    }

    /**
     * Stop markers are appended behind any queued Runnables, so each worker runs those first and
     * then exits on its own marker, one marker per worker.
     */
    public void quit() {
        mDbHelper.close();
        mHttpClient.getConnectionManager().shutdown();
        for (TaskQueue taskQueue : mTaskQueues) {
            taskQueue.stopTaskQueue();
        }
    }

    public void setUseProxy(boolean useProxy) {
        if (useProxy) {
            // The host and port come from android.net.Proxy; any exception, such as one from
            // building the HttpHost, is printed and the parameter keeps its previous value.
            try {
                mHttpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                        new HttpHost(Proxy.getDefaultHost(), Proxy.getDefaultPort()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            mHttpClient.getParams().removeParameter(ConnRoutePNames.DEFAULT_PROXY);
        }
    }

}
