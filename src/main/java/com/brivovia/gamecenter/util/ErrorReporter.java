package com.brivovia.gamecenter.util;

import android.content.Context;
import android.os.Build;

import com.brivovia.gamecenter.service.StatService;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Crash reporter: as the default uncaught-exception handler it writes each crash to a log file in
 * BusinessUtil.getCrashLogDir, then lets the previous handler end the process; the logs (and those
 * in the native crash folder) are posted to /crashlog.html at a later start.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler {

    private final Context mContext;
    private final Thread.UncaughtExceptionHandler mPrevious;

    public ErrorReporter(Context context) {
        mContext = context;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A reporter made again in the same process takes over from the earlier one.
        mPrevious = current instanceof ErrorReporter ? ((ErrorReporter) current).mPrevious : current;
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            StringWriter trace = new StringWriter();
            ex.printStackTrace(new PrintWriter(trace));
            long now = System.currentTimeMillis();
            String log = "time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(now))
                    + "\npackage: " + mContext.getPackageName()
                    + "\nversion: " + Util.getVersionName(mContext) + " (" + Util.getVersionCode(mContext) + ")"
                    + "\ndevice: " + Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE
                    + "\nthread: " + thread.getName()
                    + "\n\n" + trace;
            File file = new File(BusinessUtil.getCrashLogDir(mContext), "crash_" + now + ".log");
            FileUtil.writeTextToSdCard(log, file.getAbsolutePath());
        } catch (Throwable t) {
            // The crash itself is what matters; the log is best effort.
        }
        if (mPrevious != null) {
            mPrevious.uncaughtException(thread, ex);
        } else {
            ex.printStackTrace();
        }
    }

    /** Posts every waiting crash log, deleting each one the server accepts. Runs on a worker. */
    public void checkAndPostCrashLog() {
        postLogsIn(BusinessUtil.getCrashLogDir(mContext));
        postLogsIn(BusinessUtil.getJNICrashLogDir(mContext));
    }

    private void postLogsIn(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String log = FileUtil.readTextFile(file.getAbsolutePath());
            if (log == null || StatService.postText(mContext, "/crashlog.html",
                    "&file=" + Util.urlEncode(file.getName()), log)) {
                file.delete();
            }
        }
    }
}
