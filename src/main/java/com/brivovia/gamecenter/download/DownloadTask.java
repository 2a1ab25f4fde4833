/*
 * Downloads a DownloadRecord's files one after another on a worker thread, resuming each file from
 * its length on disk. The constructor builds the ordered part list. runTask walks that list under
 * mRunLock, so only one run writes at a time, and downloadPart streams each response into its
 * file. stop, cancel and resume are called from other threads. They flip mStopped and raise
 * mRunId, and a run compares the id it captured with mRunId at each step, so a superseded run
 * exits without reporting an error.
 */
package com.brivovia.gamecenter.download;

import android.text.TextUtils;

import com.brivovia.gamecenter.model.ObbRecord;
import com.brivovia.gamecenter.pojo.DownloadRecord;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * One resumable HTTP download of a DownloadRecord: its OBB parts first, then the APK (unless the
 * record is OBB-only), each written to its destination file and continued with a Range request
 * from the bytes already on disk. Progress goes to the notifier.
 */
public class DownloadTask {

    public static final int TYPE_APK = 1;
    public static final int TYPE_OBB = 2;

    /**
     * Throttles progress callbacks. A part that streams for 20 seconds gives roughly 40
     * onProgressUpdate calls, however many 8 KB buffers arrive.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    /**
     * One file of the task.
     */
    private static class Part {
        int type;
        String url;
        String destPath;
        String signature;
        /**
         * downloaded counts the bytes already in the destination file. length is the expected
         * size, and 0 means unknown.
         */
        long downloaded;
        long length;
    }

    private final DownloadManager mManager;
    private final DownloadRecord mRecord;
    private final DownloadStateChangeNotifier mNotifier;
    /**
     * OBB parts come first, in the record's order, and the APK part comes last.
     */
    private final List<Part> mParts = new ArrayList<Part>();
    /**
     * Serialises runTask, so two queued runnables never write the same files at once. The second
     * one waits, then checks mStopped.
     */
    private final Object mRunLock = new Object();

    private volatile boolean mStopped;
    /**
     * Raised by stop/cancel so that a run started before them ends even if resume() clears
     * mStopped again.
     */
    private volatile int mRunId;
    /**
     * Published so that stop() on another thread can abort a request that is blocked in execute or
     * in a read.
     */
    private volatile HttpGet mCurrentRequest;
    private volatile Part mCurrentPart;

    public DownloadTask(DownloadManager manager, DownloadRecord record, DownloadStateChangeNotifier notifier) {
        mManager = manager;
        mRecord = record;
        mNotifier = notifier;
        List<ObbRecord> obbs = record.getObbRecordlist();
        if (obbs != null) {
            for (ObbRecord obb : obbs) {
                Part part = new Part();
                part.type = TYPE_OBB;
                part.url = obb.getObbUrl();
                part.destPath = obb.getObbDestPath();
                part.signature = obb.getSignature();
                part.length = obb.getFileLength();
                mParts.add(part);
            }
        }
        // Adds the APK unless the record is OBB-only and has at least one OBB. This keeps mParts
        // non-empty, which mParts.get(0) below requires.
        if (!record.isObbOnly() || mParts.isEmpty()) {
            Part apk = new Part();
            apk.type = TYPE_APK;
            apk.url = record.appUrl;
            apk.destPath = record.appDestPath;
            apk.signature = "";
            apk.length = record.getFileLength();
            mParts.add(apk);
        }
        mCurrentPart = mParts.get(0);
        // Fills the offsets from files already on disk, so the getters show earlier progress
        // before any run starts.
        readOffsets(true);
    }

