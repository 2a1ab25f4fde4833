/*
 * Runs downloads of app packages and their extra data files in the background, keeping an
 * in-memory view of tasks and records alongside the database. On creation it opens the DAO, builds
 * the DownloadManager with a customized user agent, starts reacting to connectivity changes and
 * loads saved records into a map on a worker thread. Bound clients get the service through the
 * Binder and call start, pause, resume and cancel. Each started task gets an
 * ApkDownloadStateChangeNotifier that writes progress to the database, updates one status-bar
 * notification per package and broadcasts messages through the application's message pump. Both
 * maps share the key built by formatPkgName from package name and version code.
 */
package com.brivovia.gamecenter.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import com.brivovia.community.R;
import com.brivovia.gamecenter.AppManagerActivity;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.db.DBRecordFetcher;
import com.brivovia.gamecenter.db.BrivoViaDAO;
import com.brivovia.gamecenter.db.BrivoViaDBHelper;
import com.brivovia.gamecenter.download.DownloadManager;
import com.brivovia.gamecenter.download.DownloadStateChangeNotifier;
import com.brivovia.gamecenter.download.DownloadTask;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessagePump;
import com.brivovia.gamecenter.model.NPK;
import com.brivovia.gamecenter.model.ObbRecord;
import com.brivovia.gamecenter.network.NetService;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.network.NetworkUtil;
import com.brivovia.gamecenter.pojo.DownloadRecord;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 后台下载服务
 */
public class DownloadService extends Service {

    public static final String EVENT_BUS_ACTION_NAME = "com.brivovia.gamecenter.download.DownloadService.EventBus";

    public static final String EVENT_BUS_TYPE = "EVENT_BUS_TYPE";
    public static final String EVENT_BUS_PACKAGE_NAME = "EVENT_BUS_PACKAGE_NAME";
    public static final String EVENT_BUS_VERSION_CODE = "EVENT_BUS_VERSION_CODE";

    public static final String EVENT_NAME_ON_PREPARE = "ON_PREPARE";
    public static final String EVENT_NAME_ON_PAUSE = "ON_PAUSE";
    public static final String EVENT_NAME_ON_RESUME = "ON_RESUME";
    public static final String EVENT_NAME_ON_RECV_LENGTH = "ON_RECV_LENGTH";
    public static final String EVENT_NAME_ON_PROGRESS_UPDATE = "ON_PROGRESS_UPDATE";
    public static final String EVENT_NAME_ON_COMPLETE = "ON_COMPLETE";
    public static final String EVENT_NAME_ON_CANCEL = "ON_CANCEL";
    public static final String EVENT_NAME_ON_ERROR = "ON_ERROR";

    /**
     * Callback target for one download task, bound to one package and version. Each callback first
     * stores the counters for the APK or data file named by type, then refreshes the notification
     * and broadcasts a message.
     */
    private class ApkDownloadStateChangeNotifier implements DownloadStateChangeNotifier{

        private MessagePump messagePump = null;

        private   String pkgName;
        private   String appName;
        private   int notificationId;
        private   int versionCode;

        private NotificationCompat.Builder mNotificationBuilder;

        public ApkDownloadStateChangeNotifier(String pkgName,int verionCode,String name) {

            this.pkgName = pkgName;
            this.appName = name;
            // The id comes from the package name only, so every version of a package shares one
            // notification; pauseDownloadTask and cancelDownloadTask cancel it through this field.
            this.notificationId = pkgName.hashCode();
            versionCode = verionCode;

            // May be null; both sendDownloadMessage overloads then skip broadcasting.
            messagePump = BrivoViaApplication.getInstance().getMessagePump();

            // One builder is reused across callbacks, so icon and title are set once and each
            // later notify replaces the notification with the same id.
            mNotificationBuilder = new NotificationCompat.Builder(DownloadService.this);
            mNotificationBuilder.setSmallIcon(R.drawable.notification_icon);
            mNotificationBuilder.setContentTitle(name);

        }

        /**
         * Refreshes the shared builder and posts it. An empty ticker keeps whatever ticker was set
         * earlier. expandPosition is passed into the intent that opens the manager screen.
         */
        private void notifyNotification(String content,String ticher,boolean isAutoCancel,boolean ongoing,int expandPosition){
            mNotificationBuilder.setContentText(content);
            mNotificationBuilder.setOngoing(ongoing);
            if(!TextUtils.isEmpty(ticher))
                mNotificationBuilder.setTicker(ticher);
            mNotificationBuilder.setAutoCancel(isAutoCancel);
            mNotificationBuilder.setContentIntent(getPendingIntent(expandPosition));

            // Fetched here again if onCreate did not get as far as setting it.
            if(mNM == null)
                mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNM.notify(notificationId, mNotificationBuilder.build());
        }


