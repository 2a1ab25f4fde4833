/*
 * A mutable holder with no parsing or checks of its own; whatever a caller sets is kept as given.
 * Besides the server's description of the APK and its data files, it carries local state that
 * callers fill in: the OBB base folder, the zip path and the dpkValid flag. The JSONArray getters
 * return the stored arrays themselves, so a caller's edits to them change this object.
 */
package com.brivovia.gamecenter.model;

import org.json.JSONArray;

/**
 * Data-pack (NPK/DPK) description of a game as NetService.getNPKGameInfo reads it: the APK, and
 * per OBB file its name, base URL, relative URL and CRC32 in parallel JSON arrays.
 */
public class NPK {
    private String name;
    private String iconUrl;
    private String description;
    private String packageName;
    private int versionCode;
    private String versionName;
    private String signature;
    private int status;
    /**
     * These sizes are long, so values past Integer.MAX_VALUE fit, which the int package sizes used
     * elsewhere cannot hold.
     */
    private long totalFileSize;
    private long apkFileSize;
    private String apkName;
    private String apkDownloadUrl;
    /**
     * The APK checksum is kept as text, not as a number.
     */
    private String apkCRC32;
    private String obbBaseLocalPath;
    private String zipLocalPath;
    /**
     * The four arrays are parallel. Entry i of fileName, obbBaseUrl, obbUrls and obbCRC32 describe
     * the same file, so they must have equal length and order. For example, the second file uses
     * fileName[1] together with obbBaseUrl[1], obbUrls[1] and obbCRC32[1].
     */
    private JSONArray fileName;
    private JSONArray obbBaseUrl;
    private JSONArray obbUrls;
    private JSONArray obbCRC32;
    /**
     * Defaults to false until setDpkValid is called.
     */
    private boolean dpkValid;

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String value) {
        iconUrl = value;
    }

    public void setDescription(String value) {
        description = value;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String value) {
        packageName = value;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int value) {
        versionCode = value;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String value) {
        versionName = value;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String value) {
        signature = value;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int value) {
        status = value;
    }

    public long getTotalFileSize() {
        return totalFileSize;
    }

    public void setTotalFileSize(long value) {
        totalFileSize = value;
    }

    public long getApkFileSize() {
        return apkFileSize;
    }

    public void setApkFileSize(long value) {
        apkFileSize = value;
    }

    public void setApkName(String value) {
        apkName = value;
    }

    public String getApkDownloadUrl() {
        return apkDownloadUrl;
    }

    public void setApkDownloadUrl(String value) {
        apkDownloadUrl = value;
    }

    public void setApkCRC32(String value) {
        apkCRC32 = value;
    }

    public String getObbBaseLocalPath() {
        return obbBaseLocalPath;
    }

    public void setObbBaseLocalPath(String value) {
        obbBaseLocalPath = value;
    }

    public void setZipLocalPath(String value) {
        zipLocalPath = value;
    }

    /**
     * Returns the array object itself, not a copy.
     */
    public JSONArray getFileName() {
        return fileName;
    }

    public void setFileName(JSONArray value) {
        fileName = value;
    }

    public JSONArray getObbBaseUrl() {
        return obbBaseUrl;
    }

    public void setObbBaseUrl(JSONArray value) {
        obbBaseUrl = value;
    }

    public JSONArray getObbUrls() {
        return obbUrls;
    }

    public void setObbUrls(JSONArray value) {
        obbUrls = value;
    }

    public JSONArray getObbCRC32() {
        return obbCRC32;
    }

    public void setObbCRC32(JSONArray value) {
        obbCRC32 = value;
    }

    public boolean isDpkValid() {
        return dpkValid;
    }

    public void setDpkValid(boolean value) {
        dpkValid = value;
    }
}
