package com.brivovia.gamecenter.model.parcel.index;

import android.text.TextUtils;

import com.brivovia.gamecenter.model.App;

import org.json.JSONObject;

/**
 * Turns the elements of the home index's top-level data array into their blocks, and fills the
 * App fields of the index's game entries.
 */
public class IndexDataFactory {

    public static final String PORTAL_TYPE = "portal";

    /** Banner, daily-3 or portal block for the element's type; null for any other type. */
    public static Object parseEntity(String type, JSONObject obj) {
        if (type.endsWith(PortalDataItem.BANNER_TYPE)) {
            return BannerData.parse(obj);
        }
        if (type.endsWith(PortalDataItem.DAILY3_TYPE)) {
            return Daily3Data.parse(obj);
        }
        if (PORTAL_TYPE.equalsIgnoreCase(type)) {
            return PortalData.parse(obj);
        }
        return null;
    }

    /** Reads a game entry (keys as SearchSmarttips) into app; relative URLs get the index domains. */
    static void parseApp(App app, JSONObject json) {
        app.mAppId = json.optString("appid");
        app.mAppName = json.optString("name");
        app.mIconUrl = json.optString("iconurl");
        if (app.mIconUrl.startsWith("/")) {
            app.mIconUrl = IndexPageData.imgDomain + app.mIconUrl;
        }
        app.mCategory = json.optString("category");
        app.mVersionName = json.optString("versionName");
        app.mVersionCode = json.optInt("versionCode");
        app.mDownloadUrl = json.optString("downloadUrl");
        if (!TextUtils.isEmpty(app.mDownloadUrl) && !app.mDownloadUrl.startsWith("http")
                && !app.mDownloadUrl.startsWith("market")) {
            app.mDownloadUrl = IndexPageData.apkDomain + app.mDownloadUrl;
        }
        app.mSignature = json.optString("signature");
        app.mGameId = json.optInt("gameId");
        app.mPackageSize = json.optInt("packagesize");
        app.hasNpk = json.optInt("hasdpk");
        app.npkdataSize = json.optLong("dpksize");
        app.mDownloadCount = json.optInt("downloadcnt");
        app.mRate = json.optDouble("level", 0);
    }
}