        public void sendDownloadMessage(Message.Type type,String packageName, int versionCode){
            if(messagePump != null){
                Bundle data = new Bundle();
                data.putString("pkg", packageName);
                data.putInt("versioncode", versionCode);
                messagePump.broadcastMessage(type, data, 2);
            }
        }

        public void sendDownloadMessage(Message.Type type,String packageName, int versionCode,long downloadlength,long filelength){
            if(messagePump != null){
                Bundle data = new Bundle();
                data.putString("pkg", packageName);
                data.putInt("versioncode", versionCode);
                data.putLong("downloadlength", downloadlength);
                data.putLong("filelength", filelength);
                messagePump.broadcastMessage(type, data, 2);
            }
        }

        @Override
        public void onPrepare(int type,long fileDownloadedBytes, long totalDownloadedBytes,long fileLength,long totalFileLength) {
            // Starts at 0% and ongoing, so the notification stays until a later callback makes it
            // dismissable.
            notifyNotification("0%", appName, false,true,0);
            sendDownloadMessage(Message.Type.PACKAGE_DOWNLOAD_PREPARE,pkgName,versionCode,totalDownloadedBytes,totalFileLength);
        }

        @Override
        public void onResume(int type,long fileDownloadedBytes, long totalDownloadedBytes,long fileLength,long totalFileLength) {
            // Refreshes only while the service still tracks the task, so a task removed by
            // cancelDownloadTask stays silent.
            if (mDownloadTaskMap.containsKey(formatPkgName(pkgName, versionCode))) {

                String progress;

                // Guards the division, so an unknown total shows 0%. Example: 3,000 of 12,000
                // bytes gives 100*3000/12000 = 25%; multiplying first keeps integer division from
                // truncating to 0.
                if(totalFileLength == 0){
                    progress = "0%";
                }else{
                    progress = 100 * totalDownloadedBytes/totalFileLength + "%";
                }
                notifyNotification(progress, "", false,true,0);
                sendDownloadMessage(Message.Type.PACKAGE_DOWNLOAD_RESUME,pkgName,versionCode);
            }
        }

        @Override
        public void onReceiveFileLength(int type,long fileDownloadedBytes, long totalDownloadedBytes,long fileLength,long totalFileLength,String obbSignature) {

            // For the APK the record gets the new totals and file length, with -1 for the fields
            // this event does not carry. For a data file the length goes to that file's own
            // record, keyed by obbSignature, and the app record only gets state 1 again.
            if(type == DownloadTask.TYPE_APK){
                mDao.updateDownloadRecord(pkgName, versionCode, -1, totalDownloadedBytes, fileLength, totalFileLength, 1);
            }
            else{
                mDao.updateObbRecord(pkgName, obbSignature, -1, fileLength, 1);
                mDao.updateDownloadRecord(pkgName, versionCode, -1, -1, -1, -1, 1);
            }

            sendDownloadMessage(Message.Type.PACKAGE_DOWNLOAD_RECV_LENGTH,pkgName,versionCode,totalDownloadedBytes,totalFileLength);
        }

        @Override
        public void onProgressUpdate(int type,long fileDownloadedBytes, long totalDownloadedBytes,long fileLength,long totalFileLength,String obbSignature) {

            // Same split as above: APK counters go straight into the app record, while a data file
            // updates its own record plus the app record's running totals.
            if(type == DownloadTask.TYPE_APK){
                mDao.updateDownloadRecord(pkgName, versionCode, fileDownloadedBytes, totalDownloadedBytes, fileLength, totalFileLength, 1);
            }
            else{
                mDao.updateObbRecord(pkgName, obbSignature, fileDownloadedBytes, fileLength, 1);
                mDao.updateDownloadRecord(pkgName, versionCode, -1, totalDownloadedBytes, -1, totalFileLength, 1);
            }

            String content;
            // Shows a percentage of the whole package, else a raw byte count. Example: 2,500,000
            // of 10,000,000 total bytes shows 25%; with no file length, 2,500,000 bytes shows
            // 2500000B.
            if ( fileLength > 0) {
                content = 100 * totalDownloadedBytes/totalFileLength + "%";
            } else {
                content = totalDownloadedBytes + "B";
            }
            notifyNotification(content, "", false,true,0);
            sendDownloadMessage(Message.Type.PACKAGE_DOWNLOAD_PROGRESS_UPDATE,pkgName, versionCode,totalDownloadedBytes,totalFileLength);
        }

