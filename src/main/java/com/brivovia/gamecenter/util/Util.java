/*
 * Static helpers shared across the app, with no state of their own beyond a per-thread
 * StringBuilder and a fixed notification id. Device and package queries go through PackageManager,
 * ActivityManager and Settings, and most of them turn a missing package or a failure into 0, "" or
 * null rather than throwing. Request values such as channel, uuid, language and recommendation
 * tags come from BusinessUtil, GlobalVars and RecommSysHelper and feed buildWebUrl and the
 * user-agent text. Page openers pack a Bundle of extras and hand it to PageSwitcher, or wrap it in
 * a SubActivity intent for notifications. Most openers add FLAG_ACTIVITY_NEW_TASK when the context
 * is not an Activity, because starting an activity from any other context needs a new task.
 */
package com.brivovia.gamecenter.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brivovia.community.R;
import com.brivovia.gamecenter.AppManagerActivity;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.MainActivity;
import com.brivovia.gamecenter.WebViewActivity;
import com.brivovia.gamecenter.activity.NGBaseFragmentActivity;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.activity.SubActivity;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.fragment.FragmentFactory;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.manager.LanguageManager;
import com.brivovia.gamecenter.manager.PackageManagement;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.model.AppInfo;
import com.brivovia.gamecenter.model.GameBoosterAPP;
import com.brivovia.gamecenter.model.NPK;
import com.brivovia.gamecenter.model.ObbRecord;
import com.brivovia.gamecenter.pojo.DownloadRecord;
import com.brivovia.gamecenter.pojo.NotificationsInfo;
import com.brivovia.gamecenter.requests.IsNormalGameRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.service.FloatViewManagerService;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers used across the app: device and app info, request values, navigation to pages,
 * formatting, install and launch, and small IO helpers.
 */
public class Util {

    /**
     * Fixed int used both as the notification id and as the PendingIntent request code in
     * addMsgNotification, so each new update notification replaces the previous one instead of
     * stacking. String.hashCode is defined by the language, so the value is the same on every run.
     */
    private static final int UPDATE_NOTIFICATION_ID = "updates".hashCode();

    /**
     * One StringBuilder per thread, created lazily on that thread's first get(), so
     * getThreadSafeStringBuilder needs no locking.
     */
    private static final ThreadLocal<StringBuilder> STRING_BUILDER = new ThreadLocal<StringBuilder>() {
        @Override
        protected StringBuilder initialValue() {
            return new StringBuilder();
        }
    };

    // ---- IO and text ----

