/*
 * Runs each request on the IntentService worker thread, one intent at a time. startCheck and
 * startDownload wrap their arguments in an intent with a private action, and onHandleIntent routes
 * that action to check or download. check asks the server for a newer version and broadcasts the
 * result through the application's message pump on the UI thread. The result echoes the caller's
 * check_model so listeners can tell which check it answers. download streams the APK into the
 * upgrade cache directory under a progress notification, then starts the installer or leaves a
 * failure notice.
 */
package com.brivovia.gamecenter.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.network.NetService;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.network.NetworkUtil;
import com.brivovia.gamecenter.util.BusinessUtil;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;

import java.io.File;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONObject;

/**
 * Checks the main API for a newer client (result as Message CHECK_UPGRADE_RESULT: code 1 failed,
 * 2 new version with a "data" Bundle, 3 up to date) and downloads and installs the new APK.
 */
public class CheckUpgradeService extends IntentService {

    private static final String ACTION_CHECK = "com.brivovia.gamecenter.service.CheckUpgradeService.CHECK";
    private static final String ACTION_DOWNLOAD = "com.brivovia.gamecenter.service.CheckUpgradeService.DOWNLOAD";

    public static final int CODE_FAILED = 1;
    public static final int CODE_NEW_VERSION = 2;
    public static final int CODE_LATEST = 3;

    public CheckUpgradeService() {
        // The name labels the worker thread that IntentService runs onHandleIntent on.
        super("CheckUpgradeService");
    }

    public static void startCheck(Context context, int checkModel) {
        Intent intent = new Intent(context, CheckUpgradeService.class);
        intent.setAction(ACTION_CHECK);
        intent.putExtra("check_model", checkModel);
        context.startService(intent);
    }

    public static void startDownload(Context context, String url, int gameId) {
        Intent intent = new Intent(context, CheckUpgradeService.class);
        intent.setAction(ACTION_DOWNLOAD);
        intent.putExtra("url", url);
        intent.putExtra("gameId", gameId);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent is skipped; intents with any other action match neither branch and do
        // nothing.
        if (intent == null) {
            return;
        }
        if (ACTION_CHECK.equals(intent.getAction())) {
            check(intent.getIntExtra("check_model", 0));
        } else if (ACTION_DOWNLOAD.equals(intent.getAction())) {
            download(intent.getStringExtra("url"), intent.getIntExtra("gameId", 0));
        }
    }

    private void check(int checkModel) {
        // Final so the UI-thread runnable below can post it after this method returns.
        final Bundle result = new Bundle();
        result.putInt("check_model", checkModel);
        // Without a connection no request is made and the result is reported as failed at once.
        if (NetworkUtil.getNetworkState(this) == NetworkState.UNAVAILABLE) {
            result.putInt("code", CODE_FAILED);
        } else {
            int myVersionCode = Util.getVersionCode(this);
            // The server answers "{}" (null here) when there is nothing newer.
            JSONObject json = NetService.checkNewVersion(Util.getVersionName(this),
                    BusinessUtil.getAppUUID(this), BusinessUtil.getChannelId(this),
                    String.valueOf(Build.VERSION.SDK_INT), myVersionCode, new HttpGet());
            // Only a strictly higher version code with a non-empty APK link counts as new. For
            // example, 41 installed and 41 offered gives CODE_LATEST, as does 42 with an empty
            // apk_url. Missing fields read as 0 or an empty string.
            if (json != null && json.optInt("versionCode") > myVersionCode
                    && !TextUtils.isEmpty(json.optString("apk_url"))) {
                Bundle data = new Bundle();
                data.putString("versionName", json.optString("versionName"));
                data.putInt("versionCode", json.optInt("versionCode"));
                data.putString("apk_url", json.optString("apk_url"));
                data.putString("desc", json.optString("desc"));
                data.putInt("gameId", json.optInt("gameId"));
                data.putBoolean("force", json.optBoolean("force"));
                result.putInt("code", CODE_NEW_VERSION);
                result.putBundle("data", data);
            } else {
                result.putInt("code", CODE_LATEST);
            }
        }
        // Message pump listeners are reached on the main thread, not on this worker.
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                BrivoViaApplication.getInstance().getMessagePump()
                        .broadcastMessage(Message.Type.CHECK_UPGRADE_RESULT, result);
            }
        });
    }

    private void download(String url, int gameId) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        final NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The id is the same for every download, so each download reuses and replaces one
        // notification.
        final int notificationId = ACTION_DOWNLOAD.hashCode();
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(getString(R.string.upgrade))
                .setContentText("0%")
                .setOngoing(true);
        nm.notify(notificationId, builder.build());

        // The file name depends only on gameId, so a later download for the same game overwrites
        // the earlier file.
        File dest = new File(BusinessUtil.getUpgradeCacheDir(this), "client_" + gameId + ".apk");
        boolean ok = NetService.downloadFile(url, dest, new NetService.OnProgressUpdateListener() {
            // Starts at -1 so the first callback always posts, even at 0%.
            private int lastPercent = -1;

            @Override
            public void onProgressUpdate(long downloaded, long fileLength) {
                // Computed in long arithmetic before the cast: 1,500,000 of 6,000,000 bytes gives
                // 25. An unknown length (0 or less) shows 0%. The notification is only redrawn
                // when the whole-number percent changes.
                int percent = fileLength > 0 ? (int) (100 * downloaded / fileLength) : 0;
                if (percent != lastPercent) {
                    lastPercent = percent;
                    builder.setContentText(percent + "%").setProgress(100, percent, false);
                    nm.notify(notificationId, builder.build());
                }
            }
        });
        // The ongoing progress notification is removed before either outcome is reported.
        nm.cancel(notificationId);
        if (ok) {
            BrivoViaApplication.getInstance().addStat("upgrade_download", "success", String.valueOf(gameId), "");
            Util.startInstall(this, dest.getAbsolutePath());
        } else {
            // A partial file is deleted so it cannot be taken for a complete APK later.
            dest.delete();
            BrivoViaApplication.getInstance().addStat("upgrade_download", "failed", String.valueOf(gameId), "");
            // The failure notice replaces the progress one under the same id. It is no longer
            // ongoing, so the user can dismiss it, and its progress bar is hidden.
            builder.setOngoing(false).setAutoCancel(true).setProgress(0, 0, false)
                    .setContentText(getString(R.string.download_noti_failed));
            nm.notify(notificationId, builder.build());
        }
    }
}