        @Override
        public void onComplete(int type,long fileDownloadedBytes, long totalDownloadedBytes,long fileLength,long totalFileLength,String obbSignature) {

            if(type == DownloadTask.TYPE_APK){
                // State 3 is stored first, so the record read back below already carries it.
                mDao.updateDownloadRecord(pkgName, versionCode, fileDownloadedBytes, totalDownloadedBytes, fileLength, totalFileLength, 3);

                DownloadRecord record = mDao.getDownloadRecordByPkgNameAndVersionCode(pkgName, versionCode);

                BrivoViaApplication.getInstance().addStat(Util.format("downsuccess`%d`%d`", record.gameId,totalDownloadedBytes));

                // When the finished package is this app itself, the installer is launched right
                // away from the stored destination path.
                if (TextUtils.equals(pkgName, getPackageName())) {

                    DownloadRecord downloadRecord = mDao.getDownloadRecordByPkgNameAndVersionCode(pkgName,
                            versionCode);
                    if (downloadRecord != null) {
                        Util.startInstall(DownloadService.this,
                                downloadRecord.appDestPath);
                    }
                }

                String ticher = appName + " "
                        + getResources().getString(R.string.download_noti_succeed);
                String content = getResources().getString(R.string.download_noti_succeed_install);

                // The notification becomes auto-cancelling and not ongoing so the user can dismiss
                // it, and a tap carries expand position 1 instead of 0.
                notifyNotification(content, ticher, true, false,1);
                sendDownloadMessage(Message.Type.PACKAGE_DOWNLOAD_COMPLETE,pkgName,versionCode);
            }
            else{//obb下载完成

                // Marks only this data file as done; the app record stays in state 1 because other
                // files of the package may still be running.
                mDao.updateObbRecord(pkgName, obbSignature, fileDownloadedBytes, fileLength, 3);
                mDao.updateDownloadRecord(pkgName, versionCode, -1, totalDownloadedBytes, -1, totalFileLength, 1);
                // The record is read before any removal below, so the stat can still use its game
                // id.
                DownloadRecord record = mDao.getDownloadRecordByPkgNameAndVersionCode(pkgName, versionCode);

                // The whole job counts as finished only when the combined byte count reaches the
                // combined size; then the record is removed and a broadcast carries a display
                // name. Example: 800 of 1,000 bytes leaves the record in place, while 1,000 of
                // 1,000 removes it.
                if(totalDownloadedBytes == totalFileLength){
                    mDao.removeDownloadRecord(pkgName,versionCode);
                    Intent intent = new Intent();
                    intent.putExtra("name",appName + "'s data ");
                    intent.setAction("only_download_obb_success");
                    BrivoViaApplication.getInstance().sendBroadcast(intent);
                }

                // Falls back to game id 0 when no record was found.
                if(record != null)
                    BrivoViaApplication.getInstance().addStat(Util.format("downsuccess`%d`%d`", record.gameId,totalDownloadedBytes));
                else
                    BrivoViaApplication.getInstance().addStat(Util.format("downsuccess`%d`%d`", 0,totalDownloadedBytes));


                String ticher = appName + " "
                        + getResources().getString(R.string.download_noti_succeed);
                String content = getResources().getString(R.string.download_noti_succeed);
                notifyNotification(content, ticher, true, false,1);
            }
        }

        @Override
        public void onError(int type,long fileDownloadedBytes, long totalDownloadedBytes,long fileLength,long totalFileLength,Exception e,String obbSignature) {

            // Errors are stored as state 4. For the APK the lengths are passed as -1; for a data
            // file both its own record and the app totals are updated.
            if(type == DownloadTask.TYPE_APK)
                mDao.updateDownloadRecord(pkgName, versionCode, fileDownloadedBytes, totalDownloadedBytes, -1, -1, 4);
            else{
                mDao.updateObbRecord(pkgName, obbSignature, fileDownloadedBytes, fileLength,4);
                mDao.updateDownloadRecord(pkgName, versionCode, -1, totalDownloadedBytes, -1, totalFileLength, 4);
            }

            DownloadRecord record = mDao.getDownloadRecordByPkgNameAndVersionCode(pkgName, versionCode);
            BrivoViaApplication.getInstance().addStat(Util.format("downloadfailed`%d`%d`", record.gameId,totalDownloadedBytes));

            String ticher = appName + " "
                    + getResources().getString(R.string.download_noti_failed);
            String content = getResources().getString(
                    R.string.download_noti_failed_retry);


            // The failure notification can be dismissed, and a tap carries expand position 1.
            notifyNotification(content, ticher, true, false,1);
            sendDownloadMessage(Message.Type.PACKAGE_DOWNLOAD_ERROR,pkgName, versionCode);
        }



    }

    /**
     * Calls updateNetworkState on every connectivity broadcast. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver mNetworkStateBroadcastReceiver = new NetworkStateBroadcastReceiver();
    private class NetworkStateBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            updateNetworkState();
        }

    }

    private BrivoViaDBHelper mDbHelper;
    private BrivoViaDAO mDao;
    private DownloadManager mDownloadManager;
    /**
     * Set in onCreate; the notifier fetches it again if it is still null.
     */
    private NotificationManager mNM;