    /**
     * Blocking download of every part; resumeDownload continues from the bytes on disk, otherwise
     * the files are started over.
     */
    public void runTask(boolean resumeDownload) {
        synchronized (mRunLock) {
            // A stop that lands between resume() queuing this runnable and the runnable starting
            // drops the run here.
            if (mStopped) {
                return;
            }
            int runId = mRunId;
            // Offsets are read again because files may have grown or been deleted since the
            // constructor. With false, the files are deleted and every part starts from 0.
            readOffsets(resumeDownload);
            Part part = mCurrentPart;
            try {
                for (Part p : mParts) {
                    part = p;
                    mCurrentPart = p;
                    if (!downloadPart(p, runId)) {
                        // A stopped part returns here without onComplete or onError, so the
                        // notifier hears nothing about the interrupted run.
                        return;
                    }
                    // Fires once per part. Two OBBs and an APK give three calls, and the last one
                    // has type 1.
                    mNotifier.onComplete(p.type, p.downloaded, getTotalDownloadedBytes(), p.length,
                            getTotalFileLength(), p.signature);
                }
            } catch (Exception e) {
                // An abort from stop can make execute throw before downloadPart reaches its own
                // check. This comparison keeps such an exception from being reported as an error.
                if (runId == mRunId) {
                    mNotifier.onError(part.type, part.downloaded, getTotalDownloadedBytes(), part.length,
                            getTotalFileLength(), e, part.signature);
                }
            } finally {
                // Cleared so that a later stop() does not abort a request that has already
                // finished.
                mCurrentRequest = null;
                // A finished or failed task counts as stopped, so resume() can run it again.
                if (runId == mRunId) {
                    mStopped = true;
                }
            }
        }
    }

