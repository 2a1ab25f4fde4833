/*
 * Keeps the list of installed apps that count as boostable games, backed by a DAO whose status 0,
 * 1 and 2 mark pending, included and excluded entries. The constructor registers a package
 * receiver and requests a booster dictionary. The callback stores that dictionary, or one read
 * from assets, and runs loadContent on a worker thread. loadContent classifies pending entries by
 * dictionary and then by a server filter, and records when it finished. Install and uninstall
 * events update the lists one package at a time, and every change is announced by a
 * "gamebooster_changed" or "installed_changed" broadcast.
 */
package com.brivovia.gamecenter.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.text.TextUtils;

import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.db.GameBoosterAppDAO;
import com.brivovia.gamecenter.db.BrivoViaDBHelper;
import com.brivovia.gamecenter.manager.PackageManagement;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.model.AppInfo;
import com.brivovia.gamecenter.model.GameBoosterAPP;
import com.brivovia.gamecenter.model.GameBoosterDictionary;
import com.brivovia.gamecenter.network.NetService;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.json.JSONObject;

public class GameBoosterAppLoaderHelper implements Api.OnGetBoosterDictionaryCallback {

    /**
     * Returned directly by getGameBoosterAppList, so callers see later clears and inserts made by
     * loadContent and the package handlers.
     */
    private ArrayList<GameBoosterAPP> mGameBoosterAppList = new ArrayList<GameBoosterAPP>();
    /**
     * Receives every candidate found by loadContent, since a GameBoosterAPP is added here as an
     * AppInfo; installs insert at the front and uninstalls remove the first match.
     */
    private ArrayList<AppInfo> mInstalledAppList = new ArrayList<AppInfo>();
    private PackageReceiver mPkgStateReceiver = new PackageReceiver();

    private Context mContext;
    /**
     * Caps delayed retries after a network failure at one per helper instance, counted by
     * retryCount.
     */
    private final int maxCount = 1;
    private int retryCount;
    private GameBoosterDictionary mGameBoosterDictionary;
    private GameBoosterAppDAO mDao;
    /**
     * Holds included package names joined as "pkg|"; it is seeded from preferences so names saved
     * in earlier runs are not appended twice.
     */
    private StringBuilder mNotificationAppListStr = new StringBuilder("");
    /**
     * Set to true on the UI thread only after the first dictionary callback has finished
     * loadContent.
     */
    private boolean isAppFilterd;

    /**
     * All four start empty and are what the constructor sends with its dictionary request; the
     * callback replaces each one that comes back non-empty.
     */
    private String mVer = "";
    private String mAfkVer = "";
    private String mAfpVer = "";
    private String mHpVer = "";

    public GameBoosterAppLoaderHelper(Context context) {
        mContext = context;

        mGameBoosterDictionary = new GameBoosterDictionary();
        Api api = new Api(context, BrivoViaApplication.getInstance().getCustomUA());
        mDao = new GameBoosterAppDAO(BrivoViaDBHelper.getInstance(context));
        // Registered before any dictionary arrives, so installs handled before the callback use
        // the empty GameBoosterDictionary created above.
        registerReceiver();
        api.registerOnGetBoosterDictionaryCallback(this);
        api.getBoosterDictionary(context, mVer, mAfkVer, mAfpVer, mHpVer);
        mNotificationAppListStr.append(Prefs.getSharedPreferences().getString("pre_notification_app_list_str", ""));

    }

    public List<GameBoosterAPP> getGameBoosterAppList() {
        return mGameBoosterAppList;
    }