    public static void closeCloseable(Closeable closeable) {
        // Accepts null, and only prints a failed close, so callers can use it in a finally block
        // without another try.
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static void closeHttpEntity(HttpEntity entity) {
        if (entity != null) {
            try {
                // consumeContent reads and discards whatever is left of the entity so its stream
                // is released; an IOException is only logged.
                entity.consumeContent();
            } catch (IOException e) {
                LogUtils.e("", e);
            }
        }
    }

    /**
     * A cleared builder owned by the calling thread; use it and call toString() before the next
     * call on the same thread.
     */
    public static StringBuilder getThreadSafeStringBuilder() {
        StringBuilder sb = STRING_BUILDER.get();
        // setLength(0) clears text left from the previous use on this thread but keeps the
        // capacity; a nested call on the same thread clears text an outer caller is still
        // building.
        sb.setLength(0);
        return sb;
    }

    public static String escapeDBSingleQuotes(String value) {
        // Doubling each quote lets the value sit inside a single-quoted SQL literal, e.g. O'Neil
        // becomes O''Neil; null becomes "".
        return value == null ? "" : value.replace("'", "''");
    }

    public static String format(String format, Object... args) {
        // Locale.US keeps a dot as the decimal mark and Western digits whatever the user's locale,
        // e.g. "20.5K" instead of "20,5K" in the size and count texts below.
        return String.format(Locale.US, format, args);
    }

    public static String urlEncode(String value) {
        try {
            // Form encoding as URLEncoder does it: a space becomes "+" and reserved characters
            // become %XX of their UTF-8 bytes; null encodes as "".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /** MD5 hex of the key, used as a disk-cache file name. */
    public static String hashKeyForDisk(String key) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(key.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // Masking with 0xff gives the byte's unsigned value, printed as two lowercase hex
                // digits, e.g. byte -1 becomes "ff"; 16 digest bytes give a 32-character name.
                sb.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Falls back to the decimal String.hashCode of the key, which can be negative, e.g.
            // "-1234", and is shorter than the hex names.
            return String.valueOf(key.hashCode());
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(key.hashCode());
        }
    }

    public static boolean isLegalEmail(String email) {
        // Null or empty fails before the platform email pattern is applied.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Size in bytes as text, e.g. "512B", "20.5K", "12.3M", "1.1G". */
    public static String getFileSizeStr(long size) {
        // Thresholds are powers of 1024: 1023 gives "1023B", 1024 gives "1.0K".
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            // Float division and %.1f keep one rounded decimal: 20992 bytes / 1024 = 20.5, giving
            // "20.5K".
            return format("%.1fK", size / 1024f);
        } else if (size < 1024L * 1024 * 1024) {
            return format("%.1fM", size / (1024f * 1024));
        }
        // There is no larger unit, so every size from 1 GiB up is in G, e.g. 2 TiB gives
        // "2048.0G".
        return format("%.1fG", size / (1024f * 1024 * 1024));
    }

    /** Download count as text, e.g. "950", "12.5K", "3.2M". */
    public static String getDownloadCountStr(int count) {
        // Unlike sizes, counts use powers of 1000: 950 gives "950", 12500 gives "12.5K".
        if (count < 1000) {
            return String.valueOf(count);
        } else if (count < 1000000) {
            return format("%.1fK", count / 1000f);
        }
        // Every count from one million up is in M, e.g. 3200000 gives "3.2M".
        return format("%.1fM", count / 1000000f);
    }

    public static String formatTimeNormal(Date date) {
        // A new SimpleDateFormat per call, because that class keeps mutable state and must not be
        // shared between threads; output uses the device's default time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date);
    }

    /** Formats a millisecond timestamp as a date. */
    public static String timestamp2Date(long time) {
        // Millisecond input, e.g. 86400000 is one day after the epoch; the printed day depends on
        // the default time zone.
        return timestamp2Date(time, "yyyy-MM-dd");
    }

    /** Formats a millisecond timestamp with the given pattern. */
    public static String timestamp2Date(long time, String pattern) {
        // The pattern uses SimpleDateFormat syntax; an invalid pattern makes the constructor throw
        // IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(time));
    }

    // ---- language ----

    public static String getLanguage() {
        // Reads the shared GlobalVars value, so it reflects the language last set in the app
        // rather than the system locale.
        return GlobalVars.currentLanguage;
    }

    public static boolean isRTL() {
        // Only Arabic counts as right-to-left here, compared without regard to case.
        return LanguageManager.LANG_ARABIC.equalsIgnoreCase(GlobalVars.currentLanguage);
    }

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    // ---- this app and request values ----

    public static int getVersionCode(Context context) {
        // Own package through the overload below, so it never throws and yields 0 on failure.
        return getVersionCode(context, context.getPackageName());
    }

    /** versionCode of an installed package, 0 when it is not installed. */
    public static int getVersionCode(Context context, String pkg) {
        try {
            // Any failure, including NameNotFoundException for a package that is not installed,
            // gives 0, so version comparisons treat a missing app as older than any positive
            // versionCode; isDownloadRecordNotInstall and addMsgNotification rely on this.
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getVersionName(Context context) {
        try {
            // versionName can itself be null when the manifest sets none; only an exception gives
            // "".
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getChannelId(Context context) {
        return BusinessUtil.getChannelId(context);
    }

    public static String getAppUUID(Context context) {
        return BusinessUtil.getAppUUID(context);
    }

    /** The uuid the user centre knows this client by; the app's own uuid. */
    public static String getMidUUID(Context context) {
        return BusinessUtil.getAppUUID(context);
    }

    public static File getApksCacheDir(Context context) {
        return BusinessUtil.getApksFilesDir(context);
    }

    public static String getWifiMacAddress(Context context) {
        return BusinessUtil.getLocalMacAddress();
    }

    public static String getPlatformStr() {
        return "android";
    }

    public static String getRegionStr() {
        // Country part of the default locale, e.g. "US" for en_US, and "" when the locale has no
        // region.
        return Locale.getDefault().getCountry();
    }

    /** The recommendation tags for the "tags" request parameter, "" when there are none. */
    public static String getRecomSystemStr() {
        // Comma-joined, URL-encoded categories, best first, as stored by
        // RecommSysHelper.createMaxResult; null becomes "" so callers can append the value
        // directly.
        String tags = RecommSysHelper.getMaxResult();
        return tags == null ? "" : tags;
    }

    /** Device IMEI, "" when unavailable. */
    public static String getIM(Context context) {
        try {
            // Any exception thrown while reading the IMEI, like a null result, gives "", so
            // building a request never fails here.
            String imei = BusinessUtil.getDeviceIMEI();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    /** The Android id of the device. */
    public static String getAIM(Context context) {
        // ANDROID_ID from secure settings; a null answer becomes "".
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** Total RAM in MB. */
    public static String getRAM(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // totalMem is in bytes and the integer division truncates, e.g. 3,000,000,000 bytes gives
        // "2861".
        return String.valueOf(info.totalMem / (1024 * 1024));
    }

    /** CPU ABI and core count, e.g. "arm64-v8a,8". */
    public static String getCPU(Context context) {
        // SUPPORTED_ABIS lists ABIs in order of preference, so the first is the primary one; the
        // length check covers an empty array. The count is the processors available to the VM.
        String abi = Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
        return abi + "," + Runtime.getRuntime().availableProcessors();
    }

    /** Screen resolution, e.g. "480x800". */
    public static String getSR(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixel sizes in the current orientation, so the same device gives "1080x1920" in portrait
        // and "1920x1080" in landscape.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static String getDensity(Context context) {
        // densityDpi as text, e.g. "480".
        return String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
    }

    public static String gennerateUserAgent(Context context) {
        // WebKit-style user agent filled from the build's release, default locale, model and build
        // id; the engine version part is fixed text.
        return format("Mozilla/5.0 (Linux; U; Android %s; %s; %s Build/%s) AppleWebKit/534.30"
                + " (KHTML, like Gecko) Version/4.0 Mobile Safari/534.30", Build.VERSION.RELEASE,
                Locale.getDefault().toString(), Build.MODEL, Build.ID);
    }

    /** Appends the client fields, e.g. "BrivoViaClient/1.2 (ch:xx; lang:en; vc:12)". */
    public static void getUserAgentExtra(Context context, StringBuilder builder) {
        // Appends to the caller's builder and returns nothing; each part is read fresh on every
        // call, so a language change shows up at once.
        builder.append("BrivoViaClient/").append(getVersionName(context))
                .append(" (ch:").append(getChannelId(context))
                .append("; lang:").append(getLanguage())
                .append("; vc:").append(getVersionCode(context)).append(')');
    }

    /** The url with the client's parameters added to its query. */
    public static String buildWebUrl(Context context, String url) {
        String anchor = "";
        int hash = url.indexOf('#');
        // The fragment is cut off and re-added last, because query parameters must come before
        // '#': "a?x=1#top" becomes "a?x=1&ch=…#top".
        if (hash >= 0) {
            anchor = url.substring(hash);
            url = url.substring(0, hash);
        }
        StringBuilder sb = new StringBuilder(url);
        // '&' when the url already has a query, '?' otherwise; the check runs after the fragment
        // is removed, so a '?' inside the fragment does not count.
        sb.append(url.indexOf('?') >= 0 ? '&' : '?');
        sb.append("ch=").append(urlEncode(getChannelId(context)));
        sb.append("&lang=").append(getLanguage());
        sb.append("&version=").append(urlEncode(getVersionName(context)));
        sb.append("&uuid=").append(urlEncode(getAppUUID(context)));
        return sb.append(anchor).toString();
    }

    // ---- device ----

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getBarHeight(Activity activity) {
        // Looks up the framework's status_bar_height dimen by name; id 0 means the system does not
        // define it, and the result is then 0.
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    /** {width, height} of a drawable resource's bitmap. */
    public static int[] getBitmapRect(Context context, int resId) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeResource read only the header and fill outWidth and
        // outHeight without allocating pixels; both are -1 when decoding fails.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resId, options);
        return new int[] { options.outWidth, options.outHeight };
    }

    public static String getAndroidAccount(Context context) {
        try {
            android.accounts.Account[] accounts = android.accounts.AccountManager.get(context)
                    .getAccountsByType("com.google");
            // First account of the Google type, or "" when there is none or the lookup throws.
            return accounts.length > 0 ? accounts[0].name : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; from Android 8.0 on the platform
        // returns only the caller's own services, so there only this app's services can match.
        // className must be the fully qualified name.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static void toggleGPSModule(Context context, boolean enable) {
        Settings.Secure.setLocationProviderEnabled(context.getContentResolver(),
                LocationManager.GPS_PROVIDER, enable);
    }

    @SuppressWarnings("deprecation")
    public static void toggleGPRS(Context context, boolean enable) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        tm.setDataEnabled(enable);
    }

    @SuppressWarnings("deprecation")
    public static void toggleWifi(Context context, boolean enable) {
        // WifiManager comes from the application context so that the service does not hold on to
        // an activity context.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wm.setWifiEnabled(enable);
    }

    @SuppressWarnings("deprecation")
    public static void toggleBlueTooth(Context context, boolean enable) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // enable() and disable() only start the change; the adapter reports the new state later
        // through its state broadcast.
        if (enable) {
            adapter.enable();
        } else {
            adapter.disable();
        }
    }

    // ---- views ----

    public static void showToast(Context context, int resId) {
        // Toast.makeText needs a thread with a Looper, normally the main thread.
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Activity activity) {
        // The keyboard is closed through the focused view's window token; with no focused view
        // nothing happens.
        View focus = activity.getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    /** Drops the ImageView's drawable so its bitmap can be freed. */
    public static void releaseImageDrawable(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        Drawable drawable = imageView.getDrawable();
        if (drawable != null) {
            // Clearing the callback drops the drawable's reference back to the view, and
            // setImageDrawable(null) below drops the view's reference to the drawable, so neither
            // keeps the other alive.
            drawable.setCallback(null);
        }
        imageView.setImageDrawable(null);
    }

    /** Sets the ListView's height to the sum of its rows, for a list inside a scroll view. */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        // Before the first layout the width is 0, so rows are then measured without a limit.
        int width = listView.getWidth() > 0
                ? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position, so the
            // cost is one row view per item, and the list's recycled rows are not touched.
            View item = adapter.getView(i, null, listView);
            if (item.getLayoutParams() == null) {
                // list params: the list's own header/footer rows come back here and keep them
                item.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // An unspecified height lets each row report its full wrapped height.
            item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 100 px with 2 px dividers give 300 + 2 × 2 =
        // 304; an empty adapter gives 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
        // setLayoutParams already asks for a layout; requestLayout makes sure a parent scroll view
        // measures the new height.
        listView.requestLayout();
    }

    // ---- installed packages ----

    public static boolean isAppInstalled(Context context, String pkg) {
        // Null or empty names are rejected before PackageManager is asked; NameNotFoundException
        // below is the "not installed" answer.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String getAppName(Context context, String pkg) {
        try {
            PackageManager pm = context.getPackageManager();
            // loadLabel gives the label the launcher shows; a missing package gives null.
            return pm.getApplicationInfo(pkg, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static AppInfo getAppInfo(Context context, String pkg) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkg, 0);
            AppInfo info = new AppInfo();
            // Shared with getGameBoosterAPPInfo, so both models get the same four fields filled in
            // the same way.
            fillAppInfo(context, pi, info);
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A booster candidate (status 0) for a launchable non-system app, otherwise null. */
    public static GameBoosterAPP getGameBoosterAPPInfo(Context context, PackageInfo packageInfo) {
        if (packageInfo == null || packageInfo.applicationInfo == null
                || !PackageManagement.isNormalApp(context, packageInfo)) {
            return null;
        }
        GameBoosterAPP app = new GameBoosterAPP();
        fillAppInfo(context, packageInfo, app);
        app.setStatus(0);
        return app;
    }

    private static void fillAppInfo(Context context, PackageInfo pi, AppInfo info) {
        // loadLabel resolves the label resource, falling back to the package name when the app has
        // no label.
        info.setAppName(pi.applicationInfo.loadLabel(context.getPackageManager()).toString());
        info.setPackageName(pi.packageName);
        info.setVersionName(pi.versionName);
        // sourceDir is the path of the installed base APK.
        info.setAppPath(pi.applicationInfo.sourceDir);
    }

    @SuppressWarnings("deprecation")
    public static String getAppSignature(Context context, String pkg) {
        try {
            // GET_SIGNATURES is deprecated from API 28 in favour of GET_SIGNING_CERTIFICATES,
            // hence the suppressed warning; any failure, including a missing package, gives null.
            PackageInfo pi = context.getPackageManager().getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
            return signaturesToString(pi.signatures);
        } catch (Exception e) {
            return null;
        }
    }

    @SuppressWarnings("deprecation")
    public static String getAPKSignatures(String apkPath) {
        try {
            // getPackageArchiveInfo parses an APK file that need not be installed, so signatures
            // can be read from a downloaded file; it returns null for an archive it cannot parse.
            PackageInfo pi = BrivoViaApplication.getInstance().getPackageManager()
                    .getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            return pi == null ? null : signaturesToString(pi.signatures);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Concatenates each signature's hex text in array order with no separator, so an installed
     * app's result and a downloaded APK's can be compared with equals; no signatures gives null.
     */
    private static String signaturesToString(Signature[] signatures) {
        if (signatures == null || signatures.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Signature s : signatures) {
            sb.append(s.toCharsString());
        }
        return sb.toString();
    }

    /** A finished download whose version is not (yet) installed. */
    public static boolean isDownloadRecordNotInstall(Context context, DownloadRecord record) {
        // A missing package counts as version 0 here, so a complete record for version 5 of an app
        // that is not installed gives true, as does one for version 5 when version 4 is installed.
        return record != null && record.state == DownloadRecord.STATE_COMPLETE
                && getVersionCode(context, record.pkgName) < record.versionCode;
    }

    public static boolean isNpkApp(App app) {
        // Only a flag value of exactly 1 counts.
        return app != null && app.getHasNpk() == 1;
    }

    /** One ObbRecord per OBB file of the data pack. */
    public static List<ObbRecord> getObbListByNPK(NPK npk) {
        List<ObbRecord> list = new ArrayList<ObbRecord>();
        JSONArray names = npk.getFileName();
        // The names array decides how many records there are; without it the list is empty.
        if (names == null) {
            return list;
        }
        JSONArray baseUrls = npk.getObbBaseUrl();
        JSONArray urls = npk.getObbUrls();
        JSONArray crcs = npk.getObbCRC32();
        String dir = npk.getObbBaseLocalPath();
        // Without a local path the default is Android/obb/<package>; a relative path is resolved
        // under the external storage root, an absolute one used as it is, e.g. package a.b and
        // name main.obb give <storage>/Android/obb/a.b/main.obb.
        if (TextUtils.isEmpty(dir)) {
            dir = "Android/obb/" + npk.getPackageName();
        }
        File obbDir = dir.startsWith("/") ? new File(dir) : new File(Environment.getExternalStorageDirectory(), dir);
        // Only a single OBB file's size is known: the total minus the APK.
        long size = names.length() == 1 ? npk.getTotalFileSize() - npk.getApkFileSize() : 0;
        for (int i = 0; i < names.length(); i++) {
            String name = names.optString(i);
            // A missing per-file base url falls back to the first one, so one base can serve all
            // files: bases ["h/"] with urls ["x","y"] give "h/x" and "h/y".
            String base = baseUrls == null ? "" : baseUrls.optString(i, baseUrls.optString(0));
            String url = base + (urls == null ? "" : urls.optString(i));
            String crc = crcs == null ? "" : crcs.optString(i);
            // The CRC becomes the record's signature; without one, package and file name form it,
            // e.g. "a.b/main.obb".
            String signature = TextUtils.isEmpty(crc) ? npk.getPackageName() + "/" + name : crc;
            list.add(new ObbRecord(npk.getPackageName(), url, new File(obbDir, name).getPath(), signature, 0,
                    Math.max(0, size), ObbRecord.STATE_INIT));
        }
        return list;
    }

    // ---- launch, install ----

    /**
     * Launches a package; nothing happens when it has no launch activity. When the server answers
     * that another package is a game, FloatViewManagerService puts the floating button over it.
     */
    public static void startApp(final Context context, final String pkg) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            return;
        }
        // NEW_TASK lets a non-activity context start it and puts the other app in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // This app itself is never checked for being a game.
        if (pkg.equals(context.getPackageName())) {
            return;
        }
        // Asks the server whether pkg is a game; the answer arrives later in the callback, after
        // the app has already been launched.
        IsNormalGameRequest.createRequest(context, "{\"pkgName\":\"" + pkg + "\"}", new ResponseCallbackListener<JSONObject>() {
            @Override
            public void onResponseSuccess(JSONObject response, Object tag, boolean fromCache) {
                JSONArray games = response.optJSONArray("data");
                for (int i = 0; games != null && i < games.length(); i++) {
                    JSONObject game = games.optJSONObject(i);
                    // Only an entry whose pkgName equals the launched package and whose isGame is
                    // 1 starts the service, passing its gameId as "gameid"; a missing data array
                    // starts nothing.
                    if (pkg.equals(game.optString("pkgName")) && game.optInt("isGame") == 1) {
                        context.startService(new Intent(context, FloatViewManagerService.class)
                                .putExtra("gameid", game.optInt("gameId")));
                    }
                }
            }

            @Override
            public void onResponseFailure(VolleyError error, Object tag) {
            }
        }).sendRequest();
    }

    public static void startInstall(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type makes the system installer handle the file.
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void startUninstall(Context context, String pkg) {
        // The "package:" scheme tells the uninstaller which app to remove.
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + pkg));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void showInstalledAppDetails(Context context, String pkg) {
        // Opens the system settings page for this package's details.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + pkg));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * Opens a store url; a bare package name opens its store page. False when no app handles it.
     */
    public static boolean openMarketUrl(Context context, String url, HashMap<String, String> statistics) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (!url.contains("://")) {
            url = "market://details?id=" + url;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    // ---- pages ----

    public static void openMainActivity(Activity activity, String from) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("from", from);
        activity.startActivity(intent);
    }

    public static void openWebViewActivity(Context context, String url, HashMap<String, String> statistics) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        // Only the "primary" and "secondary" entries reach the page, inside a nested "breadcrumb"
        // Bundle; a null map sends no breadcrumb.
        if (statistics != null) {
            Bundle breadcrumb = new Bundle();
            breadcrumb.putString("from_primary", statistics.get("primary"));
            breadcrumb.putString("from_secondary", statistics.get("secondary"));
            intent.putExtra("breadcrumb", breadcrumb);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Intent for the app manager; newTask is for callers outside an activity. */
    public static Intent createAppManagerIntent(Context context, int tab, int expandGroup, boolean newTask) {
        Intent intent = new Intent(context, AppManagerActivity.class);
        intent.putExtra("tabx", tab);
        intent.putExtra("expand", expandGroup);
        // CLEAR_TOP with NEW_TASK brings back an existing app manager and finishes the activities
        // above it instead of stacking another copy.
        if (newTask || !(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        return intent;
    }

    public static void openAppManager(Activity activity, int tab, int expandGroup, boolean newTask) {
        activity.startActivity(createAppManagerIntent(activity, tab, expandGroup, newTask));
    }

    public static void openAppDetails(Context context, int gameId, HashMap<String, String> statistics, String from) {
        PageSwitcher.switchToSubPage(context, FragmentFactory.FRAGMENT_TYPE_DETAIL,
                appDetailArgs(gameId, statistics, from));
    }

    public static void openAppDetails(Context context, int gameId, HashMap<String, String> statistics, String from,
            Bundle extras) {
        // putAll runs after the base args are set, so an extras key such as "from" overrides the
        // value set here.
        Bundle args = appDetailArgs(gameId, statistics, from);
        if (extras != null) {
            args.putAll(extras);
        }
        PageSwitcher.switchToSubPage(context, FragmentFactory.FRAGMENT_TYPE_DETAIL, args);
    }

    public static void openAppDetails(Context context, int gameId, HashMap<String, String> statistics, String from,
            int openTabId) {
        Bundle args = appDetailArgs(gameId, statistics, from);
        args.putInt("openTabId", openTabId);
        PageSwitcher.switchToSubPage(context, FragmentFactory.FRAGMENT_TYPE_DETAIL, args);
    }

    private static Bundle appDetailArgs(int gameId, HashMap<String, String> statistics, String from) {
        Bundle args = new Bundle();
        args.putInt("gameid", gameId);
        // HashMap is Serializable, so the map can travel in the Bundle as it is; null is stored as
        // null.
        args.putSerializable("statistics", statistics);
        args.putString("from", from);
        return args;
    }

    public static void openCategoryDetail(Context context, String cateKey, HashMap<String, String> statistics) {
        Bundle args = new Bundle();
        args.putString("catkey", cateKey);
        args.putSerializable("statistics", statistics);
        PageSwitcher.switchToSubPage(context, FragmentFactory.FRAGMENT_TYPE_CATEGORY_DETAIL, args);
    }

    public static void openFeaturedDetail(Context context, String id, HashMap<String, String> statistics) {
        PageSwitcher.switchToSubPage(context, FragmentFactory.FRAGMENT_TYPE_FEATURED_DETAIL,
                featuredArgs(id, statistics));
    }

    private static Bundle featuredArgs(String id, HashMap<String, String> statistics) {
        Bundle args = new Bundle();
        args.putString("colmid", id);
        // FeaturedDetailsFragment needs a map.
        args.putSerializable("statistics", statistics != null ? statistics : new HashMap<String, String>());
        return args;
    }

    /** Explicit intent for a sub page of the given fragment type, e.g. as a notification target. */
    private static Intent createSubPageIntent(Context context, int fragmentType, Bundle args) {
        Intent intent = new Intent(context, SubActivity.class);
        // SubActivity reads the fragment type and args from these two extras to build the page.
        intent.putExtra(NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_TYPE, fragmentType);
        intent.putExtra(NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_ARGS, args);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent creatAppDetailIntent(Context context, int gameId, HashMap<String, String> statistics) {
        // The "from" value is "" for these intents.
        return createSubPageIntent(context, FragmentFactory.FRAGMENT_TYPE_DETAIL,
                appDetailArgs(gameId, statistics, ""));
    }

    /** A push "down" link: opens the app's detail page, where the download is offered. */
    public static Intent createDirectDownloadIntent(Context context, int gameId, NotificationsInfo info) {
        HashMap<String, String> statistics = new HashMap<String, String>();
        // A fromGcm of 1 gives "gcm", any other value "msg"; the message code becomes the
        // secondary entry.
        statistics.put("primary", info.fromGcm == 1 ? "gcm" : "msg");
        statistics.put("secondary", String.valueOf(info.code));
        return creatAppDetailIntent(context, gameId, statistics);
    }

    public static Intent createFeaturedDetailIntent(Context context, String id, HashMap<String, String> statistics) {
        Bundle args = featuredArgs(id, statistics);
        // Callers may replace the "type" extra with the featured tab name, so the host can read
        // the fragment type from the args too.
        args.putInt(NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_TYPE, FragmentFactory.FRAGMENT_TYPE_FEATURED_DETAIL);
        return createSubPageIntent(context, FragmentFactory.FRAGMENT_TYPE_FEATURED_DETAIL, args);
    }

    public static Intent createGiftDetailIntent(Context context, int gameId, long kaId) {
        Bundle args = new Bundle();
        // gameId is widened and stored with putLong, so the page must read "gameid" with getLong,
        // not getInt.
        args.putLong("gameid", gameId);
        args.putLong("giftid", kaId);
        return createSubPageIntent(context, FragmentFactory.FRAGMENT_TYPE_GIFT_DETAIL, args);
    }

    public static Intent createGuideDetailIntent(Context context, long guideId) {
        Bundle args = new Bundle();
        args.putLong("guideid", guideId);
        return createSubPageIntent(context, FragmentFactory.FRAGMENT_TYPE_GUIDE_DETAIL, args);
    }

    public static void shouldStartLogin(Activity activity, boolean relogin, String from) {
        shouldStartLogin(activity, relogin, from, null);
    }

    /** Opens the login dialog when no one is logged in, or always when relogin is set. */
    public static void shouldStartLogin(Activity activity, boolean relogin, String from, String tips) {
        // relogin opens the dialog even for a logged-in user.
        if (!relogin && AccountManager.getInstance().isLogined()) {
            return;
        }
        Bundle args = new Bundle();
        args.putString("from", from);
        // "tips" is put only when non-empty, so the dialog sees no key at all rather than an empty
        // one.
        if (!TextUtils.isEmpty(tips)) {
            args.putString("tips", tips);
        }
        PageSwitcher.switchToDialogAccountActivity(activity, args);
    }

    /** Posts an "updates available" notification for the packages offered by the update check. */
    @SuppressWarnings("deprecation")
    public static void addMsgNotification(Context context, JSONObject json) {
        if (context == null || json == null) {
            return;
        }
        int count = 0;
        // Keys are package names, each mapped to an object carrying the offered versionCode.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String pkg = keys.next();
            JSONObject body = json.optJSONObject(pkg);
            // Non-object bodies and packages that are not installed are skipped, so they never
            // count.
            if (body == null || !isAppInstalled(context, pkg)) {
                continue;
            }
            // E.g. installed 10 and offered 12 counts unless 12 is stored as ignored; a stored 11
            // still lets it count.
            int versionCode = body.optInt("versionCode");
            // A version the user chose to ignore is stored under the package name.
            if (getVersionCode(context, pkg) < versionCode
                    && Prefs.getSharedPreferences().getInt(pkg, 0) != versionCode) {
                count++;
            }
        }
        // With nothing to report no notification is posted, and an earlier one is left as it is.
        if (count == 0) {
            return;
        }
        // The target is the app manager with tab 0 and expandGroup -1, started as a new task
        // because a notification starts it from outside any activity; FLAG_UPDATE_CURRENT
        // refreshes the extras of the PendingIntent kept under this request code.
        PendingIntent pi = PendingIntent.getActivity(context, UPDATE_NOTIFICATION_ID,
                createAppManagerIntent(context, 0, -1, true),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // The text is the update string followed by the count, e.g. " (3)" for three packages;
        // autoCancel removes the notification when it is tapped.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.update) + " (" + count + ")")
                .setAutoCancel(true)
                .setContentIntent(pi);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under the same id replaces an earlier update notification rather than adding a
        // second one.
        nm.notify(UPDATE_NOTIFICATION_ID, builder.build());
    }
}
