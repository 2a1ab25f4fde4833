package com.brivovia.gamecenter.util;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.db.BrivoViaPkgsDAO;
import com.brivovia.gamecenter.network.NetService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Finds the games among the installed apps (the bundled pkgs.db list plus the packages the server
 * confirmed) and, at most every two hours, asks the server which installed apps are games and
 * fetches the game ids of the installed games. Run on a worker thread 2 s after start.
 */
public class InstalledGamesHelper {

    private final BrivoViaApplication mApp = BrivoViaApplication.getInstance();
    private final List<PackageInfo> mInstalledGames = new ArrayList<PackageInfo>();

    public InstalledGamesHelper() {
    }

    /** Rebuilds the list of installed games. */
    public void initInstalledGameInfoListAndMap() {
        BrivoViaPkgsDAO pkgsDao = mApp.getBrivoViaPkgsDAO(true);
        Set<String> serverGames = readSet(Prefs.PREF_KEY_GAMELIST);
        synchronized (mInstalledGames) {
            mInstalledGames.clear();
            for (PackageInfo info : installedApps()) {
                if (serverGames.contains(info.packageName)
                        || (pkgsDao != null && pkgsDao.isGamePackage(info.packageName))) {
                    mInstalledGames.add(info);
                }
            }
        }
    }

    /** Runs each server refresh whose interval has passed since it last succeeded. */
    public void runRepeatableTasksIfNeeded() {
        SharedPreferences prefs = Prefs.getSharedPreferences();
        long now = System.currentTimeMillis();
        if (now - prefs.getLong(Prefs.PREF_KEY_PKGINFO_LAST_UPDATE_TIME, 0) > Prefs.GAMEINFO_UPDATE_INTERVAL
                && refreshGameList()) {
            Prefs.putObj(Prefs.PREF_KEY_PKGINFO_LAST_UPDATE_TIME, now);
            initInstalledGameInfoListAndMap();
        }
        if (now - prefs.getLong(Prefs.PREF_KEY_GAME_INFO_LAST_UPDATE_TIME, 0) > Prefs.GAMEINFO_UPDATE_INTERVAL
                && refreshGameInfo()) {
            Prefs.putObj(Prefs.PREF_KEY_GAME_INFO_LAST_UPDATE_TIME, now);
        }
    }

    /** Asks the server which installed apps are games; keeps its answer in PREF_KEY_GAMELIST. */
    private boolean refreshGameList() {
        JSONArray pkgs = new JSONArray();
        for (PackageInfo info : installedApps()) {
            pkgs.put(info.packageName);
        }
        JSONObject answer = NetService.filterGamesFromPackageArray(pkgs, mApp);
        JSONArray games = answer == null ? null : answer.optJSONArray("data");
        if (games == null) {
            return false;
        }
        Set<String> set = new HashSet<String>();
        for (int i = 0; i < games.length(); i++) {
            set.add(games.optString(i));
        }
        Prefs.putObj(Prefs.PREF_KEY_GAMELIST, new JSONArray(set).toString());
        return true;
    }

    /** Sends the installed games with their version codes; keeps the answer (package to game facts). */
    private boolean refreshGameInfo() {
        JSONObject request = new JSONObject();
        try {
            synchronized (mInstalledGames) {
                for (PackageInfo info : mInstalledGames) {
                    request.put(info.packageName, info.versionCode);
                }
            }
        } catch (Exception e) {
            return false;
        }
        if (request.length() == 0) {
            return false;
        }
        JSONObject answer = NetService.getGamePropertiesForInstalledGames(mApp, request);
        JSONObject data = answer == null ? null : answer.optJSONObject("data");
        if (data == null) {
            return false;
        }
        Prefs.putObj(Prefs.PREF_KEY_GAME_INFO_COLLECTION, data.toString());
        return true;
    }

    /** Installed apps that are neither system apps nor this app. */
    private List<PackageInfo> installedApps() {
        List<PackageInfo> apps = new ArrayList<PackageInfo>();
        for (PackageInfo info : mApp.getPackageManager().getInstalledPackages(0)) {
            ApplicationInfo ai = info.applicationInfo;
            if (ai != null && (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                    && !info.packageName.equals(mApp.getPackageName())) {
                apps.add(info);
            }
        }
        return apps;
    }

    private static Set<String> readSet(String key) {
        Set<String> set = new HashSet<String>();
        try {
            JSONArray array = new JSONArray(Prefs.getSharedPreferences().getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                set.add(array.optString(i));
            }
        } catch (Exception e) {
            // Nothing saved yet.
        }
        return set;
    }
}
