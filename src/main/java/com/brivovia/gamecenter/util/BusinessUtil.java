/*
 * Static helpers that supply device and install details: identifiers from the telephony and Wi-Fi
 * services, a country code with fallbacks, a channel id decoded from an encoded config asset, m9
 * encode and decode wrappers, and per-purpose storage directories. Most results are kept in static
 * fields after the first lookup. Only the own-channel lookup holds a lock while it fills its
 * cache. Both channel readers share the same Base64, in-place decode and split steps under
 * M9_ENCODER_LOCK.
 */
package com.brivovia.gamecenter.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Base64;

import cn.uc.security.MessageDigest;

import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.manager.VersionManagement;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class BusinessUtil {

    /**
     * Platform code passed to every m9Encode call.
     */
    private static final int PLATFORM_GAME = 5;

    /**
     * Lazy caches filled on the first non-null result. Apart from channelId they are written
     * without locking, so concurrent first calls may each perform the lookup.
     */
    private static String uuid;
    private static String imei;
    private static String imsi;
    private static String country;
    private static String stateCountry;
    private static String imeiM9EncodedBase64;
    private static String channelId;

    /**
     * Guards the check-then-fill of channelId. Once the first call finishes, every later caller
     * gets the cached value without touching preferences or assets.
     */
    private static final Object GET_CHANNEL_ID_LOCK = new Object();
    /**
     * Serialises the in-place decode in both channel readers; the synchronized m9Decode method
     * locks on the class instead of this object.
     */
    private static final Object M9_ENCODER_LOCK = new Object();

    /**
     * Directory caches; each getter fills its field once and calls mkdirs on every call.
     */
    private static File APKS_CACHE_DIR;
    private static File IMAGE_CACHE_DIR;
    private static File PACKET_IMAGE_CACHE_DIR;
    private static File FAV_IMAGE_CACHE_DIR;
    private static File NOTICATION_CACHE_DIR;
    private static File WEBIMAGE_CACHE_DIR;
    private static File UPGRADE_CACHE_DIR;

    /**
     * 获取应用uuid
     */
    public static String getAppUUID(final Context context) {
        // The uuid comes from the "BrivoViaClient" preferences via ensureUUIDIsExisting; once it
        // is cached, later calls ignore the context.
        if (uuid == null) {
            uuid = BrivoViaApplication.getInstance().ensureUUIDIsExisting(
                    context.getSharedPreferences("BrivoViaClient", 0));
        }
        return uuid;
    }

    /**
     * 获取设备IMEI。
     */
    public static String getDeviceIMEI() {
        if (imei == null) {
            TelephonyManager tm = (TelephonyManager) BrivoViaApplication.getInstance()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // A null device id is not cached, so the telephony service is asked again on the next
            // call.
            imei = tm.getDeviceId();
        }
        return imei;
    }

    /**
     * 获取设备IMSI。
     */
    public static String getDeviceIMSI() {
        if (imsi == null) {
            TelephonyManager tm = (TelephonyManager) BrivoViaApplication.getInstance()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Cached the same way as the IMEI, with null results queried again.
            imsi = tm.getSubscriberId();
        }
        return imsi;
    }

    /**
     * 获取国家码
     */
    public static String getCountry(final Context context) {
        // Recomputed while the cached value is empty or "MEXX" in any case.
        if (TextUtils.isEmpty(country) || country.equalsIgnoreCase("MEXX")) {
            // Version 17 always reports "SA" here.
            if (GlobalVars.currentVersion == 17) {
                country = "SA";
            } else {
                if (TextUtils.isEmpty(country)) {
                    // Fallback order: the SIM's ISO code, then the default locale's country, then
                    // "SA".
                    TelephonyManager tm = (TelephonyManager) BrivoViaApplication.getInstance()
                            .getSystemService(Context.TELEPHONY_SERVICE);
                    country = tm.getSimCountryIso();
                }

                if (TextUtils.isEmpty(country)) {
                    Locale locale = Locale.getDefault();
                    country = locale.getCountry();
                }

                if (TextUtils.isEmpty(country)) {
                    country = "SA";
                }
            }
        }
        return country;
    }

    /**
     * 获取国家码
     */
    public static String getStateCountry(final Context context) {
        if (TextUtils.isEmpty(stateCountry)
                || stateCountry.equalsIgnoreCase("MEXX")) {
            // Delegates to VersionManagement and asks again while the cached value is empty or
            // "MEXX".
            stateCountry = VersionManagement.getCountryCode(context);
        }
        return stateCountry;
    }

    /**
     * 得到本地MAC地址
     */
    public static String getLocalMacAddress() {
        // Not cached; read from the current Wi-Fi connection info on each call.
        WifiManager wifi = (WifiManager) BrivoViaApplication.getInstance().getSystemService(
                Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        return info.getMacAddress();
    }

    /**
     * 获取设备M9加密并Base64后的IMEI。
     */
    public static String getDeviceIMEIM9EncodedBase64(final Context context) {
        if (imeiM9EncodedBase64 == null) {
            String tmpImei = getDeviceIMEI();
            // A missing IMEI caches an empty string, so later calls do not query again.
            if (tmpImei == null || tmpImei.length() == 0) {
                imeiM9EncodedBase64 = "";
            } else {
                // M9 Encode
                try {
                    // The UTF-8 bytes of the IMEI are encoded with PLATFORM_GAME, then
                    // Base64-encoded.
                    byte[] bytes = m9Encode(tmpImei.getBytes("utf-8"));

                    // Base64 Encode
                    imeiM9EncodedBase64 = new String(Base64.encode(bytes, Base64.DEFAULT),
                            "utf-8");
                    // Base64.DEFAULT wraps lines and ends with a newline, so stripping every CR/LF
                    // run leaves a single line. If any step throws, the field stays null and the
                    // next call retries.
                    imeiM9EncodedBase64 = imeiM9EncodedBase64.replaceAll("(\r?\n)+", "");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return imeiM9EncodedBase64;
    }

    /**
     * Return the wifi ip adress.
     */
    public static String getDeviceIPAddress() {
        WifiManager wifiManager = (WifiManager) BrivoViaApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        return Formatter.formatIpAddress(ipAddress);
    }

    // M9 加密key（占位值，需替换为实际key）
    static int[] M9_SECRET_KEY = { 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00 };

    /**
     * Returns this app's channel id from one of three sources in order: the cached value, the
     * stored preference, or the first line of the bundled config asset. The result, or "unknown"
     * when none is found, is cached for the life of the process.
     */
    public static String getChannelId(final Context context) {
        synchronized (GET_CHANNEL_ID_LOCK) {
            if (BusinessUtil.channelId != null) {
                return BusinessUtil.channelId;
            }

            String id = null;
            // A preference written by an earlier run skips the asset entirely.
            id = Prefs.getSharedPreferences().getString("pref_channel_id", null);

            // Read channel Id from assets.
            if (id == null) {
                BufferedReader br = null;
                try {
                    br = new BufferedReader(new InputStreamReader(context.getAssets().open(
                            "UCGameConfig.ini")));
                    // Only the first line of the asset is read; an empty asset leaves id null.
                    String tmpStr = br.readLine();
                    if (tmpStr != null) {
                        synchronized (M9_ENCODER_LOCK) {
                            byte[] decoded = Base64.decode(tmpStr, Base64.DEFAULT);
                        
                            // Decodes in place; the payload then sits at offset 8 with length
                            // decoded.length - 10, the same range that m9Decode reports.
                            MessageDigest.m9Decode(decoded, M9_SECRET_KEY);

                            // uuid=<uuid>;channelId=<channelId>;
                            String str = new String(decoded, 8, decoded.length - 10);
                            // Keeps the text between the first and second '='; for example, "k=v;"
                            // gives "v;". A payload without '=' throws, is caught below, and
                            // leaves id null.
                            id = str.split("=")[1];
                        }

                        // Only a parsed id is persisted; the "unknown" fallback is never written
                        // to preferences.
                        Prefs.putObj("pref_channel_id", id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (br != null) {
                        try {
                            br.close();
                        } catch (Exception e) {
                            // Do nothing.
                        }
                    }
                }
                if (id == null) {
                    // "unknown" is still cached in channelId, so the asset is not read again in
                    // this process.
                    id = "unknown";
                }
            }

            BusinessUtil.channelId = id;
            return id;
        }
    }
    
    /**
     * Reads the channel id bundled inside another installed package's APK at ai.sourceDir; an
     * unknown package or an empty result both give "unknown".
     */
    public static String getChannelId(Context context, final String pkgName) {
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(pkgName, 0);
        } catch (Exception ex) {
            // Do nothing;
        }
        final String channelId;
        if (ai == null) {
            channelId = "unknown";
        } else {
            // Reads the package's own APK file rather than this app's assets.
            channelId = getChannelId(new File(ai.sourceDir));
            if (TextUtils.isEmpty(channelId)) {
                return "unknown";
            }
        }
        return channelId;
    }
    
    /**
     * Uses the same Base64, in-place decode and split steps as the asset path, but reads the first
     * line of the config entry under assets/ inside the given APK.
     */
    private static String getChannelId(final File apkFile) {
        final String entryName = "assets/UCGameConfig.ini";
        ZipFile zipFile = null;
        ZipEntry entry = null;
        BufferedReader br = null;
        try {
            zipFile = new ZipFile(apkFile);

            if (zipFile == null) {
                return "";
            }

            entry = zipFile.getEntry(entryName);
            // An APK without the entry yields "", which the caller maps to "unknown".
            if (entry == null) {
                return "";
            }
            br = new BufferedReader(new InputStreamReader(zipFile.getInputStream(entry)));
            String tmpStr = br.readLine();
            if (tmpStr != null) {
                synchronized (M9_ENCODER_LOCK) {
                    byte[] decoded = Base64.decode(tmpStr, Base64.DEFAULT);

                    MessageDigest.m9Decode(decoded, M9_SECRET_KEY);

                    // uuid=<uuid>;channelId=<channelId>;
                    String str = new String(decoded, 8, decoded.length - 10);
                    return str.split("=")[1];
                }
            }
        } catch (Exception e) {
            // Any failure, including a payload without '=', falls through to the final return of
            // "".
            e.getMessage();
        } finally {
            // The reader and the zip are closed on every path, including the returns inside try.
            Util.closeCloseable(br);
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (Exception ex) {
                    // Do nothing.
                }
            }
        }
        return "";
    }

    /**
     * M9加密
     */
    public static byte[] m9Encode(byte[] oriDate) {
        // Encodes with PLATFORM_GAME and the shared key; getDeviceIMEIM9EncodedBase64
        // Base64-encodes the result.
        return MessageDigest.m9Encode(PLATFORM_GAME, oriDate, M9_SECRET_KEY);
    }

    /**
     * M9解密（原地解密）
     * 
     * @return 数组中下标0表示数据开始，下标1表示数据长度
     */
    public synchronized static int[] m9Decode(byte[] oriDate) {
        // Decodes the array in place and returns the payload's offset and length; for example, a
        // 30-byte array gives {8, 20}.
        MessageDigest.m9Decode(oriDate, M9_SECRET_KEY);
        return new int[] { 8, oriDate.length - 10 };
    }

    /**
     * 获取apks目录文件
     */
    public static File getApksFilesDir(Context context) {
        // Unlike the other download-based getters, this one returns null when external storage is
        // unavailable instead of falling back to internal "cache".
        if (APKS_CACHE_DIR == null) {
            File apksDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (apksDir == null) {
                return null;
            }
            apksDir.mkdirs();

            APKS_CACHE_DIR = new File(apksDir, "apks");
        }
        // Calling mkdirs on every call recreates the folder if it was deleted after being cached.
        APKS_CACHE_DIR.mkdirs();
        return APKS_CACHE_DIR;
    }

    /**
     * 获取image目录文件
     */
    public static File getImageFilesDir(Context context) {
        if (IMAGE_CACHE_DIR == null) {
            File imageDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (imageDir == null) {
                imageDir = new File(context.getFilesDir(), "cache");
            }
            imageDir.mkdirs();

            IMAGE_CACHE_DIR = new File(imageDir, "images");
        }
        // Falls back to "cache" under internal files when external storage is unavailable, as the
        // packet, favourite and upgrade folders below also do.
        IMAGE_CACHE_DIR.mkdirs();
        return IMAGE_CACHE_DIR;
    }
    
    public static File getPacketImageFilesDir(Context context) {
        if (PACKET_IMAGE_CACHE_DIR == null) {
            File imageDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (imageDir == null) {
                imageDir = new File(context.getFilesDir(), "cache");
            }
            imageDir.mkdirs();

            PACKET_IMAGE_CACHE_DIR = new File(imageDir, "packetimages");
        }
        PACKET_IMAGE_CACHE_DIR.mkdirs();
        return PACKET_IMAGE_CACHE_DIR;
    }
    
    public static File getFavoriteImageFilesDir(Context context) {
        if (FAV_IMAGE_CACHE_DIR == null) {
            File imageDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (imageDir == null) {
                imageDir = new File(context.getFilesDir(), "cache");
            }
            imageDir.mkdirs();

            FAV_IMAGE_CACHE_DIR = new File(imageDir, "fav_images");
        }
        FAV_IMAGE_CACHE_DIR.mkdirs();
        return FAV_IMAGE_CACHE_DIR;
    }

    /**
     * 获取网络图片缓存目录
     */
    public static File getWebImageCacheDir(Context context) {
        if (WEBIMAGE_CACHE_DIR == null) {
            // Based on the external cache directory rather than the external downloads directory
            // used above.
            File webCacheDir = context.getExternalCacheDir();
            if (webCacheDir == null) {
                webCacheDir = new File(context.getFilesDir(), "cache");
            }
            webCacheDir.mkdirs();

            WEBIMAGE_CACHE_DIR = new File(webCacheDir, "webimages");
        }
        WEBIMAGE_CACHE_DIR.mkdirs();
        return WEBIMAGE_CACHE_DIR;
    }

    /**
     * 获取APP升级安装包目录。
     */
    public static File getUpgradeCacheDir(Context context) {
        if (UPGRADE_CACHE_DIR == null) {
            File upgradeDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            if (upgradeDir == null) {
                upgradeDir = new File(context.getFilesDir(), "cache");
            }
            upgradeDir.mkdirs();

            UPGRADE_CACHE_DIR = new File(upgradeDir, "upgrade");
        }
        UPGRADE_CACHE_DIR.mkdirs();
        return UPGRADE_CACHE_DIR;
    }

    /**
     * 获取通知图标缓存目录
     */
    public static File getNoticationImageCacheDir(Context context) {
        if (NOTICATION_CACHE_DIR == null) {
            // Based on the external notifications directory, with the same internal "cache"
            // fallback.
            File noticationCacheDir = context
                    .getExternalFilesDir(Environment.DIRECTORY_NOTIFICATIONS);
            if (noticationCacheDir == null) {
                noticationCacheDir = new File(context.getFilesDir(), "cache");
            }
            noticationCacheDir.mkdirs();

            NOTICATION_CACHE_DIR = new File(noticationCacheDir, "image");
        }
        NOTICATION_CACHE_DIR.mkdirs();
        return NOTICATION_CACHE_DIR;
    }

    /**
     * 返回Java错误日志存储目录。
     */
    public static File getCrashLogDir(Context context) {
        // Always in internal storage, so crash logs do not depend on external storage.
        File f = new File(context.getFilesDir(), "crash");
        f.mkdirs();
        return f;
    }

    /**
     * 获取JNI Native层（C++）错误日志存储目录。
     */
    public static File getJNICrashLogDir(Context context) {
        File f = new File(context.getFilesDir(), "jnicrash");
        f.mkdirs();
        return f;
    }

    /**
     * 根据appId（gameId）和pkgName生成key。
     */
    public static String keyFromGameIdAndPkgName(int gameId, String pkgName) {
        // Concatenates with no separator; for example, gameId 12 and "com.a" give "12com.a".
        return String.valueOf(gameId) + pkgName;
    }

    public static String getNetworkType(Context context) {
        if (context == null) {
            return "unknown";
        } else {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // Returns "unknown" for a null context or no active network; otherwise the type name,
            // such as "WIFI" or "MOBILE".
            return info == null ? "unknown" : info.getTypeName();
        }
    }

    public static String getSubChannelID(Context context) {
        // The value comes from the stored referrer preference; the context is only checked for
        // null.
        return context == null ? "unknown" : Prefs.getSharedPreferences().getString(
                "pref_key_googleplay_referrer", "unknown");
    }

    /**
     * 判断当前是否为GP渠道
     */
    public static boolean isGPChannel() {
        // Compares this app's channel id with "kd_25", ignoring case; the first call may read the
        // config asset.
        return getChannelId(BrivoViaApplication.getInstance().getApplicationContext()).equalsIgnoreCase("kd_25");
    }

}