    /**
     * Synchronized so that the dictionary callback, the delayed retry and reloadContent, which all
     * call this on worker threads, cannot interleave while rebuilding the shared list.
     */
    private synchronized void loadContent() {
        // The visible list is rebuilt from scratch: it gets database entries with status 1 plus
        // pending entries that the server accepts below.
        mGameBoosterAppList.clear();
        mInstalledAppList.clear();
        List<PackageInfo> apps = PackageManagement.getInstalledPackageInfoList(mContext);  // 所有安装列表
        if (apps == null || apps.size() == 0)
            return;

        for (PackageInfo packageInfo : apps) {
            // Util.getGameBoosterAPPInfo returns null for packages that are not candidates; every
            // non-null result is written to the database before it is read back below.
            GameBoosterAPP gameBoosterAPP = Util.getGameBoosterAPPInfo(mContext, packageInfo);
            if (gameBoosterAPP != null){
                mInstalledAppList.add(gameBoosterAPP);
                mDao.addGameBoosterApp(gameBoosterAPP);
            }
        }

        List<GameBoosterAPP> tempList = new ArrayList<GameBoosterAPP>();
        List<GameBoosterAPP> tempGameBoosterAppList = new ArrayList<GameBoosterAPP>();

        // Database entries are split by status: 0 goes on to classification, 1 goes straight into
        // the visible list, and any other status is left out.
        List<GameBoosterAPP> dbList = mDao.getGameBoosterAppList(mContext);
        if (dbList != null && dbList.size() > 0) {
            for (GameBoosterAPP gameBoosterAPP : dbList) {
                if (gameBoosterAPP.getStatus() == 0) {
                    tempGameBoosterAppList.add(gameBoosterAPP);
                } else if (gameBoosterAPP.getStatus() == 1) {
                    mGameBoosterAppList.add(gameBoosterAPP);
                    updateNotificationAppListStr(gameBoosterAPP.getPackageName(), false);
                }
            }
        }
        // Type 0 with an empty package marks a full rescan; handleAppInstalled sends type 1 and
        // handleAppUninstalled sends type 2.
        sendInstallAppBroadcast(0, "");

        // With nothing pending, the method stamps the load time, which reloadContent uses to
        // decide when to rescan, and skips the network call.
        if (tempGameBoosterAppList.size() == 0) {
            sendGameBoosterAppBroadcast();
            Prefs.putObj("pref_booster_load_timestamp", System.currentTimeMillis());
            return;
        }

        /**
         * 先用字典过滤数据库中未确定的游戏加速列表
         */
        for (GameBoosterAPP gameBoosterAPP : tempGameBoosterAppList) {
            // A pending entry is dropped when its exact package name is in the dictionary, or when
            // its lowercased label contains a dictionary app name. For example, the label "Super
            // Calculator" matches the name "calculator".
            if (mGameBoosterDictionary.getPackageNames().contains(gameBoosterAPP.getPackageName())) {
                mDao.removeGameBoosterApp(gameBoosterAPP);
                tempList.add(gameBoosterAPP);
                continue;
            }
            for (String appName : mGameBoosterDictionary.getAppNames()) {
                String tempName = gameBoosterAPP.getAppName().toLowerCase();
                if (tempName.contains(appName)) {
                    mDao.removeGameBoosterApp(gameBoosterAPP);
                    tempList.add(gameBoosterAPP);
                    break;
                }
            }
        }

        // Matches are removed after the loop, because removing from tempGameBoosterAppList inside
        // its for-each would throw ConcurrentModificationException.
        tempGameBoosterAppList.removeAll(tempList);
        tempList.clear();

        if (tempGameBoosterAppList.size() == 0) {
            sendGameBoosterAppBroadcast();
            Prefs.putObj("pref_booster_load_timestamp", System.currentTimeMillis());
            return;
        }
        for (GameBoosterAPP gameBoosterAPP : tempGameBoosterAppList) {
            // Popular entries are flagged, persisted and moved to the front, so pending [a, b, c]
            // with c popular becomes [c, a, b].
            if (mGameBoosterDictionary.getPopularGames().contains(gameBoosterAPP.getPackageName())) {
                gameBoosterAPP.setPopular(1);
                mDao.updateGameBoosterAppStatus(gameBoosterAPP);
                tempList.add(gameBoosterAPP);
            }
        }

        tempGameBoosterAppList.removeAll(tempList);
        tempGameBoosterAppList.addAll(0, tempList);
        tempList.clear();


        JSONObject jsonObject = new JSONObject();
        StringBuilder pkgs = new StringBuilder();
        // Joins the names with "|" and no trailing separator: [c, a, b] becomes "c|a|b", because
        // the loop breaks before appending after the last one.
        for (int i = 0; i < tempGameBoosterAppList.size(); i++) {
            GameBoosterAPP gameBoosterAPP = tempGameBoosterAppList.get(i);
            pkgs.append(gameBoosterAPP.getPackageName());
            if (i == tempGameBoosterAppList.size() - 1) {
                break;
            }
            pkgs.append("|");
        }
        boolean isNetworkError = false;

        RecommSysHelper.init();

        try {
            jsonObject.put("applist", pkgs.toString());
            JSONObject responseObj = NetService.getFilterGamePkgs(jsonObject, mContext);
            // A null response or one without "data" counts as a network error, and so does any
            // exception thrown while building or parsing the request.
            if (responseObj != null && responseObj.has("data")) {
                JSONObject resultObj = responseObj.getJSONObject("data");
                String result = resultObj.optString("gmlist");
                if (!TextUtils.isEmpty(result)) {
                    // gmlist is a comma-separated list of accepted packages. Each matching entry
                    // gets status 1, which is saved, and is added to the notification string.
                    String[] filterpkgs = result.split(",");
                    for (String pkg : filterpkgs) {
                        for (GameBoosterAPP gameBoosterAPP : tempGameBoosterAppList) {
                            if (gameBoosterAPP.getPackageName().equals(pkg)) {
                                gameBoosterAPP.setStatus(1);
                                mDao.updateGameBoosterAppStatus(gameBoosterAPP);
                                updateNotificationAppListStr(pkg, false);
                            }
                        }
                    }
                }
                String categoryResult = resultObj.optString("category");

                if (!TextUtils.isEmpty(categoryResult)) {
                    String[] categorys = categoryResult.split(",");
                    for (String category : categorys) {
                        // Each comma-separated category from the response is scored under the key
                        // "score_first_app_init".
                        RecommSysHelper.putCategoryScore(category, "score_first_app_init");

                    }

                }


            } else {
                isNetworkError = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isNetworkError = true;
        }

        // Entries still at status 0 were not accepted. They are saved as status 2 only when the
        // server answered; after a failure they stay 0 in the database and are sent again on the
        // next load.
        for (GameBoosterAPP gameBoosterAPP : tempGameBoosterAppList) {
            if (gameBoosterAPP.getStatus() == 0) {
                if (!isNetworkError) {
                    gameBoosterAPP.setStatus(2);
                    mDao.updateGameBoosterAppStatus(gameBoosterAPP);
                }
                tempList.add(gameBoosterAPP);
            }
        }
        tempGameBoosterAppList.removeAll(tempList);

        tempList.clear();
        // The server-accepted entries are added after the ones already included from the database,
        // with any popular ones first among them.
        mGameBoosterAppList.addAll(tempGameBoosterAppList);
        sendGameBoosterAppBroadcast();
        tempGameBoosterAppList.clear();

        // The key includes the version code, so each app version gets its own first-run retry. The
        // flag defaults to true until it is written false below.
        boolean isBoosterInit = Prefs.getSharedPreferences().getBoolean("pre_booster_init" + PackageUtil.getVersionCode(mContext), true);
        if (isNetworkError && isBoosterInit) {
            // On the first run of a version, one network failure schedules a retry 24 hours later.
            // A second failure clears the flag, and from then on a failure only stamps the load
            // time.
            if (retryCount < maxCount) {
                retryCount++;
                // 1000 * 60 * 60 * 24 = 86,400,000 ms, which fits in an int.
                long time = 1000 * 60 * 60 * 24;
                loadContentDelay(time);
            }else{
                Prefs.putObj("pre_booster_init" + PackageUtil.getVersionCode(mContext), false);
                Prefs.putObj("pref_booster_load_timestamp", System.currentTimeMillis());
            }
        } else {
            Prefs.putObj("pre_booster_init" + PackageUtil.getVersionCode(mContext), false);
            Prefs.putObj("pref_booster_load_timestamp", System.currentTimeMillis());
        }
    }

    private void loadContentDelay(long time) {
        // The delay runs on the UI thread, and the work is then handed to a worker, because
        // loadContent does database and network calls.
        TaskExecutor.scheduleTaskOnUiThread(time, new Runnable() {
            @Override
            public void run() {
                TaskExecutor.executeTask(new Runnable() {
                    @Override
                    public void run() {
                        loadContent();
                    }
                });
            }
        });
    }

    private void registerReceiver() {
        IntentFilter pkgFilter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        pkgFilter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        // Package broadcasts carry a "package:" data URI, and without this scheme the filter would
        // match none of them.
        pkgFilter.addDataScheme("package");
        mContext.registerReceiver(mPkgStateReceiver, pkgFilter);
    }

    public void unregisterReceiver() {
        mContext.unregisterReceiver(mPkgStateReceiver);
    }

    private class PackageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            String dataString = intent.getDataString();

            // Strips everything up to the first colon, so "package:com.example.game" yields
            // "com.example.game". ACTION_PACKAGE_CHANGED is received but not handled here.
            final String pkg = dataString.substring(dataString.indexOf(":") + 1, dataString.length());
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                handleAppInstalled(pkg);
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                // Uninstalls, like installs, are handed to a worker, where they wait for a running
                // loadContent instead of changing its lists under it.
                TaskExecutor.executeTask(new Runnable() {
                    @Override
                    public void run() {
                        handleAppUninstalled(pkg);
                    }
                });
            }
        }
    }

    private void handleAppInstalled(final String pkg) {

        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only packages that can be launched are considered; other installs send no
                    // broadcast.
                    if (PackageManagement.isAPPCanLaunch(mContext, pkg)) {
                        AppInfo info = Util.getAppInfo(BrivoViaApplication.getInstance(), pkg);
                        if (info != null) {
                            // The new app goes to the front of the installed list, and type 1 is
                            // broadcast even when no AppInfo was built.
                            synchronized (GameBoosterAppLoaderHelper.this) {
                                mInstalledAppList.add(0, info);
                            }
                        }
                        sendInstallAppBroadcast(1, pkg);

                        PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(pkg, 0);
                        GameBoosterAPP gameBoosterAPP = Util.getGameBoosterAPPInfo(mContext, packageInfo);
                        if (packageInfo == null || gameBoosterAPP == null)
                            return;

                        ApplicationInfo appInfo = packageInfo.applicationInfo;
                        String label = appInfo.loadLabel(mContext.getPackageManager()).toString();
                        boolean needFilterByNetwork = true;
                        // The label is checked first and the package name second. Either
                        // dictionary match stores the app as status 2 with no network call,
                        // whereas loadContent removes such matches from the database instead.
                        for (String appName : mGameBoosterDictionary.getAppNames()) {
                            String tempName = label.toLowerCase();
                            if (tempName.contains(appName)) {
                                needFilterByNetwork = false;
                                gameBoosterAPP.setStatus(2);
                                mDao.addGameBoosterApp(gameBoosterAPP);
                                break;
                            }
                        }
                        if (!needFilterByNetwork)
                            return;

                        for (String packgeName : mGameBoosterDictionary.getPackageNames()) {
                            if (packgeName.equals(pkg)) {
                                needFilterByNetwork = false;
                                gameBoosterAPP.setStatus(2);
                                mDao.addGameBoosterApp(gameBoosterAPP);
                                break;
                            }
                        }
                        if (!needFilterByNetwork)
                            return;
                        boolean isNetworkError = false;
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("applist", pkg);
                            JSONObject responseObj = NetService.getFilterGamePkgs(jsonObject, mContext);
                            if (responseObj != null && responseObj.has("data")) {
                                JSONObject resultObj = responseObj.getJSONObject("data");
                                String result = resultObj.getString("gmlist");
                                // For a single package, acceptance needs gmlist to equal it
                                // exactly. An empty or different value stores status 2, and a
                                // missing gmlist makes getString throw, which is handled below as
                                // a network error.
                                if (TextUtils.isEmpty(result) || !result.equals(pkg)) {
                                    gameBoosterAPP.setStatus(2);
                                    mDao.addGameBoosterApp(gameBoosterAPP);
                                    sendGameBoosterAppBroadcast();
                                    return;
                                }
                                addGameBoosterToList(gameBoosterAPP);
                                updateNotificationAppListStr(gameBoosterAPP.getPackageName(), false);
                                String categoryResult = resultObj.optString("category");

                                if (!TextUtils.isEmpty(categoryResult)) {
                                    String[] categorys = categoryResult.split(",");
                                    for (String category : categorys) {
                                        RecommSysHelper.putCategoryScore(category, "score_first_app_init");

                                    }

                                }

                            } else {
                                isNetworkError = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isNetworkError = true;
                        }

                        // After a failure the app is stored as pending, so the next loadContent
                        // sends it through the server filter again.
                        if (isNetworkError) {
                            gameBoosterAPP.setStatus(0);
                            mDao.addGameBoosterApp(gameBoosterAPP);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Marks the app popular if the dictionary lists it, puts it at the front of the visible list,
     * stores it as status 1 and broadcasts the change.
     */
    private synchronized void addGameBoosterToList(GameBoosterAPP gameBoosterAPP) {
        if (mGameBoosterDictionary.getPopularGames().contains(gameBoosterAPP.getPackageName())) {
            gameBoosterAPP.setPopular(1);
        }
        mGameBoosterAppList.add(0, gameBoosterAPP);
        gameBoosterAPP.setStatus(1);
        mDao.addGameBoosterApp(gameBoosterAPP);
        sendGameBoosterAppBroadcast();
    }

    private synchronized void handleAppUninstalled(String pkg) {
        mDao.deleteGameBoosterApp(pkg);
        // Only the first matching entry is removed, and the loop must break right after the
        // remove, or the for-each would throw ConcurrentModificationException.
        for (GameBoosterAPP gameBoosterAPP : mGameBoosterAppList) {
            if (gameBoosterAPP.getPackageName().equals(pkg)) {
                mGameBoosterAppList.remove(gameBoosterAPP);
                break;
            }
        }
        // Removes "pkg|" from the notification string before listeners are told that the booster
        // list changed.
        updateNotificationAppListStr(pkg, true);
        sendGameBoosterAppBroadcast();
        for (AppInfo info : mInstalledAppList) {
            if (pkg.equals(info.getPackageName())) {
                mInstalledAppList.remove(info);
                break;
            }
        }
        sendInstallAppBroadcast(2, pkg);
    }

    private void sendGameBoosterAppBroadcast() {
        Intent intent = new Intent();
        intent.setAction("gamebooster_changed");
        mContext.sendBroadcast(intent);
    }

    private void sendInstallAppBroadcast(int type, String pkg) {
        Intent intent = new Intent();
        intent.setAction("installed_changed");
        intent.putExtra("type", type);
        intent.putExtra("pkg", pkg);
        mContext.sendBroadcast(intent);
    }

    /*
     *  取消所有选中应用
    */
    public void resetCheckedApp() {

        // Catching ConcurrentModificationException means a change to the list made elsewhere
        // during the loop ends the reset early, leaving later entries as they were.
        try {
            for (AppInfo info : mInstalledAppList) {
                info.setChecked(false);
            }
        } catch (ConcurrentModificationException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public ArrayList<AppInfo> getInstalledAppList() {
        return mInstalledAppList;
    }

    @Override
    public void onGetBoosterDictionaryCallback(int code, final GameBoosterDictionary dictionary, String ver, String afkVer, String afpVer, String hpVer) {
        // Each version string keeps its last non-empty value, so an empty value in a reply never
        // clears one already stored.
        if (!TextUtils.isEmpty(ver)) {
            mVer = ver;
        }
        if (!TextUtils.isEmpty(afkVer)) {
            mAfkVer = afkVer;
        }
        if (!TextUtils.isEmpty(afpVer)) {
            mAfpVer = afpVer;
        }
        if (!TextUtils.isEmpty(hpVer)) {
            mHpVer = hpVer;
        }

        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                // The dictionary comes from the callback argument, then from the bundled assets,
                // and as a last resort is an empty one, so loadContent never sees null.
                GameBoosterDictionary temp = null;
                if (dictionary != null) {
                    temp = dictionary;
                } else {
                    temp = getBoosterDictionaryFromAssets();
                }
                if (temp == null) {
                    temp = new GameBoosterDictionary();
                }
                mGameBoosterDictionary = temp;
                loadContent();
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        isAppFilterd = true;
                        if (mDao != null) {
                            // Runs only after loadContent has returned on the worker thread, and
                            // closes the DAO's open helper from the UI thread.
                            mDao.getSQLiteOpenHelper().close();
                        }
                    }
                });
            }
        });
    }

    /**
     * Reads three asset files with one entry per line into package names, app names and popular
     * games. App names are lowercased to match the lowercased labels. A failure on any file leaves
     * the files after it unread and returns what was gathered so far.
     */
    private GameBoosterDictionary getBoosterDictionaryFromAssets() {
        GameBoosterDictionary dictionary = new GameBoosterDictionary();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(BrivoViaApplication.getInstance().getAssets().open("filter_pkgname")));
            String line = null;
            while ((line = reader.readLine()) != null) {
                dictionary.getPackageNames().add(line);
            }
            Util.closeCloseable(reader);
            reader = new BufferedReader(new InputStreamReader(BrivoViaApplication.getInstance().getAssets().open("filter_appname")));
            while ((line = reader.readLine()) != null) {
                dictionary.getAppNames().add(line.toLowerCase());
            }
            Util.closeCloseable(reader);
            reader = new BufferedReader(new InputStreamReader(BrivoViaApplication.getInstance().getAssets().open("filter_populargame")));
            while ((line = reader.readLine()) != null) {
                dictionary.getPopularGames().add(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.closeCloseable(reader);
        }
        return dictionary;
    }

    /**
     * Unlike addGameBoosterToList, this appends to the end and persists through
     * updateGameBoosterAppStatus rather than addGameBoosterApp.
     */
    public void addGameBoosterApp(GameBoosterAPP gameBoosterAPP) {
        gameBoosterAPP.setStatus(1);
        mGameBoosterAppList.add(gameBoosterAPP);
        mDao.updateGameBoosterAppStatus(gameBoosterAPP);
        sendGameBoosterAppBroadcast();
    }

    /**
     * List removal uses GameBoosterAPP equality, while the database removal goes through the DAO.
     */
    public void removeGameBoosterApp(GameBoosterAPP gameBoosterAPP) {
        mGameBoosterAppList.remove(gameBoosterAPP);
        mDao.removeGameBoosterApp(gameBoosterAPP);
        sendGameBoosterAppBroadcast();
    }

    public synchronized GameBoosterAppDAO getGameBoosterAppDAO() {
        return mDao;
    }

    /**
     * Reloads only when a previous load has stamped a time and more than two days (172,800,000 ms)
     * have passed. A stamp of 0 means no load has finished yet, so nothing runs.
     */
    public void reloadContent() {
        long lasTimestamp = Prefs.getSharedPreferences().getLong("pref_booster_load_timestamp", 0);
        long twoDay = 1000 * 60 * 60 * 24 * 2;
        if (lasTimestamp != 0 && (lasTimestamp + twoDay) < System.currentTimeMillis()) {
            TaskExecutor.executeTask(new Runnable() {
                @Override
                public void run() {
                    loadContent();
                }
            });
        }
    }

    // 通知应用列表以 "pkg|" 的形式拼接保存
    private void updateNotificationAppListStr(String pkg, boolean remove) {
        // Adding appends "pkg|" only if the name is not already in the string, and removing
        // deletes the first "pkg|". For example, removing b from "a|b|" leaves "a|". Either way
        // the change flag and the new string are saved only when the string changes.
        String applistStr = mNotificationAppListStr.toString();
        if (!remove) {
            if (!("|" + applistStr).contains("|" + pkg + "|")) {
                mNotificationAppListStr.append(pkg).append("|");
                Prefs.putObj("pre_notification_app_list_change", true);
                Prefs.putObj("pre_notification_app_list_str", mNotificationAppListStr.toString());
            }
        } else {
            if (applistStr.contains(pkg)) {
                String target = pkg + "|";
                int index = ("|" + applistStr).indexOf("|" + target);
                if (index >= 0) {
                    mNotificationAppListStr.replace(index, index + target.length(), "");
                    Prefs.putObj("pre_notification_app_list_change", true);
                    Prefs.putObj("pre_notification_app_list_str", mNotificationAppListStr.toString());
                }
            }
        }
    }

    /**
     * Stays false until the first dictionary callback has run loadContent to the end.
     */
    public boolean isAppFilterd() {
        return isAppFilterd;
    }
}
