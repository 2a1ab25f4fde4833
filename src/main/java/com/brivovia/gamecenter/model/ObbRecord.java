/*
 * Holds the download record of one obb file for a package: its source URL, local destination path,
 * signature, bytes downloaded so far, total length and a state from the STATE_ constants. toString
 * turns the fields into a JSON string, and formJsonStrToObject builds a record back from a JSON
 * string. Neither method throws: JSON errors give an empty string or null instead.
 */
package com.brivovia.gamecenter.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ObbRecord {

    /**
     * 初始状态
     */
    public static final int STATE_INIT = 0;
    /**
     * 下载中
     */
    public static final int STATE_DOWNLOADING = 1;
    /**
     * 停止
     */
    public static final int STATE_STOP = 2;
    /**
     * 完成
     */
    public static final int STATE_COMPLETE = 3;
    /**
     * 错误
     */
    public static final int STATE_ERROR = 4;


    private String pkgName;            //这个obb文件对应的包名
    private String obbUrl;            //这个obb文件的下载地址
    private String obbDestPath;        //这个obb文件下载后存储到本地的路径
    private String signature;            //这个obb文件的签名
    private long downloadedBytes;    //已经下载的大小，如果<fileLength表示此文件的下载没有完成
    private long fileLength;            //这个obb文件的总大小
    private int state;                  //状态 0 未开始  1 正在下载  2 已停止  3 完成  4 错误



    /**
     * Stores every argument as given, with no checks, so obbState may hold any int, not only one
     * of the STATE_ constants.
     */
    public ObbRecord(String pkgName, String obbUrl, String obbDestPath, String signature, long downloadedBytes, long fileLength, int obbState) {
        this.pkgName = pkgName;
        this.obbUrl = obbUrl;
        this.obbDestPath = obbDestPath;
        this.signature = signature;
        this.downloadedBytes = downloadedBytes;
        this.fileLength = fileLength;
        this.state = obbState;
    }

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getObbDestPath() {
        return obbDestPath;
    }

    public void setObbDestPath(String obbDestPath) {
        this.obbDestPath = obbDestPath;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getFileLength() {
        return fileLength;
    }

    public void setFileLength(long fileLength) {
        this.fileLength = fileLength;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getObbUrl() {
        return obbUrl;
    }

    public void setObbUrl(String obbUrl) {
        this.obbUrl = obbUrl;
    }

    @Override
    public String toString() {
        // Starts empty so that a JSONException returns an empty string rather than null.
        String result = "";
        try {
            JSONObject obj = new JSONObject();
            obj.put("pkgName", pkgName);
            obj.put("obbDestPath", obbDestPath);
            obj.put("signature", signature);
            obj.put("obbUrl", obbUrl);
            obj.put("downloadedBytes", downloadedBytes);
            obj.put("fileLength", fileLength);
            obj.put("state", state);
            result = obj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Keys missing from the JSON fall back to optString's empty string and optLong's and optInt's
     * 0. The state is read from the key obbState, so a string without it gives STATE_INIT (0).
     */
    public static ObbRecord formJsonStrToObject(String record) {
        ObbRecord or = null;
        try {
            // Null or empty input returns null before any parsing is tried.
            if (TextUtils.isEmpty(record)) {
                return null;
            }
            JSONObject obj = new JSONObject(record);
            or = new ObbRecord(obj.optString("pkgName"), obj.optString("obbUrl"), obj.optString("obbDestPath"),
                    obj.optString("signature"), obj.optLong("downloadedBytes"),
                    obj.optLong("fileLength"), obj.optInt("obbState"));
        } catch (Exception e) {
        }
        // Any exception thrown while building, such as malformed JSON, is swallowed and leaves or
        // as null.
        return or;
    }
}
