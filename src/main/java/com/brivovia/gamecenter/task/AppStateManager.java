/*
 * Tracks download and install status for each package as bit flags in one shared map, and pushes
 * every change to registered listeners. Updates arrive from four sources: download and package
 * messages from the application's message pump, an SD card availability broadcast, a background
 * startup load, and a network query for upgradable apps. The startup load reads the database and
 * installed packages. Every change goes through publishState, which posts to the handler and
 * notifies listeners registered for that package and those registered under "all". Packages asked
 * about before the startup load finishes are queued and given empty states once it ends.
 */
package com.brivovia.gamecenter.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;

import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.db.DBRecordFetcher;
import com.brivovia.gamecenter.db.BrivoViaDAO;
import com.brivovia.gamecenter.manager.PackageManagement;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.network.NetService;
import com.brivovia.gamecenter.pojo.DownloadRecord;
import com.brivovia.gamecenter.util.BusinessUtil;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * App状态管理器
 *
 */
public class AppStateManager {

    /**
     * Lock used only by init, so that concurrent first calls create a single instance.
     */
    private static final Object syncObject = new Object();
    private static AppStateManager sInstance = null;
    private Context mContext;
    /**
     * Keys are package names plus the special key "all", whose listeners hear about every package.
     * Listeners are held through SoftReference, so a listener the garbage collector clears is
     * skipped when publishing but its entry stays in the list.
     */
    private Map<String, ArrayList<SoftReference<OnAppStateChangeCallback>>> mCallbacks = new HashMap<String, ArrayList<SoftReference<OnAppStateChangeCallback>>>();
    /**
     * Packages requested through getAppState or registerOnAppStateChangeCallback while the startup
     * load is still running; loadAllApps drains this queue and creates empty states for any
     * package it did not already fill.
     */
    private ConcurrentLinkedQueue<String> mPendingPkgs = new ConcurrentLinkedQueue<String>();
    /**
     * Each AppState here is a single mutable object that is updated in place and handed to
     * listeners directly, so a listener holding it sees later changes too.
     */
    private ConcurrentHashMap<String, AppState> mStates = new ConcurrentHashMap<String, AppState>();
    /**
     * Becomes true near the end of loadAllApps; until then, unknown packages are queued rather
     * than given an empty state immediately.
     */
    private AtomicBoolean mHasInitFinished = new AtomicBoolean(false);
    /**
     * app状态改变回调函数
     */
    private MessageCallback mMessageCallback = new MessageCallback() {

        // Called when a download learns its file size: it starts counting from zero by setting
        // downloadedBytes to 0 and totalBytes to the new size.
        public void onReceiveFileLength(String pkg, int versionCode, long fileSize) {
            AppState state = mStates.get(pkg);
            if (state == null) {
                state = new AppState(pkg, 0);
            }
            state.versionCode = versionCode;
            // Like the other download handlers below, this sets one status bit and clears the
            // other seven, so exactly one status remains. For example, INSTALLED|UPGRADABLE (1|64
            // = 65) becomes DOWNLOADING (2).
            state.flags |= AppState.APP_STATE_DOWNLOADING;
            state.flags &= ~AppState.APP_STATE_PAUSED;
            state.flags &= ~AppState.APP_STATE_COMPLETED;
            state.flags &= ~AppState.APP_STATE_CANCELLED;
            state.flags &= ~AppState.APP_STATE_ERROR;
            state.flags &= ~AppState.APP_STATE_INSTALLED;
            state.flags &= ~AppState.APP_STATE_PREPARE;
            state.flags &= ~AppState.APP_STATE_UPGRADABLE;
            state.downloadedBytes = 0;
            state.totalBytes = fileSize;
            mStates.put(pkg, state);
            publishState(pkg, state);
        }

        // Same flag change as onReceiveFileLength, but it stores the reported position instead of
        // resetting it, so listeners can compute progress as downloadedBytes / totalBytes.
        public void onProgressUpdate(String pkg, int versionCode, long position, long fileSize) {
            AppState state = mStates.get(pkg);
            if (state == null) {
                state = new AppState(pkg, 0);
            }
            state.versionCode = versionCode;
            state.flags |= AppState.APP_STATE_DOWNLOADING;
            state.flags &= ~AppState.APP_STATE_PAUSED;
            state.flags &= ~AppState.APP_STATE_COMPLETED;
            state.flags &= ~AppState.APP_STATE_CANCELLED;
            state.flags &= ~AppState.APP_STATE_ERROR;
            state.flags &= ~AppState.APP_STATE_INSTALLED;
            state.flags &= ~AppState.APP_STATE_PREPARE;
            state.flags &= ~AppState.APP_STATE_UPGRADABLE;
            state.downloadedBytes = position;
            state.totalBytes = fileSize;
            mStates.put(pkg, state);
            publishState(pkg, state);
        }

        // Only the flags and versionCode change here; downloadedBytes and totalBytes keep their
        // last values, so a paused entry still shows how far it got.
        public void onPause(String pkg, int versionCode) {
            AppState state = mStates.get(pkg);
            if (state == null) {
                state = new AppState(pkg, 0);
            }
            state.versionCode = versionCode;
            state.flags |= AppState.APP_STATE_PAUSED;
            state.flags &= ~AppState.APP_STATE_DOWNLOADING;
            state.flags &= ~AppState.APP_STATE_COMPLETED;
            state.flags &= ~AppState.APP_STATE_CANCELLED;
            state.flags &= ~AppState.APP_STATE_ERROR;
            state.flags &= ~AppState.APP_STATE_INSTALLED;
            state.flags &= ~AppState.APP_STATE_PREPARE;
            state.flags &= ~AppState.APP_STATE_UPGRADABLE;

            mStates.put(pkg, state);
            publishState(pkg, state);
        }

        // Returns the entry to DOWNLOADING without touching the byte counts; the next progress
        // update refreshes them.
        public void onResume(String pkg, int versionCode) {
            AppState state = mStates.get(pkg);
            if (state == null) {
                state = new AppState(pkg, 0);
            }
            state.versionCode = versionCode;
            state.flags |= AppState.APP_STATE_DOWNLOADING;
            state.flags &= ~AppState.APP_STATE_PAUSED;
            state.flags &= ~AppState.APP_STATE_COMPLETED;
            state.flags &= ~AppState.APP_STATE_CANCELLED;
            state.flags &= ~AppState.APP_STATE_ERROR;
            state.flags &= ~AppState.APP_STATE_INSTALLED;
            state.flags &= ~AppState.APP_STATE_PREPARE;
            state.flags &= ~AppState.APP_STATE_UPGRADABLE;
            mStates.put(pkg, state);
            publishState(pkg, state);
        }

        // Cancel, complete and error each leave the byte counts unchanged and keep only their own
        // status bit.
        public void onCancel(String pkg, int versionCode) {
            AppState state = mStates.get(pkg);
            if (state == null) {
                state = new AppState(pkg, 0);
            }
            state.versionCode = versionCode;
            state.flags |= AppState.APP_STATE_CANCELLED;
            state.flags &= ~AppState.APP_STATE_PAUSED;
            state.flags &= ~AppState.APP_STATE_COMPLETED;
            state.flags &= ~AppState.APP_STATE_DOWNLOADING;
            state.flags &= ~AppState.APP_STATE_ERROR;
            state.flags &= ~AppState.APP_STATE_INSTALLED;
            state.flags &= ~AppState.APP_STATE_PREPARE;
            state.flags &= ~AppState.APP_STATE_UPGRADABLE;
            mStates.put(pkg, state);
            publishState(pkg, state);
        }

        public void onComplete(String pkg, int versionCode) {
            AppState state = mStates.get(pkg);
            if (state == null) {
                state = new AppState(pkg, 0);
            }
            state.versionCode = versionCode;
            state.flags |= AppState.APP_STATE_COMPLETED;
            state.flags &= ~AppState.APP_STATE_PAUSED;
            state.flags &= ~AppState.APP_STATE_CANCELLED;
            state.flags &= ~AppState.APP_STATE_DOWNLOADING;
            state.flags &= ~AppState.APP_STATE_ERROR;
            state.flags &= ~AppState.APP_STATE_INSTALLED;
            state.flags &= ~AppState.APP_STATE_PREPARE;
            state.flags &= ~AppState.APP_STATE_UPGRADABLE;
            mStates.put(pkg, state);
            publishState(pkg, state);
        }

        public void onError(String pkg, int versionCode) {
            AppState state = mStates.get(pkg);
            if (state == null) {
                state = new AppState(pkg, 0);
            }
            state.versionCode = versionCode;
            state.flags |= AppState.APP_STATE_ERROR;
            state.flags &= ~AppState.APP_STATE_PAUSED;
            state.flags &= ~AppState.APP_STATE_CANCELLED;
            state.flags &= ~AppState.APP_STATE_DOWNLOADING;
            state.flags &= ~AppState.APP_STATE_COMPLETED;
            state.flags &= ~AppState.APP_STATE_INSTALLED;
            state.flags &= ~AppState.APP_STATE_PREPARE;
            state.flags &= ~AppState.APP_STATE_UPGRADABLE;
            mStates.put(pkg, state);
            publishState(pkg, state);
        }

        // A prepare message carries position and size, so unlike pause or resume it also refreshes
        // both byte counts.
        public void onPrepare(String pkg, int versionCode, long position, long fileSize) {
            AppState state = mStates.get(pkg);
            if (state == null) {
                state = new AppState(pkg, 0);
            }
            state.versionCode = versionCode;
            state.flags |= AppState.APP_STATE_PREPARE;
            state.flags &= ~AppState.APP_STATE_PAUSED;
            state.flags &= ~AppState.APP_STATE_DOWNLOADING;
            state.flags &= ~AppState.APP_STATE_COMPLETED;
            state.flags &= ~AppState.APP_STATE_CANCELLED;
            state.flags &= ~AppState.APP_STATE_ERROR;
            state.flags &= ~AppState.APP_STATE_INSTALLED;
            state.flags &= ~AppState.APP_STATE_UPGRADABLE;
            state.downloadedBytes = position;
            state.totalBytes = fileSize;
            mStates.put(pkg, state);
            publishState(pkg, state);
        }

        // The version code comes from the installed package on the device rather than from the
        // message, so the state reflects what is actually installed.
        private void onPkgInstalled(String pkg) {
            AppState state = mStates.get(pkg);
            if (state == null) {
                state = new AppState(pkg, 0);
            }
            state.versionCode = Util.getVersionCode(mContext, pkg);
            state.flags |= AppState.APP_STATE_INSTALLED;
            state.flags &= ~AppState.APP_STATE_PAUSED;
            state.flags &= ~AppState.APP_STATE_DOWNLOADING;
            state.flags &= ~AppState.APP_STATE_COMPLETED;
            state.flags &= ~AppState.APP_STATE_CANCELLED;
            state.flags &= ~AppState.APP_STATE_ERROR;
            state.flags &= ~AppState.APP_STATE_PREPARE;
            state.flags &= ~AppState.APP_STATE_UPGRADABLE;
            mStates.put(pkg, state);
            publishState(pkg, state);
        }

        // Unlike the other handlers, this clears only INSTALLED and keeps the other bits. It then
        // adds COMPLETED if a download record still exists for the known version. Example: 65
        // (INSTALLED|UPGRADABLE) becomes 64, then 72 if a record is found.
        private void onPkgUninstalled(String pkg) {
            AppState state = mStates.get(pkg);
            if (state == null) {
                state = new AppState(pkg, 0);
            }
            state.flags &= ~AppState.APP_STATE_INSTALLED;
            BrivoViaApplication game = BrivoViaApplication.getInstance();
            BrivoViaDAO dao = game.getBrivoViaDAO();
            // The lookup uses the versionCode already held in the state, normally the installed
            // version set by onPkgInstalled or loadAllApps. A record for a different version is
            // not found.
            DownloadRecord record = dao.getDownloadRecordByPkgNameAndVersionCode(pkg, state.versionCode);
            if (record != null) {
                state.flags |= AppState.APP_STATE_COMPLETED;
            }
            mStates.put(pkg, state);
            publishState(pkg, state);
        }

        // The payload is expected to be a Bundle. Any key it lacks keeps its default: the versions
        // and sizes stay 0, and the package stays the empty string.
        public void onReceiveMessage(Message msg) {
            Bundle data = (Bundle) msg.data;
            String pkg = "";
            int versionCode = 0;
            long fileSize = 0;
            long position = 0;
            if (data.containsKey("pkg")) {
                pkg = data.getString("pkg");
            }
            if (data.containsKey("versioncode")) {
                versionCode = data.getInt("versioncode");
            }
            if (data.containsKey("filelength")) {
                fileSize = data.getLong("filelength");
            }
            if (data.containsKey("downloadlength")) {
                position = data.getLong("downloadlength");
            }
            // Only the ten types passed to registMessage are handled; any other type leaves the
            // state untouched.
            switch (msg.type) {
                case PACKAGE_INSTALLED:
                    onPkgInstalled(pkg);
                    break;
                case PACKAGE_UNINSTALLED:
                    onPkgUninstalled(pkg);
                    break;
                case PACKAGE_DOWNLOAD_CANCEL:
                    onCancel(pkg, versionCode);
                    break;
                case PACKAGE_DOWNLOAD_COMPLETE:
                    onComplete(pkg, versionCode);
                    break;
                case PACKAGE_DOWNLOAD_ERROR:
                    onError(pkg, versionCode);
                    break;
                case PACKAGE_DOWNLOAD_PAUSE:
                    onPause(pkg, versionCode);
                    break;
                case PACKAGE_DOWNLOAD_PREPARE:
                    onPrepare(pkg, versionCode, position, fileSize);
                    break;
                case PACKAGE_DOWNLOAD_RESUME:
                    onResume(pkg, versionCode);
                    break;
                case PACKAGE_DOWNLOAD_PROGRESS_UPDATE:
                    onProgressUpdate(pkg, versionCode, position, fileSize);
                    break;
                case PACKAGE_DOWNLOAD_RECV_LENGTH:
                    onReceiveFileLength(pkg, versionCode, fileSize);
                    break;
            }
        }
    };
    /**
     * 用于处理sd卡加载状态改变Receiver
     */
    private BroadcastReceiver mSDCardStateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast fires on the receiver's thread, so the package scan is moved to the
            // task executor to keep it off that thread.
            TaskExecutor.executeTask(new Runnable() {

                public void run() {
                    // On SD card changes, only the installed flags are rebuilt: the database
                    // records and the network upgrade query are skipped.
                    loadAllApps(false, false);
                }
            });

        }
    };
    /**
     * handler
     */
    private Handler mHandler = new Handler();

    /**
     * Builds the singleton. The Handler field is created during construction, so it uses the
     * Looper of the thread that runs this constructor, and published states are delivered on that
     * thread.
     */
    private AppStateManager(Context context) {
        // The application context is kept, so the singleton does not hold on to whatever component
        // first asked for it.
        mContext = context.getApplicationContext();
        // 添加sdcard receiver
        IntentFilter sdcardIntentFilter = new IntentFilter();
        sdcardIntentFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_AVAILABLE);
        sdcardIntentFilter.addAction(Intent.ACTION_EXTERNAL_APPLICATIONS_UNAVAILABLE);
        mContext.registerReceiver(mSDCardStateReceiver, sdcardIntentFilter);
        // The receiver and the message callbacks are registered before the background load starts,
        // so download and package events that happen during the load still update mStates.
        registMessage();
        // 启动后台线程查询
        TaskExecutor.executeTask(new Runnable() {

            public void run() {
                loadAllApps(true, true);
            }
        });
    }

    /**
     * 注册消息
     */
    private void registMessage() {
        // The same callback handles all ten message types; onReceiveMessage tells them apart by
        // msg.type.
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_INSTALLED, mMessageCallback);
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_UNINSTALLED, mMessageCallback);
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_CANCEL, mMessageCallback);
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_COMPLETE, mMessageCallback);
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_ERROR, mMessageCallback);
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_PAUSE, mMessageCallback);
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_PREPARE, mMessageCallback);
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_RESUME, mMessageCallback);
        BrivoViaApplication.getInstance().getMessagePump()
                .register(Message.Type.PACKAGE_DOWNLOAD_PROGRESS_UPDATE, mMessageCallback);
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_RECV_LENGTH, mMessageCallback);
    }

    /**
     * 销毁注册过的消息
     */
    private void unregistMessage() {
        // Undoes registMessage for the same ten types and the same callback instance.
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_INSTALLED, mMessageCallback);
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_UNINSTALLED, mMessageCallback);
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_CANCEL, mMessageCallback);
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_COMPLETE, mMessageCallback);
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_ERROR, mMessageCallback);
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_PAUSE, mMessageCallback);
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_PREPARE, mMessageCallback);
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_RESUME, mMessageCallback);
        BrivoViaApplication.getInstance().getMessagePump()
                .unregister(Message.Type.PACKAGE_DOWNLOAD_PROGRESS_UPDATE, mMessageCallback);
        BrivoViaApplication.getInstance().getMessagePump()
                .unregister(Message.Type.PACKAGE_DOWNLOAD_RECV_LENGTH, mMessageCallback);
    }

    /**
     * Only the first call creates the instance; later calls, and their context, are ignored.
     */
    public static void init(Context context) {
        synchronized (syncObject) {
            if (sInstance == null) {
                sInstance = new AppStateManager(context);
            }
        }
    }

    /**
     * The unsynchronized null check only skips the lock once the instance exists; init repeats the
     * check under the lock, so racing callers still get one instance.
     */
    public static AppStateManager getInstance(Context context) {
        if (sInstance == null) {
            AppStateManager.init(context);
        }
        return sInstance;
    }

    /**
     * 获取app状态
     */
    public void getAppState(String pkg) {
        // Returns nothing; the current state is delivered asynchronously through publishState to
        // listeners for this package and for "all". An unknown package gets an empty state after
        // the startup load, or is queued while the load runs.
        AppState state = mStates.get(pkg);
        if (state == null) {
            if (mHasInitFinished.get()) {
                // Re-checked so that if another thread added the package after the get above, this
                // call does not replace it and does not publish.
                if (!mStates.containsKey(pkg)) {
                    state = new AppState(pkg, 0);
                    mStates.put(pkg, state);
                }
            } else {
                // If loadAllApps sets the flag and drains the queue between the check above and
                // this add, the package would be missed. The re-check catches that case. If the
                // remove succeeds, no drain took the package, so it is created here. If the remove
                // fails, the loader already created and published it.
                mPendingPkgs.add(pkg);
                if (mHasInitFinished.get() && mPendingPkgs.remove(pkg) && !mStates.containsKey(pkg)) {
                    state = new AppState(pkg, 0);
                    mStates.put(pkg, state);
                }
            }
        }
        if (state != null) {
            publishState(pkg, state);
        }
    }

    /**
     * 根据包名获取App状态
     */
    public AppState getAppStateByPkg(String pkg) {
        // Returns the live shared object, or null when the package has not been seen yet. Unlike
        // getAppState, it neither creates nor publishes.
        if (mStates != null) {
            return mStates.get(pkg);
        }
        return null;
    }

    /**
     * Compares by identity (==) and returns the position in the list, or -1. A cleared reference
     * yields null, so it matches only a null argument.
     */
    private static int findAppStateChangeCallback(ArrayList<SoftReference<OnAppStateChangeCallback>> callbacks,
                                                  OnAppStateChangeCallback callback) {
        int index = 0;
        for (SoftReference<OnAppStateChangeCallback> ref : callbacks) {
            if (ref.get() == callback) {
                return index;
            }
            index++;
        }
        return -1;
    }

    /**
     * 注册app状态改变回调函数
     */
    public void registerOnAppStateChangeCallback(String pkg, OnAppStateChangeCallback callback) {
        // Listener lists are created lazily per key. Registering the same listener twice for the
        // same key adds it once.
        ArrayList<SoftReference<OnAppStateChangeCallback>> callbacks = mCallbacks.get(pkg);
        if (callbacks == null) {
            callbacks = new ArrayList<SoftReference<OnAppStateChangeCallback>>();
            mCallbacks.put(pkg, callbacks);
        }
        if (findAppStateChangeCallback(callbacks, callback) == -1) {
            callbacks.add(new SoftReference<OnAppStateChangeCallback>(callback));
        }
        // Registering under "all" publishes nothing right away. A specific package gets its
        // current state posted at once, creating or queuing an empty state the same way
        // getAppState does.
        if (!"all".equals(pkg)) {
            AppState state = mStates.get(pkg);
            if (state == null) {
                if (mHasInitFinished.get()) {
                    state = new AppState(pkg, 0);
                    mStates.put(pkg, state);
                } else {
                    mPendingPkgs.add(pkg);
                    // Same race handling as in getAppState: whichever side removes the queued
                    // package is the one that creates and publishes its state.
                    if (mHasInitFinished.get() && mPendingPkgs.remove(pkg) && !mStates.containsKey(pkg)) {
                        state = new AppState(pkg, 0);
                        mStates.put(pkg, state);
                    }
                }
            }
            if (state != null) {
                publishState(state.pkg, state);
            }
        }
    }

    /**
     * 取消注册app状态改变回调函数
     */
    public void unregisterOnAppStateChangeCallback(String pkg, OnAppStateChangeCallback callback) {
        // Removes at most one entry. Since registration skips duplicates, that is the only one for
        // this listener. An unknown key does nothing.
        ArrayList<SoftReference<OnAppStateChangeCallback>> callbacks = mCallbacks.get(pkg);
        if (callbacks != null) {
            int index = findAppStateChangeCallback(callbacks, callback);
            if (index != -1) {
                callbacks.remove(index);
            }
        }
    }

    /**
     * 发布状态
     */
    private void publishState(final String pkg, final AppState newState) {
        // Delivery is always posted, even from the handler's own thread, so listeners never run
        // inside the caller. The runnable reads newState when it runs, so it sees any changes made
        // to the shared object after posting.
        mHandler.post(new Runnable() {

            public void run() {
                // For the key "all", the per-package pass is skipped; otherwise the "all"
                // listeners would be notified twice by the call below.
                if (!"all".equals(pkg)) {
                    publishStateUI(pkg, newState);
                }
                publishStateForAllUI(newState);
            }
        });
    }

    /**
     * 发布状态到对应的界面
     */
    private void publishStateUI(String pkg, AppState newState) {
        // Each listener is called with newState.pkg, which matches the key that built this
        // AppState.
        ArrayList<SoftReference<OnAppStateChangeCallback>> callbacks = mCallbacks.get(pkg);
        if (callbacks != null) {
            for (SoftReference<OnAppStateChangeCallback> ref : callbacks) {
                OnAppStateChangeCallback callback = ref.get();
                if (callback != null) {
                    callback.onAppStateChange(newState.pkg, newState);
                }
            }
        }
    }

    /**
     * 发布状态到所有界面
     */
    private void publishStateForAllUI(AppState newState) {
        // Runs for every published change, whatever the package.
        ArrayList<SoftReference<OnAppStateChangeCallback>> callbacks = mCallbacks.get("all");
        if (callbacks != null) {
            for (SoftReference<OnAppStateChangeCallback> ref : callbacks) {
                OnAppStateChangeCallback callback = ref.get();
                if (callback != null) {
                    callback.onAppStateChange(newState.pkg, newState);
                }
            }
        }
    }

    /**
     * 加载所有App
     *
     * @param loadDownload  是否加载下载中的App
     * @param loadUpgradable 是否加载可更新的App
     */
    private void loadAllApps(boolean loadDownload, boolean loadUpgradable) {
        // Rebuilds state from the device's package list. A null list is treated as empty, which
        // would clear INSTALLED from every known state in the loop below.
        List<PackageInfo> pkgList = PackageManagement.getInstalledPackageInfoList(mContext);
        if (pkgList == null) {
            pkgList = new ArrayList<PackageInfo>();
        }
        // Packages no longer in the list lose INSTALLED, so apps that went away after an SD card
        // change are not shown as installed.
        for (AppState old : mStates.values()) {
            if (old.isInstalled() && !hasPkg(pkgList, old.pkg)) {
                old.flags &= ~AppState.APP_STATE_INSTALLED;
                publishState(old.pkg, old);
            }
        }
        // Only the startup call loads download records. It must run before the installed pass,
        // because that pass overrides the flags the records set for installed packages.
        if (loadDownload) {
            loadDownloadingApps();
        }
        // A download record stays after its app is installed, so for every installed package this
        // replaces the bits the download load set; the upgradable load then adds its bit on top.
        for (PackageInfo pkgInfo : pkgList) {
            String pkg = pkgInfo.packageName;
            AppState state = mStates.get(pkg);
            if (state == null) {
                state = new AppState(pkg, 0);
            }
            state.versionCode = pkgInfo.versionCode;
            state.flags |= AppState.APP_STATE_INSTALLED;
            state.flags &= ~AppState.APP_STATE_PAUSED;
            state.flags &= ~AppState.APP_STATE_DOWNLOADING;
            state.flags &= ~AppState.APP_STATE_COMPLETED;
            state.flags &= ~AppState.APP_STATE_CANCELLED;
            state.flags &= ~AppState.APP_STATE_ERROR;
            state.flags &= ~AppState.APP_STATE_PREPARE;
            state.flags &= ~AppState.APP_STATE_UPGRADABLE;
            mStates.put(pkg, state);
            publishState(pkg, state);
        }
        // Comes last so that UPGRADABLE is added on top of the INSTALLED flags set just above;
        // earlier, the installed pass would clear it again.
        if (loadUpgradable) {
            loadUpgradableApps(pkgList);
        }
        // The first drain creates states for packages queued during the load. The flag is set
        // after it, and a second drain catches any package added between this drain and the flag
        // change.
        while (!mPendingPkgs.isEmpty()) {
            String pkg = mPendingPkgs.remove();
            if (!mStates.containsKey(pkg)) {
                AppState state = new AppState(pkg, 0);
                mStates.put(pkg, state);
                publishState(pkg, state);
            }
        }
        // After this point, getAppState and registerOnAppStateChangeCallback create missing states
        // directly instead of queuing them. Each SD card reload sets it true again.
        mHasInitFinished.set(true);
        while (!mPendingPkgs.isEmpty()) {
            String pkg = mPendingPkgs.remove();
            if (!mStates.containsKey(pkg)) {
                AppState state = new AppState(pkg, 0);
                mStates.put(pkg, state);
                publishState(pkg, state);
            }
        }
    }

    /**
     * Linear scan by package name. The stale check in loadAllApps therefore costs states ×
     * packages comparisons.
     */
    private static boolean hasPkg(List<PackageInfo> pkgList, String pkg) {
        for (PackageInfo pkgInfo : pkgList) {
            if (pkgInfo.packageName.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 加载可以更新的App
     */
    private void loadUpgradableApps(List<PackageInfo> pkgList) {
        try {
            // The request body is one object per installed package, for example {"pkgName": ...,
            // "versionCode": 10}.
            JSONArray jsonArray = new JSONArray();
            for (PackageInfo bean : pkgList) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("pkgName", bean.packageName);
                jsonObject.put("versionCode", bean.versionCode);
                jsonArray.put(jsonObject);
            }
            // This call runs on the background thread that called loadAllApps. A null response
            // leaves every state as loadAllApps set it.
            JSONObject obj = NetService.getUpgradableApps(Util.getVersionName(mContext), Util.getAppUUID(mContext),
                    BusinessUtil.getChannelId(mContext), jsonArray, mContext);
            if (obj != null) {
                // Every top-level key of the response is taken as a package name. UPGRADABLE is
                // added without clearing other bits, after loadAllApps has marked installed
                // packages.
                Iterator<?> iterator = obj.keys();
                while (iterator.hasNext()) {
                    String pkg = (String) iterator.next();
                    AppState state = mStates.get(pkg);
                    if (state == null) {
                        state = new AppState(pkg, 0);
                    }
                    JSONObject item = obj.optJSONObject(pkg);
                    if (item != null && item.has("versionCode")) {
                        // The server's versionCode replaces the installed one. For example,
                        // installed 10 with a server value of 12 leaves versionCode 12 and flags
                        // 1|64 = 65.
                        state.versionCode = item.getInt("versionCode");
                    }
                    state.flags |= AppState.APP_STATE_UPGRADABLE;
                    mStates.put(pkg, state);
                    publishState(pkg, state);
                }
            }
        } catch (Exception e) {
            // Any failure while building the request, in the call, or in parsing ends the loop.
            // Packages already marked keep UPGRADABLE, and later keys are skipped.
            e.printStackTrace();
        }
    }

    private void loadDownloadingApps() {
        BrivoViaApplication game = BrivoViaApplication.getInstance();
        BrivoViaDAO dao = game.getBrivoViaDAO();
        // The fetcher is called once per download record, reading the fields by fixed column
        // positions.
        dao.loadDownloadRecordList(new DBRecordFetcher() {

            public void fetch(Cursor c) {
                String pkg = c.getString(0);
                int versionCode = c.getInt(3);
                long position = c.getLong(10);
                long fileSize = c.getLong(12);
                int state = c.getInt(13);

                AppState appState = mStates.get(pkg);
                if (appState == null) {
                    appState = new AppState(pkg, 0);
                }
                appState.versionCode = versionCode;
                appState.downloadedBytes = position;
                appState.totalBytes = fileSize;
                // All eight bits are cleared before one is chosen from the record's state value. A
                // value outside 0 to 4 leaves no status bit set, only the version and byte counts.
                appState.flags &= ~AppState.APP_STATE_DOWNLOADING;
                appState.flags &= ~AppState.APP_STATE_PAUSED;
                appState.flags &= ~AppState.APP_STATE_CANCELLED;
                appState.flags &= ~AppState.APP_STATE_COMPLETED;
                appState.flags &= ~AppState.APP_STATE_ERROR;
                appState.flags &= ~AppState.APP_STATE_INSTALLED;
                appState.flags &= ~AppState.APP_STATE_PREPARE;
                appState.flags &= ~AppState.APP_STATE_UPGRADABLE;
                // 根据下载记录中的状态值设置对应的标志位
                if (state == 3) {
                    appState.flags |= AppState.APP_STATE_COMPLETED;
                } else if (state == 1) {
                    appState.flags |= AppState.APP_STATE_DOWNLOADING;
                } else if (state == 4) {
                    appState.flags |= AppState.APP_STATE_ERROR;
                } else if (state == 0) {
                    appState.flags |= AppState.APP_STATE_PREPARE;
                } else if (state == 2) {
                    appState.flags |= AppState.APP_STATE_PAUSED;
                }
                // The loadAllApps pass that follows replaces these flags for any package that is
                // also installed.
                mStates.put(pkg, appState);
                publishState(pkg, appState);
            }
        });
    }

    /**
     * App状态
     *
     */
    public static class AppState {

        /**
         * Each status is a separate power of two, so several can be combined in one int. The
         * constants are private, so outside code reads them only through the is methods or the raw
         * getFlags value.
         */
        private static final int APP_STATE_INSTALLED = 1;
        private static final int APP_STATE_DOWNLOADING = 2;
        private static final int APP_STATE_PAUSED = 4;
        private static final int APP_STATE_COMPLETED = 8;
        private static final int APP_STATE_ERROR = 16;
        private static final int APP_STATE_CANCELLED = 32;
        private static final int APP_STATE_UPGRADABLE = 64;
        private static final int APP_STATE_PREPARE = 128;
        public String pkg;
        public int versionCode;
        /**
         * -1 means no size or position has been recorded yet. The download handlers and the
         * database load set both values; the install handlers leave them as they were.
         */
        public long downloadedBytes = -1;
        public long totalBytes = -1;
        private int flags;

        /**
         * The version always starts at 0, whatever flags are passed. Every call in this class
         * passes 0 flags, so a new state reports no status until a handler sets one.
         */
        public AppState(String pkg, int flags) {
            this.pkg = pkg;
            this.versionCode = 0;
            this.flags = flags;
        }

        /**
         * Raw bit mask. For example, 72 means COMPLETED (8) plus UPGRADABLE (64).
         */
        public int getFlags() {
            return flags;
        }

        public boolean isInstalled() {
            return ((flags & APP_STATE_INSTALLED) == APP_STATE_INSTALLED);
        }

        public boolean isDownloading() {
            return ((flags & APP_STATE_DOWNLOADING) == APP_STATE_DOWNLOADING);
        }

        public boolean isPaused() {
            return ((flags & APP_STATE_PAUSED) == APP_STATE_PAUSED);
        }

        public boolean isCompleted() {
            return ((flags & APP_STATE_COMPLETED) == APP_STATE_COMPLETED);
        }

        public boolean isError() {
            return ((flags & APP_STATE_ERROR) == APP_STATE_ERROR);
        }

        public boolean isCancelled() {
            return ((flags & APP_STATE_CANCELLED) == APP_STATE_CANCELLED);
        }

        public boolean isUpgradable() {
            return ((flags & APP_STATE_UPGRADABLE) == APP_STATE_UPGRADABLE);
        }

        public boolean isPrepare() {
            return ((flags & APP_STATE_PREPARE) == APP_STATE_PREPARE);
        }
    }

    /**
     * Listeners are called on the handler's thread, and they receive the shared AppState object,
     * which this class keeps changing.
     */
    public interface OnAppStateChangeCallback {

        public void onAppStateChange(String pkg, AppState state);
    }
}