    public static final int CONNECTION_LIMIT_WIFI = 5;
    public static final int CONNECTION_LIMIT_MOBILE = 1;

    /**
     * Live tasks keyed by formatPkgName. Entries stay in place after a pause, as stopped tasks,
     * and leave only on cancel. Concurrent maps are used because the loader in onCreate and the
     * network-change task write from worker threads while other callers read.
     */
    private Map<String, DownloadTask> mDownloadTaskMap = new ConcurrentHashMap<String, DownloadTask>();
    /**
     * Records known to the service, filled from the database at creation, by resumeDownloadTask
     * and by startDownloadTask.
     */
    private Map<String, DownloadRecord> mDownloadRecordMap = new ConcurrentHashMap<String, DownloadRecord>();

    /**
     * Builds the tap intent for notifications, opening the manager screen on tab 0 with
     * expandPosition as an extra. The request code comes from uptime, so each call normally yields
     * its own PendingIntent rather than one shared one.
     */
    private PendingIntent getPendingIntent(int expandPosition){
        Intent notificationIntent = new Intent(this, AppManagerActivity.class);
        notificationIntent.putExtra("tabx", 0);
        notificationIntent.putExtra("expand", expandPosition);

        // A new task is required when starting an activity from a service context; CLEAR_TASK
        // replaces any existing task of that activity.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return PendingIntent.getActivity(this, (int) SystemClock.uptimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    @Override
    public void onCreate() {

        try {
            // The DAO and DownloadManager must exist before updateNetworkState runs, since it uses
            // both.
            mDbHelper = BrivoViaDBHelper.getInstance(getApplicationContext());
            mDao = new BrivoViaDAO(mDbHelper);

            // The user agent is the app's own, followed by "; " and whatever Util appends.
            StringBuilder customizedUA = new StringBuilder(BrivoViaApplication.getInstance().getUserAgent()).append("; ");
            Util.getUserAgentExtra(DownloadService.this, customizedUA);
            mDownloadManager = new DownloadManager(this, customizedUA.toString(),15);
            updateNetworkState();

            // Registered only after the manager is built, so a connectivity broadcast never
            // reaches a null manager.
            registerReceiver(mNetworkStateBroadcastReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

            mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Saved records load off the main thread, so getDownloadRecord can return null for a
            // short while after creation.
            TaskExecutor.executeTask(new Runnable() {

                @Override
                public void run() {
                    mDao.loadDownloadRecordList(new DBRecordFetcher() {
                        @Override
                        public void fetch(Cursor cursor) {

                            // Column indexes must match the column order of the DAO's query;
                            // column 15 holds 1 for a data-only download.
                            String pkgName = cursor.getString(0);
                            String appName = cursor.getString(1);
                            String versionName = cursor.getString(2);
                            int versionCode = cursor.getInt(3);
                            String appUrl = cursor.getString(4);
                            String appDestPath = cursor.getString(5);
                            String appIconUrl = cursor.getString(6);
                            String appIconDestPath = cursor.getString(7);
                            String signature = cursor.getString(8);
                            long downloadedBytes = cursor.getLong(9);

                            long totalDownloadedBytes = cursor.getLong(10);

                            long fileLength = cursor.getLong(11);
                            long totalFileLength = cursor.getLong(12);
                            int downloadState = cursor.getInt(13);
                            int gameId = cursor.getInt(14);
                            int downloadObbOnly = cursor.getInt(15);


                            DownloadRecord record = new DownloadRecord(
                                    pkgName, appName, versionName, versionCode,
                                    appUrl, appDestPath, appIconUrl, appIconDestPath,
                                    signature, downloadedBytes, fileLength, downloadState,gameId,totalDownloadedBytes,totalFileLength,downloadObbOnly==1);

                            // Attaches the package's data-file records, and leaves the list unset
                            // when there are none.
                            List<ObbRecord> obblist = mDao.loadObbListByPkgname(pkgName);

                            if(obblist != null && obblist.size() > 0)
                                record.setObbRecordlist(obblist);

                            mDownloadRecordMap.put(formatPkgName(pkgName, versionCode), record);

                        }
                    });
                }
            });


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // The receiver is removed first, so no network change runs after the manager quits and the
        // database closes.
        unregisterReceiver(mNetworkStateBroadcastReceiver);
        mDownloadManager.quit();
        mDbHelper.close();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new in-process Binder; clients cast it and call getDownloadService to
        // make direct calls.
        return new Binder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed; the intent itself
        // is not read.
        return START_STICKY;

    }

    public class Binder extends android.os.Binder {

        public DownloadService getDownloadService() {
            return DownloadService.this;
        }
    }

    /**
     * Key for both maps. Example: package com.example.game with version 42 gives
     * com.example.game_42.
     */
    private String formatPkgName(String pkg, int versionCode) {
        return Util.format("%s_%d", pkg, versionCode);
    }

    public DownloadRecord getDownloadRecord(String pkg, int versionCode) {
        return mDownloadRecordMap.get(formatPkgName(pkg, versionCode));
    }

    /**
     * Reports every task in the map, including paused ones, as key mapped to progress and
     * fileLength. progress is the total across all files, while fileLength comes from
     * getFileLength. Example: {"com.example.game_42":{"progress":1048576,"fileLength":5242880}}. A
     * JSON error stops the loop and returns whatever was built so far.
     */
    public JSONObject getCurrentDownloadingTasksAsJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            Set<Entry<String, DownloadTask>> dtSet = mDownloadTaskMap.entrySet();
            for (Entry<String, DownloadTask> entry : dtSet) {
                JSONObject obj = new JSONObject();
                DownloadTask dt = entry.getValue();
                obj.put("progress", dt.getTotalDownloadedBytes());
                obj.put("fileLength", dt.getFileLength());

                jsonObject.put(entry.getKey(), obj);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public int getDownloadTaskState(String pkg, int versionCode) {
        int state = 0;  // 任务不存在

        DownloadTask dt = mDownloadTaskMap.get(formatPkgName(pkg, versionCode));
        if (dt != null) {
            if (dt.isStopped()) {       // 任务停止
                state = 2;
            } else {                    // 任务进行中
                state = 1;
            }
        }

        return state;
    }

    /**
     * Same broadcast as the notifier's, but without the null check on the message pump.
     */
    public void sendDownloadMessage(Message.Type type,String packageName, int versionCode){
        Bundle data = new Bundle();
        data.putString("pkg", packageName);
        data.putInt("versioncode", versionCode);
        BrivoViaApplication.getInstance().getMessagePump().broadcastMessage(type, data, 2);
    }

    /**
     * When a task already exists for the key, it is resumed if stopped and the cached record is
     * returned, which can be null if the map has no entry. Otherwise a record is created with its
     * destination path, persisted together with any data-file records, cached and started.
     */
    public DownloadRecord startDownloadTask(String appName,String pkg, String versionName,
                                            int versionCode, String appUrl, String iconUrl,
                                            String sig, int gameId, long fileLength,long totalFileLength,List<ObbRecord> obblist,boolean downloadObbOnly) {

        DownloadRecord record = null;
        if (resumeDownloadTaskIfExist(pkg, versionCode)) {
            record = mDownloadRecordMap.get(formatPkgName(pkg, versionCode));
        } else {
            String appDestPath = getFileForApp(pkg, versionCode);

            record = new DownloadRecord(pkg, appName, versionName, versionCode,
                    appUrl, appDestPath, iconUrl, "", sig, gameId,fileLength,0L,totalFileLength,downloadObbOnly);
            mDao.addDownloadRecord(record);

            if(obblist != null){

                record.setObbRecordlist(obblist);

                for (ObbRecord obbRecord : obblist) {
                    mDao.addObbRecord(obbRecord);
                }

                // A package that has both an APK and data files is flagged 1 in the database and
                // on the record; the network handler later reads this flag.
                if(!downloadObbOnly){
                    mDao.updateDownloadRecord(pkg, versionCode,1);
                    record.setDownloadNpk(1);
                }
            }

            mDownloadRecordMap.put(formatPkgName(pkg, versionCode), record);

            downloadApp(record);
        }

        return record;
    }

    /**
     * Starts the task and registers it under the key. If creating or starting it throws, the same
     * notifier's onError runs with all counts zero, so the record, stats and notification follow
     * the error path.
     */
    private void downloadApp(DownloadRecord record) {
        DownloadStateChangeNotifier notifier = null;
        try{
            notifier = new ApkDownloadStateChangeNotifier(record.pkgName,record.versionCode,record.appName);
            DownloadTask dt = mDownloadManager.startDownload(record,notifier);
            mDownloadTaskMap.put(formatPkgName(record.pkgName, record.versionCode), dt);
        }catch (Exception e){
            e.printStackTrace();
           if(notifier != null)
            notifier.onError(0,0,0,0,0, e,"");
        }

    }


    /**
     * Stops a running task and saves its counters with state 2; an already stopped task only has
     * its notification cleared. Without a task, only the stored state changes. The pause message
     * is broadcast in every case.
     */
    public void pauseDownloadTask(String pkg, int versionCode) {
        DownloadTask dt = mDownloadTaskMap.get(formatPkgName(pkg, versionCode));
        if (dt != null) {
            if (!dt.isStopped()) {
                dt.stop();

                // A zero counter is sent as -1, the value other calls pass for fields they leave
                // out. Example: a pause before any byte arrived writes -1 and -1.
                long fileDownloadedBytes = dt.getFileDownloadedBytes();
                if(fileDownloadedBytes == 0)
                    fileDownloadedBytes = -1;


                long totalDownloadedBytes = dt.getTotalDownloadedBytes();

                if(totalDownloadedBytes == 0)
                    totalDownloadedBytes = -1;

                mDao.updateDownloadRecord(pkg, versionCode, fileDownloadedBytes, totalDownloadedBytes,dt.getFileLength(),dt.getTotalFileLength(), 2);
            }

            // The cast relies on every task having been started by downloadApp with this notifier
            // type.
            mNM.cancel(((ApkDownloadStateChangeNotifier)dt.getNotifier()).notificationId);

        } else {
            mDao.updateDownloadRecord(pkg, versionCode, -1, -1, -1,-1, 2);
        }

        sendDownloadMessage(Message.Type.PACKAGE_DOWNLOAD_PAUSE,pkg, versionCode);
    }

    /**
     * With no task for the key, the record is taken from memory or, failing that, from the
     * database together with its data-file list. startDownloadTask then builds a fresh record from
     * its fields and starts a new task. Nothing happens when neither source has the record.
     */
    public void resumeDownloadTask(String pkg, int versionCode) {
        if (!resumeDownloadTaskIfExist(pkg, versionCode)) {
            DownloadRecord record = mDownloadRecordMap.get(formatPkgName(pkg, versionCode));

            if(record == null){
                record = mDao.getDownloadRecordByPkgNameAndVersionCode(
                        pkg, versionCode);
                if(record == null)
                    return;

                List<ObbRecord> obblist = mDao.loadObbListByPkgname(pkg);
                record.setObbRecordlist(obblist);
                mDownloadRecordMap.put(formatPkgName(pkg,versionCode),record);
            }

            startDownloadTask(record.appName, record.pkgName,
                    record.versionName, record.versionCode, record.appUrl,
                    record.appIconUrl, record.signature, record.gameId,
                    record.getFileLength(),record.getTotalFileLength()
                    ,record.getObbRecordlist(),record.isObbOnly());

        }
    }

    /**
     * Works whether or not a task or record exists. It stops the task, deletes the APK and data
     * files with their .cfg companions, removes the data-file and download rows, drops both map
     * entries and broadcasts the cancel.
     */
    public void cancelDownloadTask(String pkg, int versionCode) {
        DownloadTask dt = mDownloadTaskMap.get(formatPkgName(pkg, versionCode));
        if (dt != null) {
            dt.cancel();
            mNM.cancel(((ApkDownloadStateChangeNotifier)dt.getNotifier()).notificationId);
        }

        DownloadRecord record = mDownloadRecordMap
                .get(formatPkgName(pkg, versionCode));
        if (record != null) {
            deleteCachedFiles(record.appDestPath);

            List<ObbRecord> obbRecords = record.getObbRecordlist();

            if(obbRecords != null && obbRecords.size() > 0){
                for (ObbRecord obbRecord : obbRecords) {
                    mDao.removeObbRecord(obbRecord);
                    deleteDataCachedFiles(obbRecord.getObbDestPath());
                }
            }
        }
        mDao.removeDownloadRecord(pkg, versionCode);

        mDownloadTaskMap.remove(formatPkgName(pkg, versionCode));
        mDownloadRecordMap.remove(formatPkgName(pkg, versionCode));
        sendDownloadMessage(Message.Type.PACKAGE_DOWNLOAD_CANCEL,pkg, versionCode);
    }

    /**
     * Returns true whenever a task exists for the key, running or not. Only a stopped task is
     * resumed: the state is reset to 0, the resume is broadcast, the notifier's onResume runs, and
     * then resume(true) is called.
     */
    private boolean resumeDownloadTaskIfExist(String pkg, int versionCode) {
        boolean taskExist = true;
        DownloadTask dt = mDownloadTaskMap.get(formatPkgName(pkg, versionCode));
        if (dt == null) {
            taskExist = false;
        } else if (dt.isStopped()) {

            mDao.updateDownloadRecord(pkg, versionCode, -1, -1,-1,-1, 0);
            sendDownloadMessage(Message.Type.PACKAGE_DOWNLOAD_RESUME,pkg, versionCode);
            dt.getNotifier().onResume(dt.getDownloadType(),dt.getFileDownloadedBytes(), dt.getTotalDownloadedBytes(), dt.getFileLength(), dt.getTotalFileLength());
            dt.resume(true);

        }
        return taskExist;
    }

    /**
     * 获取应用软件存储路径的完整值
     */
    private String getFileForApp(String pkg, int versionCode) {
        // Example: package com.example.game at version 42 maps to the APK cache dir followed by
        // /com.example.game.42.apk.
        String apksDir = Util.getApksCacheDir(this).toString();

        return Util
                .getThreadSafeStringBuilder().append(apksDir).append('/')
                .append(pkg).append('.').append(versionCode).append(".apk")
                .toString();
    }


    /**
     * Proxy use is switched on only for 2G WAP. Later steps pause flagged downloads when offline
     * and resume them on WiFi, or on mobile when the WiFi-only preference is off. Off WiFi, stored
     * state-1 records are marked paused. While any network is up, some paused records are
     * requested again in the background.
     */
    private void updateNetworkState() {
        NetworkState mNetworkState = NetworkUtil.getNetworkState(this);
        mDownloadManager .setUseProxy(mNetworkState == NetworkState.NET_2G_WAP);

        if(mNetworkState == NetworkState.UNAVAILABLE){//没网络
            // With no network, each record returned for (1,1) gets its flag set to 2, both in the
            // database and on the object, and is paused. Flag 2 is the value the later lookups
            // with (2,2) pass.
            List<DownloadRecord> npkDownloadignRecords = mDao.loadNPKDownloadRecordList(1,1);
            if(npkDownloadignRecords != null && npkDownloadignRecords.size() > 0){
                for (DownloadRecord record : npkDownloadignRecords) {
                    mDao.updateDownloadRecord(record.pkgName, record.versionCode, 2);
                    record.setDownloadNpk(2);
                    pauseDownloadTask(record.pkgName,record.versionCode);
                }
            }
        }

        if(mNetworkState == NetworkState.WIFI){//WiFi网络

            List<DownloadRecord> npkStopRecords = mDao.loadNPKDownloadRecordList(2,2);

            if(npkStopRecords != null && npkStopRecords.size() > 0){

                for (DownloadRecord record : npkStopRecords) {
                    // One toast is shown for each resumed record.
                    Toast.makeText(this, getResources().getString(R.string.download_noti_reconnected), Toast.LENGTH_LONG).show();
                    resumeDownloadTask(record.pkgName, record.versionCode);
                    // After resuming, the flag returns to 1.
                    mDao.updateDownloadRecord(record.pkgName, record.versionCode, 1);
                    BrivoViaApplication.getInstance().addStat("00_9pk_downloadcontinue`wifi`"+ record.gameId + "`");
                }
            }


            // Records from the single-argument lookup with 3 are resumed on WiFi, and their flag
            // is written again as 3.
            List<DownloadRecord> clickOnlyWifiRecords =  mDao.loadNPKDownloadRecordList(3);
            if(clickOnlyWifiRecords != null && clickOnlyWifiRecords.size() > 0){

                for (DownloadRecord record : clickOnlyWifiRecords) {
                    resumeDownloadTask(record.pkgName, record.versionCode);
                    mDao.updateDownloadRecord(record.pkgName, record.versionCode, 3);
                }
            }
        }

        // Mobile networks resume the flag-2 records too, unless the WiFi-only preference is true;
        // it defaults to false.
        if ((mNetworkState == NetworkState.NET_2G
                || mNetworkState == NetworkState.NET_2G_WAP || mNetworkState == NetworkState.NET_3G)
                && !Prefs.getSharedPreferences().getBoolean("pref_key_npk_download_wifi", false)){

            List<DownloadRecord> npkStopRecords = mDao.loadNPKDownloadRecordList(2,2);

            if(npkStopRecords != null && npkStopRecords.size() > 0){

                for (DownloadRecord record : npkStopRecords) {
                    Toast.makeText(this, getResources().getString(R.string.download_noti_reconnected), Toast.LENGTH_LONG).show();
                    resumeDownloadTask(record.pkgName, record.versionCode);
                    mDao.updateDownloadRecord(record.pkgName, record.versionCode, 1);
                    // Both 2G kinds share the 2g stat tag; any other state adds no stat.
                    switch(mNetworkState){
                        case NET_2G:
                        case NET_2G_WAP:

                            BrivoViaApplication.getInstance().addStat("00_9pk_downloadcontinue`2g`"+ record.gameId + "`");
                            break;

                        case NET_3G:

                            BrivoViaApplication.getInstance().addStat("00_9pk_downloadcontinue`3g`"+ record.gameId + "`");
                            break;

                    }

                }
            }
        }

        // True for every state except WIFI, since UNAVAILABLE is also not WIFI. Each stored
        // state-1 record is rewritten as state 2 with its stored counters and a pause message is
        // broadcast; only the stored state changes here.
        if(mNetworkState == NetworkState.UNAVAILABLE || mNetworkState != NetworkState.WIFI){
            List<DownloadRecord> recordList = mDao.loadDownloadRecordListByState(1);

            if(recordList != null && recordList.size() > 0){
                for (DownloadRecord downloadRecord : recordList) {

                    mDao.updateDownloadRecord(downloadRecord.pkgName,downloadRecord.versionCode,downloadRecord.getDownloadedBytes(),downloadRecord.getTotalDownloadedBytes(),downloadRecord.getFileLength(),downloadRecord.getTotalFileLength(),2);
                    sendDownloadMessage(Message.Type.PACKAGE_DOWNLOAD_PAUSE,downloadRecord.pkgName, downloadRecord.versionCode);
                }
            }
        }

        if (mNetworkState != NetworkState.UNAVAILABLE) {
            // Runs on a worker thread because it makes network calls. Of the state-2 records, only
            // those stored with version code -1 are cancelled and then requested again from the
            // server by game id.
            TaskExecutor.executeTask(new Runnable() {
                public void run() {

                    final List<DownloadRecord> downloadList = mDao.loadDownloadRecordListByState(2);
                    if (downloadList != null && downloadList.size() > 0) {
                        for (DownloadRecord downloadRecord : downloadList) {

                            if(downloadRecord.versionCode == -1){
                                cancelDownloadTask(downloadRecord.pkgName, downloadRecord.versionCode);

                                int gameid = downloadRecord.gameId;
                                // Without a game id the record cannot be requested again, so it
                                // is skipped and the remaining state-2 records are still handled.
                                if(gameid <= 0)
                                    continue;


                                // Flag 1 is set by startDownloadTask for packages started with
                                // data files, so the fuller game info is fetched; it is used only
                                // when the status is 200.
                                if(downloadRecord.getDownloadNpk() == 1){//重新请求NPK包

                                    NPK npk = NetService.getNPKGameInfo(
                                            getApplicationContext(), gameid);

                                    if (npk != null
                                            && npk.getStatus() == 200) {
                                        // A valid data part restarts the download with the
                                        // data-file list and sizes; otherwise only the APK is
                                        // restarted, with sizes 0 and no list.
                                        if (npk.isDpkValid()){//dpk 正常下载

                                            List<ObbRecord> obblist = Util.getObbListByNPK(npk);

                                            startDownloadTask(npk.getName(), npk.getPackageName(),npk.getVersionName(), npk.getVersionCode(), npk.getApkDownloadUrl(), npk.getIconUrl(), npk.getSignature(),gameid,npk.getApkFileSize(),npk .getTotalFileSize(),obblist,false);
                                        }
                                        else{//dpk 不正常
                                            startDownloadTask(npk.getName(), npk.getPackageName(),npk.getVersionName(), npk.getVersionCode(), npk.getApkDownloadUrl(), npk.getIconUrl(), npk.getSignature(),gameid,0,0,null,false);
                                        }

                                    }
                                }
                                else{//重新请求APK

                                    // Otherwise only the download info is fetched. Missing JSON
                                    // fields become empty strings or 0 through optString and
                                    // optInt, and sizes start at 0.
                                    JSONObject json = NetService.getDownloadInfo(String
                                            .valueOf(gameid));

                                    if (json != null) {

                                        String appName = json.optString("appName");
                                        String pkg = json.optString("pkgName");
                                        String versionName = json
                                                .optString("versionName");
                                        int versionCode = json.optInt("versionCode");
                                        String appUrl = json.optString("appUrl");
                                        String iconUrl = json
                                                .optString("appIconUrl");
                                        String sig = json.optString("sig");

                                        startDownloadTask(appName, pkg, versionName, versionCode, appUrl, iconUrl,sig, gameid,0,0,null,false);
                                    }

                                }

                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * 删除缓存文件（apk缓存）
     */
    private void deleteCachedFiles(String appDestFile) {
        // Removes the APK and its sibling .cfg file. An empty path does nothing, only regular
        // files are deleted, and the delete results are ignored.
        if (!TextUtils.isEmpty(appDestFile)) {
            File f = new File(appDestFile);
            if (f.exists() && f.isFile())
                f.delete();
            File f1 = new File(appDestFile + ".cfg"); // 配置文件
            if (f1.exists() && f1.isFile())
                f1.delete();
        }
    }

    /**
     * 删除缓存文件 （obb数据缓存）
     */
    private void deleteDataCachedFiles(String appDestFile) {
        // Same steps for a data-file path: the file and its .cfg sibling, skipping empty paths and
        // anything that is not a regular file.
        if (!TextUtils.isEmpty(appDestFile)) {
            File f = new File(appDestFile);
            if (f.exists() && f.isFile())
                f.delete();
            File f1 = new File(appDestFile + ".cfg"); // 配置文件
            if (f1.exists() && f1.isFile())
                f1.delete();
        }
    }


}
