/*
 * Starts game downloads, either for a game id passed in by start() or for one found once in a
 * bundled asset file or in a download folder on storage. onHandleIntent runs on the IntentService
 * worker thread and picks a route. With an id, download details come from a JSON extra, an NPK
 * lookup or a download-info lookup, then go to the application's bound DownloadService. Without an
 * id, it does the one-time asset and folder scan. Each attempt is reported through addStat as
 * success or as failure with a reason code. Registered AddWebTaskCallbacks are held as soft
 * references in a static list and notified on the main thread after each started task.
 */
package com.brivovia.gamecenter.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.model.NPK;
import com.brivovia.gamecenter.model.ObbRecord;
import com.brivovia.gamecenter.network.NetService;
import com.brivovia.gamecenter.pojo.DownloadRecord;
import com.brivovia.gamecenter.util.FileUtil;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckPendingDownloadTaskService extends IntentService {

    public static final String ACTION_CHECK_PENDING_DOWNLOAD = "com.brivovia.gamecenter.service.ACTION_CHECK_PENDING_DOWNLOAD";
    /**
     * The service is created by the framework on the main thread, so this Handler posts to the
     * main looper; onAddWebTaskUI relies on that to reach the UI.
     */
    private Handler mHandler = new Handler();
    /**
     * Set by ScanDir on the executor thread when a file triggers a download. It is read and reset
     * to 0 after a successful start, so the elapsed time is reported once. A value of 0 means no
     * timing.
     */
    private long fastDownloadStart;

    public CheckPendingDownloadTaskService() {
        super("CheckPendingDownloadTaskService");
    }

    /**
     * is9pk is attached only with a non-empty id; an empty id makes the handler run the one-time
     * pending-task scan instead.
     */
    public static void start(Context context, String gameId, boolean is9pk) {
        Intent intent = new Intent(context, CheckPendingDownloadTaskService.class);
        intent.setAction(ACTION_CHECK_PENDING_DOWNLOAD);
        if (!TextUtils.isEmpty(gameId)) {
            intent.putExtra("game_id", gameId);
            intent.putExtra("is9pk", is9pk);
        }
        context.startService(intent);
    }


    /**
     * gameInfo must not be null, since toString() is called on it unconditionally. Its presence
     * makes the handler skip the network lookups.
     */
    public static void start(Context context, String gameId, JSONObject gameInfo) {
        Intent intent = new Intent(context, CheckPendingDownloadTaskService.class);
        intent.setAction(ACTION_CHECK_PENDING_DOWNLOAD);
        if (!TextUtils.isEmpty(gameId)) {
            intent.putExtra("game_id", gameId);
            intent.putExtra("is9pk", false);
        }
        intent.putExtra("gameinfo", gameInfo.toString());
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CHECK_PENDING_DOWNLOAD.equals(action)) {
                // A null or empty id selects processPendingDownloadTask.
                String gameIdStr = intent.getStringExtra("game_id");
                if (!TextUtils.isEmpty(gameIdStr)) {
                    String gameInfoStr = intent.getStringExtra("gameinfo");
                    // Without the gameinfo extra, the download details must be fetched, and is9pk
                    // picks the NPK route or the plain download-info route.
                    if (TextUtils.isEmpty(gameInfoStr)) {
                        boolean is9pk = intent.getBooleanExtra("is9pk", false);
                        if (is9pk) {
                            processDownloadTask(gameIdStr, false, true);
                        } else {
                            processDownloadTask(gameIdStr, false, false);
                        }
                    } else {
                        // Malformed JSON is only logged: no download starts and no stat is
                        // recorded.
                        try {
                            JSONObject gameInfo = new JSONObject(gameInfoStr);
                            processDownloadTask(gameIdStr, gameInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    processPendingDownloadTask();
                }
            }
        }
    }


    private void processDownloadTask(String gameIdStr, JSONObject gameInfoJS) {
        processDownloadTask(gameIdStr, false, false, gameInfoJS, null);
    }

    private void processDownloadTask(String gameIdStr, boolean jumpToAM, boolean is9pk) {
        processDownloadTask(gameIdStr, jumpToAM, is9pk, null, null);
    }

    private void processDownloadTask(String gameIdStr, boolean jumpToAM, boolean is9pk, GameInfo gi) {
        processDownloadTask(gameIdStr, jumpToAM, is9pk, null, gi);
    }

    /**
     * Details are taken first from gameInfoJS, then from the NPK lookup if is9pk, otherwise from
     * the download-info lookup. gi is only a fallback for when the lookup returns nothing. Failure
     * stats use code 1 for no game data, 2 for no service, and 3 or 4 for an exception.
     */
    private void processDownloadTask(String gameIdStr, boolean jumpToAM, boolean is9pk, JSONObject gameInfoJS, GameInfo gi) {
        try {
            BrivoViaApplication.getInstance().addStat("fastd_call", "", gameIdStr, "");
            BrivoViaApplication application = BrivoViaApplication.getInstance();
            DownloadService service = null;
            // Polls for the bound service: it checks for i = 0..6 and sleeps 200ms after each of
            // the first six misses, so it gives up after 7 checks and about 1.2s.
            int i = 0;
            while (true) {
                service = application.getBoundDownloadService();
                if (service != null) {
                    break;
                }
                if (i > 5) {
                    BrivoViaApplication.getInstance().addStat("fastd_failed", BrivoViaApplication.getInstance().getNetworkState().getName(), gameIdStr, "2");
                    return;
                }
                Thread.sleep(200);
                i++;
            }

            // optString yields "" and optInt yields 0 for missing keys. gameIdStr must parse as an
            // int, or the NumberFormatException ends in the catch below.
            if (gameInfoJS != null) {
                String appName = gameInfoJS.optString("appName");
                String pkgName = gameInfoJS.optString("pkgName");
                String versionName = gameInfoJS.optString("versionName");
                int versionCode = gameInfoJS.optInt("versionCode");
                String apkurl = gameInfoJS.optString("appUrl");
                String imageurl = gameInfoJS.optString("appIconUrl");
                String sig = gameInfoJS.optString("sig");
                int gameid = Integer.parseInt(gameIdStr);
                service.startDownloadTask(appName, pkgName, versionName, versionCode, apkurl, imageurl, sig, gameid, 0, 0, null, false);
            } else if (is9pk) {
                NPK npk = NetService.getNPKGameInfo(getApplicationContext(), Integer.parseInt(gameIdStr));
                // Only a status of 200 counts as found. A valid dpk adds the obb list and the apk
                // and total sizes; otherwise sizes are 0 and there is no obb list.
                if (npk != null && npk.getStatus() == 200) {
                    if (npk.isDpkValid()) {
                        List<ObbRecord> obblist = Util.getObbListByNPK(npk);
                        application.getBoundDownloadService().startDownloadTask(npk.getName(), npk.getPackageName(),
                                npk.getVersionName(), npk.getVersionCode(), npk.getApkDownloadUrl(),
                                npk.getIconUrl(), npk.getSignature(), Integer.parseInt(gameIdStr),
                                npk.getApkFileSize(), npk.getTotalFileSize(),
                                obblist, false);
                    } else {
                        service.startDownloadTask(npk.getName(), npk.getPackageName(),
                                npk.getVersionName(), npk.getVersionCode(), npk.getApkDownloadUrl(),
                                npk.getIconUrl(), npk.getSignature(), Integer.parseInt(gameIdStr),
                                0, 0, null, false);
                    }
                } else {
                    // incase of there is no such game.
                    if (gi == null) {
                        BrivoViaApplication.getInstance().addStat("fastd_failed", BrivoViaApplication.getInstance().getNetworkState().getName(), gameIdStr, "1");
                        return;
                    } else {
                        // Only a local record is written here. Execution still falls through to
                        // the callbacks and the success stats below.
                        createTempDownloadTask(gi);
                    }
                }
            } else {
                JSONObject jobject = NetService.getDownloadInfo(gameIdStr);
                if (jobject == null) {
                    if (gi == null) {
                        BrivoViaApplication.getInstance().addStat("fastd_failed", BrivoViaApplication.getInstance().getNetworkState().getName(), gameIdStr, "1");
                        return;
                    } else {
                        createTempDownloadTask(gi);
                    }
                } else {
                    String appName = jobject.optString("appName");
                    String pkgName = jobject.optString("pkgName");
                    String versionName = jobject.optString("versionName");
                    int versionCode = jobject.optInt("versionCode");
                    String apkurl = jobject.optString("appUrl");
                    String imageurl = jobject.optString("appIconUrl");
                    String sig = jobject.optString("sig");
                    int gameid = Integer.parseInt(gameIdStr);
                    service.startDownloadTask(appName, pkgName, versionName, versionCode, apkurl, imageurl, sig, gameid, 0, 0, null, false);
                }
            }
            // jumpToAM is true only for asset- and folder-triggered tasks, which open the app
            // manager screen afterwards.
            if (jumpToAM) {
                Intent intent = Util.createAppManagerIntent(this, 0, 0, true);
                intent.putExtra("from_fastdownload", true);
                startActivity(intent);
            }
            onAddWebTaskUI();
            if (fastDownloadStart > 0) {
                long fastDownloadEnd = System.currentTimeMillis();
                long result = fastDownloadEnd - fastDownloadStart;
                BrivoViaApplication.getInstance().addStat("fastd_call_time", String.valueOf(result), "", "");
                fastDownloadStart = 0;
            }
            BrivoViaApplication.getInstance().addStat("fastd_success", "", gameIdStr, "");
            BrivoViaApplication.getInstance().addStat("btn_down", "fastdownload", gameIdStr, "");
        } catch (Exception e) {
            // Reports code "4_" with the exception text and the line of the first stack frame in
            // processDownloadTask, or -1 if none matches. Code "3_" is used when there is no stack
            // trace.
            StackTraceElement[] stElement = e.getStackTrace();
            if (stElement != null && stElement.length > 0) {
                StackTraceElement pos = null;
                for (int i = 0; i < stElement.length; i++) {
                    if (stElement[i].getClassName().equals("com.brivovia.gamecenter.service.CheckPendingDownloadTaskService")
                            && stElement[i].getMethodName().equals("processDownloadTask")) {
                        pos = stElement[i];
                        break;
                    }
                }
                int lineNum = -1;
                if (pos != null) {
                    lineNum = pos.getLineNumber();
                }
                BrivoViaApplication.getInstance().addStat("fastd_failed", BrivoViaApplication.getInstance().getNetworkState().getName(), gameIdStr, "4_[" + e.toString() + "]_" + lineNum);
            } else {
                BrivoViaApplication.getInstance().addStat("fastd_failed", BrivoViaApplication.getInstance().getNetworkState().getName(), gameIdStr, "3_[" + e.toString() + "]");
            }
            return;
        }
    }

    /**
     * Fallback data read from the asset file; hasdpk == 1 selects the 9pk route.
     */
    private class GameInfo {
        int gameId;
        String pkg;
        String appName;
        int hasdpk;
    }

    /**
     * Writes a download record straight to the DAO without the download service, filled from gi
     * with empty strings and -1 as the version code for the other fields.
     */
    private void createTempDownloadTask(GameInfo gi) {
        //先创建下载记录
        DownloadRecord downloadRecord = new DownloadRecord(gi.pkg, gi.appName, "",
                -1, "", "", "", "", "", 0, 0,
                2, gi.gameId, 0, 0, false);
        downloadRecord.setDownloadNpk(gi.hasdpk);
        LogUtils.i("create task " + gi.appName + " " + gi.gameId);

        BrivoViaApplication.getInstance().getBrivoViaDAO().addDownloadRecord(downloadRecord);
    }

    private void processPendingDownloadTask() {
        // 只处理一次，处理过后不再检查
        boolean jumpped = Prefs.getSharedPreferences().getBoolean("pre_key_max_category", false);
        if (!jumpped) {
            String[] files = null;
            InputStream is = null;
            try {
                // Only the first asset whose name starts with gameinfo_ is opened.
                files = getAssets().list("");
                if (files != null && files.length > 0) {
                    for (String f : files) {
                        if (f.startsWith("gameinfo_")) {
                            is = getAssets().open(f);
                            break;
                        }
                    }
                }
                if (is != null) {
                    String json = FileUtil.Stream2String(is);
                    JSONObject obj = new JSONObject(json);
                    int gameId = obj.optInt("gameid");
                    // The key is read exactly as spelled, pkgNmae; a file without it gives an
                    // empty package name.
                    String pkgName = obj.optString("pkgNmae");
                    String appName = obj.optString("appName");
                    int hasdpk = obj.optInt("hasdpk");
                    GameInfo gi = new GameInfo();
                    gi.gameId = gameId;
                    gi.pkg = pkgName;
                    gi.appName = appName;
                    gi.hasdpk = hasdpk;
                    processDownloadTask(String.valueOf(gameId), true, hasdpk == 1, gi);
                    // processDownloadTask catches its own exceptions, so the flag is set even when
                    // the download fails. A parse error instead lands in the catch and falls
                    // through to the folder scan.
                    Prefs.putObj("pre_key_max_category", true);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closes the asset stream on every path, including the early return above.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // assets中没有可用的游戏信息时扫描下载文件夹
            final String SDCARD = "UCDownloads";
            final String DOWNLOAD = "Download";
            final String FIREFOX = "Android/data/org.mozilla.firefox/files/Download";
            // The scan runs asynchronously, so the flag below is set as soon as the scan is
            // queued, not after it finishes.
            processPendingDownloadTaskInDir(new String[]{SDCARD, DOWNLOAD, FIREFOX});
            Prefs.putObj("pre_key_max_category", true);
        }
    }

    private void processPendingDownloadTaskInDir(final String[] dirs) {
        // 检查下载文件夹是否有新安装包，并开始下载
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                // Scans the public folders on primary storage in order and stops after the first
                // folder that yields a download. foundPath keeps the last folder scanned.
                boolean fileFound = false;
                String foundPath = "";
                for (String path : dirs) {
                    if (fileFound) {
                        break;
                    }
                    File fileDir = Environment.getExternalStoragePublicDirectory(path);
                    String filePath = fileDir.getAbsolutePath();
                    foundPath = filePath;
                    fileFound = ScanDir(filePath);
                }

                if (fileFound == false) {
                    // Other volumes are tried only when nothing matched on primary storage.
                    ScanOtherStorage(foundPath, dirs);
                }
            }

            public void ScanOtherStorage(String foundPath, String[] dirs) {
                StorageManager _storageManager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
                String _pathParamsName = "getVolumePaths";
                String _other[] = null;

                try {
                    // getVolumePaths is reached through reflection; any failure, including a null
                    // result, is swallowed and the scan just ends.
                    Method sm_mgrclz_getKeyMethod = StorageManager.class.getMethod(_pathParamsName);
                    sm_mgrclz_getKeyMethod.setAccessible(true);
                    Object _value = sm_mgrclz_getKeyMethod.invoke(_storageManager);
                    _other = (String[]) _value;

                    for (int i = 0; i < _other.length; i++) {
                        String path = _other[i];
                        // Skips the volume that contains foundPath, which is the one already
                        // scanned. An empty foundPath, which happens only when dirs is empty,
                        // skips every volume.
                        if (foundPath.equals("") || foundPath.startsWith(path)) {
                            continue;
                        }
                        for (String dir : dirs) {
                            String scanPath = path + "/" + dir;
                            boolean found = ScanDir(scanPath);
                            // The break leaves only the folder loop for this volume; later volumes
                            // are still scanned, so more than one download can start.
                            if (found) {
                                break;
                            }
                        }
                    }


                } catch (Exception e) {
                }

            }

            // Starts at most one download per folder. The file is deleted afterwards, so it is not
            // picked up again.
            public boolean ScanDir(String path) {
                boolean isFind = false;
                File dir = new File(path);
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    if (files != null) {
                        for (File f : files) {
                            String filename = f.getName();
                            // Accepted names are "BrivoVia_<id>_..." or
                            // "<prefix>_BrivoVia_<id>_...". For example,
                            // "abc_BrivoVia_123_9pk.apk" is cut to "BrivoVia_123_9pk.apk", giving
                            // id "123" and the 9pk path.
                            if (!filename.startsWith("BrivoVia_") && filename.indexOf("_BrivoVia_") < 0) {
                                continue;
                            }
                            // The result is greater than 0 only for the prefixed form, so names
                            // that already start with BrivoVia_ are left unchanged.
                            if (filename.indexOf("_BrivoVia_") > 0) {
                                filename = filename.substring(filename.indexOf("BrivoVia_"));
                            }
                            // Example: "BrivoVia_123_9pk.apk" splits into ["BrivoVia", "123",
                            // "9pk.apk"], so the id is "123".
                            String[] strList = filename.split("_");
                            if (strList.length < 2) {
                                continue;
                            }
                            String gameId = strList[1];
                            try {
                                // A non-numeric id deletes the file and returns at once, leaving
                                // the rest of this folder unscanned.
                                Integer.parseInt(gameId);
                            } catch (NumberFormatException e) {
                                f.delete();
                                return isFind;
                            }
                            isFind = true;
                            fastDownloadStart = System.currentTimeMillis();
                            // "9pk" anywhere in the trimmed name, extension included, selects the
                            // NPK route.
                            if (filename.contains("9pk")) {
                                processDownloadTask(gameId, true, true);
                            } else {
                                processDownloadTask(gameId, true, false);
                            }
                            // The file is deleted after processDownloadTask returns, whether or
                            // not the download started.
                            f.delete();
                            break;
                        }
                    }
                }
                return isFind;
            }
        });
    }

    /**
     * The list is static, so it is shared by every service instance. A cleared reference is
     * skipped when notifying but stays in the list.
     */
    private static List<SoftReference<AddWebTaskCallback>> mCallbackList = new ArrayList<SoftReference<AddWebTaskCallback>>();

    public interface AddWebTaskCallback {
        public void onAddWebTask();
    }

    /**
     * Matches by identity and returns the index, or -1 when the callback is absent.
     */
    private static int findDownloadStateChangeCallback(AddWebTaskCallback callback) {
        int i = 0;
        for (SoftReference<AddWebTaskCallback> c : mCallbackList) {
            if (c.get() == callback) {
                return i;
            }
            i++;
        }
        return -1;
    }

    /**
     * Registering the same callback twice adds it only once.
     */
    public static void registerDownloadStateChangeCallback(AddWebTaskCallback callback) {
        if (findDownloadStateChangeCallback(callback) == -1) {
            mCallbackList.add(new SoftReference<AddWebTaskCallback>(callback));
        }
    }

    public static void unRegisterDownloadStateChangeCallback(AddWebTaskCallback callback) {
        int pos = findDownloadStateChangeCallback(callback);
        if (pos != -1) {
            mCallbackList.remove(pos);
        }
    }

    /**
     * Posting to mHandler moves the callbacks from the worker thread onto the main thread.
     */
    private void onAddWebTaskUI() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (SoftReference<AddWebTaskCallback> callback : mCallbackList) {
                    AddWebTaskCallback c = callback.get();
                    if (c != null) {
                        c.onAddWebTask();
                    }
                }
            }
        });
    }
}