    /**
     * Fetches one part; false when the task was stopped meanwhile.
     */
    private boolean downloadPart(Part part, int runId) throws IOException {
        if (TextUtils.isEmpty(part.url)) {
            // A part without a URL fails the whole run through onError, and the parts after it are
            // not tried.
            throw new IOException("no url");
        }
        HttpGet get = new HttpGet(URI.create(part.url));
        if (part.downloaded > 0) {
            // The range starts at the bytes on disk. With 1048576 bytes already saved, the header
            // is "bytes=1048576-".
            get.addHeader("Range", "bytes=" + part.downloaded + "-");
        }
        mCurrentRequest = get;
        // This check comes after mCurrentRequest is published. A stop that ran just before could
        // not abort the request, but it did change the id.
        if (runId != mRunId) {
            return false;
        }
        HttpResponse response = mManager.getHttpClient().execute(get);
        HttpEntity entity = response.getEntity();
        int status = response.getStatusLine().getStatusCode();
        InputStream is = null;
        RandomAccessFile out = null;
        try {
            // A 416 reply counts as success only when the size is unknown or equals the bytes on
            // disk, for example 5000 of 5000. Any other 416 falls through to the "HTTP 416" error.
            if (status == 416 && part.downloaded > 0
                    && (part.length <= 0 || part.length == part.downloaded)) {
                // The file on disk is already whole.
                part.length = part.downloaded;
                return true;
            }
            if (status == HttpStatus.SC_OK) {
                // A 200 reply means the server ignored Range and sends the whole body, so the part
                // restarts at 0. setLength below then truncates the file.
                part.downloaded = 0;
                part.length = entity.getContentLength() > 0 ? entity.getContentLength() : 0;
            } else if (status == HttpStatus.SC_PARTIAL_CONTENT) {
                // The fallback is the offset plus the remaining body length. With 1000 bytes on
                // disk and a 4000-byte body, that gives 5000.
                part.length = parseTotalLength(response, part.downloaded + entity.getContentLength());
            } else {
                throw new IOException("HTTP " + status + " for " + part.url);
            }
            mNotifier.onReceiveFileLength(part.type, part.downloaded, getTotalDownloadedBytes(),
                    part.length, getTotalFileLength(), part.signature);

            File file = new File(part.destPath);
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            out = new RandomAccessFile(file, "rw");
            // Truncates anything past the offset, so stale bytes from an earlier attempt never
            // stay behind the new data.
            out.setLength(part.downloaded);
            out.seek(part.downloaded);
            is = entity.getContent();
            byte[] buffer = new byte[8192];
            long lastReport = System.currentTimeMillis();
            int read;
            while ((read = is.read(buffer)) != -1) {
                // Checked for every buffer, so a stop ends the loop at the next chunk even when
                // the abort did not make read throw.
                if (runId != mRunId) {
                    return false;
                }
                out.write(buffer, 0, read);
                part.downloaded += read;
                long now = System.currentTimeMillis();
                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    mNotifier.onProgressUpdate(part.type, part.downloaded, getTotalDownloadedBytes(),
                            part.length, getTotalFileLength(), part.signature);
                }
            }
            if (runId != mRunId) {
                return false;
            }
            // A body that stops short of a known length is an error. With an unknown length of 0,
            // whatever arrived is taken as the whole file.
            if (part.length > 0 && part.downloaded < part.length) {
                throw new IOException("connection closed at " + part.downloaded + " of " + part.length);
            }
            part.length = part.downloaded;
            return true;
        } catch (IOException e) {
            // An IOException caused by stop's abort is reported as a stop, not as an error.
            if (runId != mRunId) {
                return false;
            }
            throw e;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
            // Aborts the request whether it succeeded or failed, which frees the connection before
            // the next part begins.
            get.abort();
        }
    }

    /**
     * Total size from "Content-Range: bytes a-b/total", else the fallback.
     */
    private static long parseTotalLength(HttpResponse response, long fallback) {
        Header range = response.getFirstHeader("Content-Range");
        if (range != null) {
            String value = range.getValue();
            int slash = value.lastIndexOf('/');
            if (slash >= 0) {
                try {
                    return Long.parseLong(value.substring(slash + 1).trim());
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return fallback;
    }

    /**
     * Takes each part's downloaded bytes from its file, or deletes the files when not resuming.
     */
    private void readOffsets(boolean resume) {
        for (Part part : mParts) {
            File file = TextUtils.isEmpty(part.destPath) ? null : new File(part.destPath);
            if (file == null || !file.isFile()) {
                // A part whose file is missing, or that has no path, always starts from 0.
                part.downloaded = 0;
            } else if (resume) {
                part.downloaded = file.length();
            } else {
                file.delete();
                part.downloaded = 0;
            }
        }
    }

    /**
     * Pauses: the running request is aborted and the files stay for a later resume.
     */
    public void stop() {
        mStopped = true;
        // resume() can clear mStopped, but it never lowers the id, so a run begun before this call
        // still sees the mismatch.
        mRunId++;
        HttpGet get = mCurrentRequest;
        if (get != null) {
            // Unblocks the worker thread, which is stuck in execute or in a read.
            get.abort();
        }
    }

    /**
     * Stops for good; the caller removes the files and the record.
     */
    public void cancel() {
        // Does exactly what stop does. The files are left on disk.
        stop();
    }

    /**
     * Queues a stopped task again on the manager's workers.
     */
    public void resume(final boolean fromOffset) {
        // Cleared before queuing, so the queued runnable gets past the mStopped check in runTask.
        mStopped = false;
        try {
            mManager.getBlockingQueue().put(new Runnable() {
                @Override
                public void run() {
                    runTask(fromOffset);
                }
            });
        } catch (InterruptedException e) {
            // If the thread is interrupted while put is blocked, nothing is queued and the task
            // stays stopped.
            mStopped = true;
        }
    }

    public boolean isStopped() {
        return mStopped;
    }

    public DownloadStateChangeNotifier getNotifier() {
        return mNotifier;
    }

    public int getDownloadType() {
        // The getters report the part set by runTask, which is the first part before any run
        // starts.
        return mCurrentPart.type;
    }

    public long getFileDownloadedBytes() {
        return mCurrentPart.downloaded;
    }

    public long getFileLength() {
        return mCurrentPart.length;
    }

    public long getTotalDownloadedBytes() {
        long total = 0;
        for (Part part : mParts) {
            total += part.downloaded;
        }
        return total;
    }

    /**
     * The record's total, or the sum of the known part lengths when that is larger.
     */
    public long getTotalFileLength() {
        long sum = 0;
        for (Part part : mParts) {
            // Counts the bytes so far for parts of unknown length: an OBB with length 0 and 300
            // bytes downloaded adds 300.
            sum += Math.max(part.length, part.downloaded);
        }
        // When the record's total is larger than the sum of the parts, it wins, so the total never
        // shrinks below it.
        return Math.max(mRecord.getTotalFileLength(), sum);
    }
}
