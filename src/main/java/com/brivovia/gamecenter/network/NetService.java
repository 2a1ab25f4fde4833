/*
 * Wraps every HTTP call the game center client makes to its API host: it builds the shared query
 * string, fetches JSON documents, posts compressed device and app data, and streams files to disk.
 * Most GET methods read the whole body into memory and parse it as a JSONObject, treating a
 * literal "{}" body as no result. The POST helpers gzip the payload, optionally pass it through
 * BusinessUtil.m9Encode, and retry with growing pauses. Responses come back as raw text, plain
 * gzip, or m9-wrapped gzip, and each caller pairs with the matching reader. The only shared state
 * is the upgradable-apps cache, guarded by one lock; failures are mostly logged and turned into
 * null or false.
 */
package com.brivovia.gamecenter.network;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.model.NPK;
import com.brivovia.gamecenter.util.BusinessUtil;
import com.brivovia.gamecenter.util.GZIP;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

public class NetService {

    /**
     * 已更新应用数据缓存,以便在短时间内重复查询已更新应用无需网络查询
     */
    private static JSONObject mUpgradableAppsCache;
    /**
     * Time the cache was last filled, in epoch milliseconds; 0 means there is no usable cache, and
     * every failed refresh resets it to 0 so the next call goes to the network.
     */
    private static long mUpgradableAppsCacheTimestamp = 0;
    /**
     * Cache lifetime of 1000 * 60 * 30 = 1,800,000 ms, i.e. 30 minutes.
     */
    private static final long UPGRADABLE_APPS_CACHE_TIMEOUT = 1000 * 60 * 30;
    /**
     * Lock held for the whole of getUpgradableApps, so the cache object and its timestamp are
     * always read and written together, and concurrent callers wait for one network fetch.
     */
    private static final Object SYNC_UPGRADABLE_APPS_OBJECT = new Object();

    /**
     * 请求公共部分url
     * @param context
     * @param requestAddr 请求地址
     * @return StringBuilder  url
     */
    public static StringBuilder buildUrl(Context context, String requestAddr) {
        // Uses the ordinary country value; only the three-argument form can switch to the state
        // country.
        return buildUrl(context, requestAddr, false);
    }

    /**
     * The result always starts its query with "?", so requestAddr must be a bare path with no
     * query of its own; callers may keep appending "&name=value" pairs to the returned builder.
     */
    public static StringBuilder buildUrl(Context context, String requestAddr, boolean isState) {
        // The host comes from the application singleton on every call, so a host change there
        // affects the next URL built.
        StringBuilder urlBuffer = new StringBuilder(BrivoViaApplication.getInstance().getApiHost());
        urlBuffer.append(requestAddr);
        urlBuffer.append("?platform=android");
        // A fresh millisecond timestamp makes every URL unique, e.g. "&t=1700000000000", so two
        // otherwise identical requests never share a URL.
        urlBuffer.append("&t=").append(System.currentTimeMillis());
        urlBuffer.append("&version=").append(Util.getVersionName(context));
        urlBuffer.append("&uuid=").append(BusinessUtil.getAppUUID(context));
        urlBuffer.append("&ch=").append(BusinessUtil.getChannelId(context));
        // The identifier value comes from BusinessUtil already encoded and is appended without
        // further URL encoding, as are the other BusinessUtil values here.
        urlBuffer.append("&imei=").append(BusinessUtil.getDeviceIMEIM9EncodedBase64(context));
        urlBuffer.append("&imsi=").append(BusinessUtil.getDeviceIMSI());
        // The MAC parameter is always sent with an empty value.
        urlBuffer.append("&mac_address=").append("");
        // Only the model string is URL-encoded here, since device model names may contain spaces
        // or other characters not allowed in a query.
        urlBuffer.append("&model=").append(Util.urlEncode(Build.MODEL));
        urlBuffer.append("&systemversion=").append(Build.VERSION.RELEASE);
        urlBuffer.append("&network=").append(NetworkUtil.getNetworkState(context).getName());
        urlBuffer.append("&build=").append(context.getString(R.string.build));
        // isState picks which BusinessUtil method supplies the country parameter; the parameter
        // name stays "country" either way.
        if (!isState) {
            urlBuffer.append("&country=").append(BusinessUtil.getCountry(context));
        } else {
            urlBuffer.append("&country=").append(BusinessUtil.getStateCountry(context));
        }
        urlBuffer.append("&lang=").append(GlobalVars.currentLanguage);
        urlBuffer.append("&api_level=").append(Build.VERSION.SDK_INT);
        urlBuffer.append("&app_name=jy_gamemanager");
        urlBuffer.append("&app_flag=0");
        urlBuffer.append("&version_code=").append(Util.getVersionCode(context));
        return urlBuffer;
    }

    /**
     * Drains the stream to its end and decodes the bytes as UTF-8; an empty stream gives null
     * rather than an empty string, so callers must null-check before parsing. The stream is not
     * closed here.
     */
    public static String readInputStreamAsString(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        byte[] bytes = new byte[4096];
        int lenRead = 0;
        // read returns -1 only at end of stream; a 0-length read is skipped by the check below and
        // the loop continues.
        while ((lenRead = is.read(bytes)) != -1) {

            if (lenRead > 0) {
                baos.write(bytes, 0, lenRead);
            }

        }

        // A body of zero bytes yields null, which callers treat as no result.
        if (baos.size() > 0) {
            return baos.toString("utf-8");
        }

        return null;
    }

    /**
     * True once more than 30 minutes have passed; exactly 1,800,000 ms after createTime still
     * counts as fresh because the comparison is strictly greater.
     */
    private static boolean hasCacheExpired(final long createTime) {
        return System.currentTimeMillis() - createTime > UPGRADABLE_APPS_CACHE_TIMEOUT;
    }

    /**
     * Returns the cached answer while it is fresh, otherwise POSTs the installed-app list as a
     * gzip-compressed JSON array to /update.html and caches the parsed reply. The version, uuid
     * and channelId parameters are not read; the shared query string comes from buildUrl instead.
     * Returns null on any failure or empty body.
     */
    public static JSONObject getUpgradableApps(String version, String uuid, String channelId,
            JSONArray installedApp, Context context) {
        synchronized (SYNC_UPGRADABLE_APPS_OBJECT) {
            // Refresh when nothing has been cached yet (timestamp 0) or the last fill is older
            // than 30 minutes; for example, a fill at time T serves cached data until T +
            // 1,800,000 ms.
            if (mUpgradableAppsCacheTimestamp <= 0 || hasCacheExpired(mUpgradableAppsCacheTimestamp)) {

                InputStream is = null;
                HttpURLConnection conn = null;
                byte[] rawData;
                try {
                    // When the recommendation tag string is non-empty it is appended to the common
                    // query, like the isappw path in createHttpPostAndPostGzippedData.
                    StringBuilder urlBuilder = NetService.buildUrl(context, "/update.html");
                    String recommandSystemString = Util.getRecomSystemStr();
                    if (!TextUtils.isEmpty(recommandSystemString)) {
                        urlBuilder.append("&tags=").append(recommandSystemString);
                    }
                    LogUtils.v(urlBuilder.toString());

                    conn = HttpClientWrapper.getConnection(urlBuilder.toString());
                    // Serialises the JSON array of installed apps before the connection opens, so
                    // an encoding error is caught before any network traffic.
                    rawData = installedApp.toString().getBytes("utf-8");
                    conn.setRequestMethod("POST");
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.connect();

                    // The request body is the gzip-compressed UTF-8 JSON; closing the
                    // GZIPOutputStream writes the gzip trailer and closes the connection's output
                    // stream, which must happen before getResponseCode is called.
                    OutputStream os = new GZIPOutputStream(conn.getOutputStream());
                    os.write(rawData);
                    os.close();

                    // Only HTTP 200 is accepted; any other status clears the timestamp so the next
                    // call retries instead of serving stale data.
                    int statusCode = conn.getResponseCode();
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        is = conn.getInputStream();
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();

                        int lenRead;
                        byte[] bytes = new byte[8192];
                        // Reads until read returns a non-positive count; the whole reply is
                        // buffered in memory before parsing.
                        while ((lenRead = is.read(bytes)) > 0) {
                            if (lenRead > 0) {
                                baos.write(bytes, 0, lenRead);
                            }
                        }
                        // A non-empty body must be valid JSON; a parse error jumps to the catch,
                        // which clears the timestamp.
                        if (baos.size() > 0) {
                            String jsonStr = baos.toString("utf-8");
                            mUpgradableAppsCache = new JSONObject(jsonStr);
                            mUpgradableAppsCacheTimestamp = System.currentTimeMillis();
                            return mUpgradableAppsCache;
                        } else {
                            // An empty 200 reply drops the cached object but leaves the old,
                            // already expired timestamp, so the next call still refetches.
                            mUpgradableAppsCache = null;
                        }
                    } else {
                        mUpgradableAppsCacheTimestamp = 0;
                    }

                } catch (Exception e) {
                    // Any exception, whether network, I/O or JSON, invalidates the cache timestamp
                    // and falls through to return null.
                    mUpgradableAppsCacheTimestamp = 0;
                } finally {
                    // Runs on every path, including the early return of fresh data, so the stream
                    // is closed and the connection released each time.
                    closeCloseable(is);
                    if (conn != null) {
                        conn.disconnect();
                    }
                }

                // Reached after any failed fetch; callers get null rather than the previous cached
                // object.
                return null;
            } else {
                // Cache hit: returns the same shared JSONObject instance to every caller within
                // the 30-minute window.
                return mUpgradableAppsCache;
            }
        }
    }

    /**
     * Sends the device identifiers to /init.html as a form post and returns true only when the
     * server answers HTTP 200; every exception is logged and gives false.
     */
    public static boolean postDeviceSpecs(String version, String uuid, String channelId,
            String imei, String imsi, String model, String mac) {
        boolean result = false;
        try {
            StringBuilder postData = new StringBuilder();
            postData.append("imei=").append(imei);
            postData.append("&imsi=").append(imsi);
            postData.append("&model=").append(model);
            postData.append("&mac=").append(mac);

            // The form string "imei=...&imsi=...&model=...&mac=..." is compressed with the
            // project's GZIP helper; a null result aborts before any request is made.
            byte[] datas = GZIP.compressToByte(postData.toString());
            if (datas == null) {
                return false;
            }

            // The compressed bytes are Base64-encoded with Android's DEFAULT flags and sent as the
            // single form field "data", so the server has to Base64-decode and then decompress it.
            StringEntity formParametersEntity = new StringEntity("data="
                    + new String(Base64.encode(datas, Base64.DEFAULT)));
            formParametersEntity.setContentType("application/x-www-form-urlencoded");

            // This URL is built by hand with only platform, version, uuid and channel, not with
            // buildUrl.
            StringBuilder url = new StringBuilder(
                    BrivoViaApplication.getInstance().getApiHost() + "/init.html");
            url.append("?platform=android");
            url.append("&version=").append(version);
            url.append("&uuid=").append(uuid);
            url.append("&ch=").append(channelId);

            HttpPost httpPost = new HttpPost(URI.create(url.toString()));
            httpPost.setEntity(formParametersEntity);
            HttpResponse response = HttpClientWrapper.getHttpClient().execute(httpPost);
            // Success depends only on the status code; the response body is not read.
            result = response.getStatusLine().getStatusCode() == HttpStatus.SC_OK;
            // Consumes the entity so the connection can be reused, even though its content is
            // ignored.
            closeHttpEntity(response.getEntity());
        } catch (Exception e) {
            LogUtils.e("", e);
        }
        return result;
    }

    /**
     * Fetches download details for one game by GET and returns the parsed JSON, or null on a
     * non-200 status, an empty body, a body of exactly "{}", or any exception.
     */
    public static JSONObject getDownloadInfo(String gameID) {
        HttpEntity entity = null;
        InputStream is = null;
        try {
            String api = BrivoViaApplication.getInstance().getApiHost();

            // gameID is concatenated into the URI unencoded; URI.create throws for characters
            // illegal in a URI, and the catch then returns null.
            HttpGet httpGet = new HttpGet(
                    URI.create(api + "/downloadinfo.html?gameId=" + gameID));

            HttpResponse response = HttpClientWrapper.getHttpClient().execute(httpGet);
            StatusLine sl = response.getStatusLine();
            if (sl.getStatusCode() == HttpStatus.SC_OK) {
                entity = response.getEntity();
                is = entity.getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                int lenRead;
                byte[] bytes = new byte[8192];
                while ((lenRead = is.read(bytes)) != -1) {
                    if (lenRead > 0) {
                        baos.write(bytes, 0, lenRead);
                    }
                }

                if (baos.size() > 0) {
                    // Only the exact two-character body "{}" maps to null; a body such as "{ }" or
                    // "{}\n" still parses into an empty JSONObject and is returned.
                    if (new String(baos.toByteArray()).equals("{}")) {
                        return null;
                    }
                    // The body is decoded as UTF-8 for parsing, while the "{}" test above uses the
                    // platform default charset, which gives the same result for that ASCII text.
                    return new JSONObject(new String(baos.toByteArray(), "utf-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed and the entity consumed on every path, including the early
            // returns inside the try.
            closeCloseable(is);
            closeHttpEntity(entity);
        }

        return null;
    }

    /**
     * get the download url and some informaiton of a game/software
     * 
     * @param context
     * @param gameId
     * @return the game's NPK info, or null on failure
     */
    public static NPK getNPKGameInfo(Context context,  int gameId) {
        // Id 0 is rejected before any request is built, so it never reaches the server.
        if (gameId == 0) {
            return null;
        }
        Api mApi = new Api(context, BrivoViaApplication.getInstance().getCustomUA());
        // The URL comes from Api using the application's custom user agent; the id is turned into
        // its decimal string, e.g. 1234 becomes "1234".
        String url = mApi.getNPKUrl(context, false, gameId + "");
        
        NPK npkInfo = null;
        HttpGet httpGet = new HttpGet(url);
        HttpResponse httpResp;
        HttpEntity entity = null;
        try {
            // Unlike most methods here, a null response is tolerated and simply leaves the result
            // null.
            httpResp = HttpClientWrapper.getHttpClient().execute(httpGet);
            if (httpResp != null) {
                StatusLine statusLine = httpResp.getStatusLine();
                if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                    entity = httpResp.getEntity();
                    // This endpoint's body is m9-wrapped gzip, so it must go through the matching
                    // decoder rather than readInputStreamAsString.
                    String strResult = readGzippedAndM9DecodeInputStreamAsString(entity.getContent());
                    if (strResult != null) {
                        JSONObject json = new JSONObject(strResult);
                        LogUtils.v("json ==== \n" + json.toString());
                        npkInfo = new NPK();
                        // getInt throws when "status" is missing or not numeric, which sends
                        // control to the catch and the method returns null.
                        int status = json.getInt("status");
                        npkInfo.setStatus(status);
                        // A reply without a "data" object yields null even though a status was
                        // parsed.
                        JSONObject data = json.optJSONObject("data");
                        if (data != null) {
                            String name = data.optString("Name");
                            String iconUrl = data.optString("Icon");
                            String description = data.optString("Description");
                            // appinfo
                            JSONObject appinfoJSON = data.optJSONObject("appinfo");
                            // apkinfo
                            JSONObject apkinfoJSON = data.optJSONObject("apkinfo");
                            // dpkinfo
                            JSONObject dpkinfoJSON = data.optJSONObject("dpkinfo");

                            // The three nested objects are fetched with optJSONObject and may be
                            // null; if any is absent, the first dereference throws and the catch
                            // returns null, so a result always comes from a reply carrying all
                            // three.
                            String packageName = appinfoJSON.optString("PackageName");
                            long totalFileSize = appinfoJSON.optLong("FileSize");
                            int versionCode = appinfoJSON.optInt("VersionCode");
                            String versionName = appinfoJSON.optString("VersionName");

                            long apkFileSize = apkinfoJSON.optLong("FileSize");
                            String apkName = apkinfoJSON.optString("APKName");
                            String apkDownloadUrl = apkinfoJSON.optString("DownloadUrl");
                            String apkCRC32 = apkinfoJSON.optString("CRC32");
                            String signature = apkinfoJSON.optString("signature");

                            String obbBaseLocalPath  = dpkinfoJSON.optString("OBBPath");
                            String zipBaseLocalPath = dpkinfoJSON.optString("ZIPPath");
                            // The OBB-related arrays are stored as JSONArrays unchanged;
                            // optJSONArray gives null when a key is absent, and that null is
                            // passed on to NPK.
                            JSONArray fileNames     = dpkinfoJSON.optJSONArray("FileName");
                            JSONArray obbBaseUrls   = dpkinfoJSON.optJSONArray("BaseUrl");
                            JSONArray obbUrls   = dpkinfoJSON.optJSONArray("RelativeUrl");
                            JSONArray obbCRC32s = dpkinfoJSON.optJSONArray("CRC32");
                            int dpkValid = dpkinfoJSON.optInt("DpkValid");

                            npkInfo.setName(name);
                            npkInfo.setIconUrl(iconUrl);
                            npkInfo.setDescription(description);

                            npkInfo.setPackageName(packageName);
                            npkInfo.setTotalFileSize(totalFileSize);

                            npkInfo.setApkFileSize(apkFileSize);
                            npkInfo.setApkName(apkName);
                            npkInfo.setApkDownloadUrl(apkDownloadUrl);
                            npkInfo.setApkCRC32(apkCRC32);

                            npkInfo.setObbBaseLocalPath(obbBaseLocalPath);
                            npkInfo.setZipLocalPath(zipBaseLocalPath);
                            npkInfo.setFileName(fileNames);
                            npkInfo.setObbBaseUrl(obbBaseUrls);
                            npkInfo.setObbUrls(obbUrls);
                            npkInfo.setObbCRC32(obbCRC32s);

                            npkInfo.setVersionCode(versionCode);
                            npkInfo.setVersionName(versionName);
                            npkInfo.setSignature(signature);
                            // Any non-zero DpkValid counts as valid; a missing key defaults to 0
                            // and gives false.
                            npkInfo.setDpkValid((dpkValid != 0) ? true : false);
                        } else {
                            // Discards the NPK that already holds the status, so callers see null
                            // whenever "data" is absent.
                            npkInfo = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any exception, including JSON errors and missing nested objects, turns the result
            // into null.
            e.printStackTrace();
            npkInfo = null;
        } finally {
            closeHttpEntity(entity);
        }

        return npkInfo;
    }

    /**
     * Builds the /upgrade.html query by hand and runs it on the HttpGet the caller supplies, so
     * the caller keeps a reference to the in-flight request. Returns parsed JSON, or null on a
     * non-200 status, an empty or "{}" body, or any exception.
     */
    public static JSONObject checkNewVersion(String version, String uuid, String channelId,
            String apiLevel, int versionCode, HttpGet httpGet) {
        InputStream is = null;
        HttpEntity entity = null;
        try {
            StringBuilder urlBuffer = new StringBuilder();
            urlBuffer.append(BrivoViaApplication.getInstance().getApiHost());
            urlBuffer.append("/upgrade.html?platform=android");
            urlBuffer.append("&version=").append(version);
            urlBuffer.append("&uuid=").append(uuid);
            urlBuffer.append("&ch=").append(channelId);
            urlBuffer.append("&api_version=").append(apiLevel);
            urlBuffer.append("&vc=").append(versionCode);
            // Reads a stored flag that defaults to 0 when never set and reports it as
            // client_origin.
            int origin = Prefs.getSharedPreferences()
                    .getInt("pref_isclient_down_from_gp", 0);
            urlBuffer.append("&client_origin=").append(origin);
            LogUtils.e("checkNewVersion:" + urlBuffer.toString());
            // Overwrites whatever URI the supplied request held, so the object can be reused
            // across checks.
            httpGet.setURI(URI.create(urlBuffer.toString()));
            HttpResponse httpResponse = HttpClientWrapper.getHttpClient().execute(httpGet);
            StatusLine statusLine = httpResponse.getStatusLine();
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                entity = httpResponse.getEntity();
                is = entity.getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                int lenRead;
                byte[] bytes = new byte[8192];

                while ((lenRead = is.read(bytes)) != -1) {
                    if (lenRead > 0) {
                        baos.write(bytes, 0, lenRead);
                    }
                }

                if (baos.size() > 0) {
                    // As in getDownloadInfo, only the exact body "{}" means no update information.
                    if (new String(baos.toByteArray()).equals("{}")) {
                        return null;
                    }
                    return new JSONObject(new String(baos.toByteArray(), "utf-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCloseable(is);
            closeHttpEntity(entity);

        }

        return null;
    }

    /**
     * Callback for downloadFile, called on the downloading thread once per chunk read, with the
     * running byte total and the Content-Length (0 when unknown).
     */
    public static interface OnProgressUpdateListener {
        /**
         * 下载status
         * 
         * @param downloaded 已下载长度
         * @param fileLength 文件总长度
         */
        public void onProgressUpdate(long downloaded, long fileLength);

    }

    /**
     * Streams srcUrl into destFile and reports progress; returns true only when an HTTP 200 body
     * has been read to its end, false on any other status or exception. destFile is opened only
     * after a 200 status, so other statuses leave it untouched.
     */
    public static boolean downloadFile(final String srcUrl, final File destFile,
            final OnProgressUpdateListener listener) {

        InputStream is = null;
        OutputStream os = null;
        HttpEntity entity = null;
        try {
            HttpGet httpGet = new HttpGet(URI.create(srcUrl));

            HttpResponse response = HttpClientWrapper.getHttpClient().execute(httpGet);
            StatusLine sl = response.getStatusLine();
            if (sl.getStatusCode() == HttpStatus.SC_OK) {
                entity = response.getEntity();
                is = entity.getContent();
                // FileOutputStream creates or truncates destFile; a partly written file stays
                // behind if the transfer fails midway.
                os = new FileOutputStream(destFile);

                int lenRead = 0;
                long totalDownloadedBytes = 0;
                byte[] bytes = new byte[8192];

                long fileLength = 0;
                // The Content-Length is parsed as a long. A response without that header leaves
                // fileLength at 0.
                String l = response.getFirstHeader("Content-Length") != null
                        ? response.getFirstHeader("Content-Length").getValue() : null;
                if (l != null) {
                    // A malformed header value makes parseLong throw, the catch then logs it, and
                    // the method returns false before any data is copied.
                    fileLength = Long.parseLong(l);
                }

                while ((lenRead = is.read(bytes)) != -1) {
                    totalDownloadedBytes += lenRead;
                    // Progress is reported before the chunk is written. For a 20000-byte file read
                    // in full 8192-byte chunks, the calls are (8192, 20000), (16384, 20000) and
                    // (20000, 20000).
                    listener.onProgressUpdate(totalDownloadedBytes, fileLength);

                    os.write(bytes, 0, lenRead);
                }
                // Returning from inside try still runs the finally block, which closes both
                // streams and consumes the entity.
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCloseable(is);
            closeCloseable(os);
            closeHttpEntity(entity);
        }

        return false;
    }

    /**
     * Sends free-text feedback to /feedback as a single URL-encoded form field; true only for HTTP
     * 200, false on any other status or exception.
     */
    public static boolean postFeedback(String version, String uuid, String channelId,
            String contactAndFeedback) {
        boolean result = false;

        try {
            StringBuilder urlBuffer = new StringBuilder(
                    BrivoViaApplication.getInstance().getApiHost() + "/feedback");
            urlBuffer.append("?platform=android");
            urlBuffer.append("&version=").append(version);
            urlBuffer.append("&uuid=").append(uuid);
            urlBuffer.append("&ch=").append(channelId);

            // URL-encoding keeps characters such as '&' and '=' inside the feedback from splitting
            // the form field.
            StringEntity formParametersEntity = new StringEntity(
                    "feedback=" + Util.urlEncode(contactAndFeedback));
            formParametersEntity.setContentType("application/x-www-form-urlencoded");

            HttpPost httpPost = new HttpPost(URI.create(urlBuffer.toString()));
            httpPost.setEntity(formParametersEntity);
            HttpResponse response = HttpClientWrapper.getHttpClient().execute(httpPost);
            StatusLine sl = response.getStatusLine();
            if (sl.getStatusCode() == HttpStatus.SC_OK) {
                result = true;
            }
            closeHttpEntity(response.getEntity());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Closes a stream when it is non-null and only logs an IOException, so the cleanup in finally
     * blocks never throws over the method's own result.
     */
    private static void closeCloseable(Closeable obj) {
        if (obj != null) {
            try {
                obj.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * consumeContent reads off any remaining entity content so the Apache client can release the
     * underlying connection; a null entity, as when no 200 response arrived, is skipped.
     */
    private static void closeHttpEntity(HttpEntity en) {
        if (en != null) {
            try {
                en.consumeContent();
            } catch (IOException e) {
                LogUtils.e("", e);
            }
        }
    }

    /**
     * POSTs the package-name array through the m9-encoded helper with 2 attempts and returns the
     * server's JSON, or null on a null response, a non-200 status, an empty body or any exception.
     */
    public static JSONObject filterGamesFromPackageArray(JSONArray pkgArray, Context context) {
        HttpEntity entity = null;
        InputStream is = null;
        try {
            HttpResponse response = createHttpPostAndPostGzippedM9EncodedData(context,
                    "/tclient/checkappisgame.html",
                    pkgArray.toString().getBytes("utf-8"), 2);

            // A null response means every attempt failed or the payload could not be compressed.
            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                entity = response.getEntity();
                String strResult = readGzippedAndM9DecodeInputStreamAsString(entity.getContent());
                if (strResult != null) {
                    return new JSONObject(strResult);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.closeCloseable(is);
            Util.closeHttpEntity(entity);
        }
        return null;
    }

    /**
     * POSTs gzip-compressed rawData to uri under the common query string, marking it with
     * Content-Encoding: gzip, and returns the first response obtained or null. tries is clamped to
     * 1..5; isappw adds the recommendation tags to the URL.
     */
    private static HttpResponse createHttpPostAndPostGzippedData(Context context, String uri, byte[] rawData, int tries, boolean isappw) {
        HttpResponse ret = null;
        // Clamping examples: 0 or -3 becomes 1, 2 stays 2, 9 becomes 5.
        if (tries <= 0) {
            tries = 1;
        } else {
            if (tries > 5) {
                tries = 5;
            }
        }
        // Pre-decrement runs the body exactly tries times: for tries = 3 the loop sees 2, 1 and 0.
        while (--tries >= 0) {
            try {
                StringBuilder urlBuilder = NetService.buildUrl(context, uri);
                // The URL is rebuilt on every attempt, so each retry carries a fresh "t"
                // timestamp.
                if (isappw) {
                    String recommandSystemString = Util.getRecomSystemStr();
                    if (!TextUtils.isEmpty(recommandSystemString)) {
                        urlBuilder.append("&tags=").append(recommandSystemString);
                    }
                }
                LogUtils.v("request: " + urlBuilder.toString());

                HttpPost httpPost = new HttpPost(urlBuilder.toString());
                byte[] gzippedArray = null;
                try {
                    gzippedArray = gzipByteArray(rawData);
                } catch (Exception e) {
                    gzippedArray = null;
                }
                // If compression failed, no request is sent and the break below ends the loop with
                // ret still null; retries happen only when building or executing the request
                // throws.
                if (gzippedArray != null) {

                    httpPost.setHeader("Content-Encoding", "gzip");
                    httpPost.setEntity(new ByteArrayEntity(gzippedArray));
                    ret = HttpClientWrapper.getHttpClient().execute(httpPost);
                }
                // Any response ends the loop, whatever its status; callers check the status
                // themselves.
                break;

            } catch (Exception e) {
                e.printStackTrace();
            }

            if (tries > 0) {
                // Pause before the next attempt grows as attempts run out: with tries = 3, a
                // failure with 2 left sleeps (5 - 2) * 2000 = 6000 ms, a failure with 1 left
                // sleeps 8000 ms, and the final attempt does not sleep.
                SystemClock.sleep((5 - tries) * 2000);
            }
        }
        return ret;
    }

    /**
     * Same clamp and retry schedule as createHttpPostAndPostGzippedData, but the gzip bytes pass
     * through BusinessUtil.m9Encode and are sent as binary/octet-stream without a Content-Encoding
     * header; execution errors are swallowed silently.
     */
    public static HttpResponse createHttpPostAndPostGzippedM9EncodedData(Context context,
            String uri, byte[] rawData, int tries) {
        HttpResponse ret = null;
        if (tries <= 0) {
            tries = 1;
        } else {
            if (tries > 5) {
                tries = 5;
            }
        }

        while (--tries >= 0) {
            try {
                HttpPost httpPost = new HttpPost(
                        NetService.buildUrl(context, uri).toString());
                byte[] gzippedArray = null;

                try {
                    gzippedArray = gzipByteArray(rawData);
                } catch (Exception e) {
                    gzippedArray = null;
                }

                // A compression failure returns null at once without further attempts.
                if (gzippedArray == null) {
                    return ret;
                }

                // The server expects this wrapping over the gzip bytes; replies from such
                // endpoints are read back with readGzippedAndM9DecodeInputStreamAsString where
                // they come wrapped the same way.
                byte[] m9EncodedArray = BusinessUtil.m9Encode(gzippedArray);
                httpPost.setHeader("Content-Type", "binary/octet-stream");
                httpPost.setEntity(new ByteArrayEntity(m9EncodedArray));
                ret = HttpClientWrapper.getHttpClient().execute(httpPost);
                // The first response of any status ends the retries.
                break;
            } catch (Exception e) {
            }

            // With tries = 2, a failed first attempt sleeps (5 - 1) * 2000 = 8000 ms before the
            // second and last attempt.
            if (tries > 0) {
                SystemClock.sleep((5 - tries) * 2000);
            }
        }

        return ret;
    }

    /**
     * Compresses the whole array in memory and returns the complete gzip stream; rawData must be
     * non-null.
     */
    public static byte[] gzipByteArray(byte[] rawData) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStream os = new GZIPOutputStream(baos);

        os.write(rawData);
        os.flush();
        // Closing finishes the deflater and writes the gzip trailer; reading baos before this
        // would give a truncated stream.
        os.close();
        return baos.toByteArray();
    }

    /**
     * Reads the whole stream, asks BusinessUtil.m9Decode for the offset and length of the gzip
     * payload inside the received bytes, then inflates that slice and decodes it as UTF-8. Returns
     * null for an empty stream; bad gzip data throws IOException to the caller.
     */
    public static String readGzippedAndM9DecodeInputStreamAsString(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int lenRead;
        byte[] bytes = new byte[4096];
        while ((lenRead = is.read(bytes)) != -1) {

            if (lenRead > 0) {
                baos.write(bytes, 0, lenRead);
            }

        }

        if (baos.size() > 0) {

            byte[] m9encodedBytes = baos.toByteArray();

            // The returned array is used as {offset, length} into the same byte array, so the
            // payload is read in place without copying.
            int[] offsetAndLength = BusinessUtil.m9Decode(m9encodedBytes);

            // Only the slice described by m9Decode is handed to the gzip reader; bytes outside it
            // are ignored.
            ByteArrayInputStream bais = new ByteArrayInputStream(m9encodedBytes,
                    offsetAndLength[0], offsetAndLength[1]);
            InputStream gzipStream = new GZIPInputStream(bais);
            // baos is reused to collect the inflated output; the encoded bytes are already safe in
            // m9encodedBytes, which toByteArray returned as a separate copy.
            baos.reset();

            while ((lenRead = gzipStream.read(bytes)) != -1) {

                if (lenRead > 0) {
                    baos.write(bytes, 0, lenRead);
                }

            }

            gzipStream.close();

            // A payload that inflates to nothing gives "", not null, so callers' null checks pass
            // it straight to the JSON parser, which throws.
            return baos.toString("utf-8");
        }

        return null;
    }

    /**
     * POSTs the installed-games JSON with plain gzip (3 attempts, recommendation tags added) and
     * expects a gzip reply; returns the parsed JSON, or null on a non-200 status, a non-gzip or
     * empty body, or any exception.
     */
    public static JSONObject getGamePropertiesForInstalledGames(Context context,
            JSONObject installedGamesInfo) {
        HttpEntity entity = null;
        GZIPInputStream gzipStream = null;
        try {
            HttpResponse response = createHttpPostAndPostGzippedData(context,
                    "/tclient/getgameidforpkg.html",
                    installedGamesInfo.toString().getBytes("utf-8"), 3, true);

            LogUtils.v("request post data: " + installedGamesInfo);

            if (response != null && response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                entity = response.getEntity();
                InputStream is = entity.getContent();
                if (is != null) {
                    // Constructing the GZIPInputStream reads the gzip header at once, so a reply
                    // that is not gzip throws here and the catch returns null.
                    gzipStream = new GZIPInputStream(is);
                    // available() on an inflating stream reports 0 only once its end has been
                    // reached, so this passes for any freshly opened reply.
                    if (gzipStream != null && gzipStream.available() > 0) {
                        String strResult = readInputStreamAsString(gzipStream);
                        LogUtils.v("result: " + strResult);
                        if (strResult != null) {
                            return new JSONObject(strResult);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCloseable(gzipStream);
            Util.closeHttpEntity(entity);
        }

        return null;
    }

    /**
     * POSTs the game-id array with plain gzip and 2 attempts and reads a gzip-compressed reply;
     * null on a non-200 status, an empty body or any exception.
     */
    public static JSONObject getGameInfo(JSONArray gameIdArr, Context context) {
        HttpEntity entity = null;
        GZIPInputStream gZIPInputStream = null;
        try {
            // No recommendation tags are added here, unlike getGamePropertiesForInstalledGames.
            HttpResponse response = createHttpPostAndPostGzippedData(context, "/getgameinfos.html",
                    gameIdArr.toString().getBytes("utf-8"), 2, false);

            if (response == null
                    || response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }

            entity = response.getEntity();
            InputStream content = entity.getContent();
            // The reply must be gzip; a plain-text body makes this constructor throw and the
            // method returns null.
            gZIPInputStream = new GZIPInputStream(content);
            String strResult = readInputStreamAsString(gZIPInputStream);
            if (strResult != null) {
                return new JSONObject(strResult);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCloseable(gZIPInputStream);
            Util.closeHttpEntity(entity);
        }

        return null;
    }

    /**
     * Posts the apps object to /booster/appfilter.html through the m9-encoded helper (2 attempts)
     * and, unlike filterGamesFromPackageArray, reads the reply as plain UTF-8 text.
     */
    public static JSONObject getFilterGamePkgs(JSONObject appsObject,
            Context context) {
        HttpEntity entity = null;
        try {
            HttpResponse response = createHttpPostAndPostGzippedM9EncodedData(context,
                    "/booster/appfilter.html",
                    appsObject.toString().getBytes("utf-8"), 2);

            if (response == null)
                return null;

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                entity = response.getEntity();
                InputStream content = entity.getContent();
                // An empty body gives null here, and the method then returns null.
                String strResult = readInputStreamAsString(content);
                if (strResult != null) {
                    return new JSONObject(strResult);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            Util.closeHttpEntity(entity);
        }
        return null;
    }

    /**
     * get the main page content of json
     * 
     * @param context
     */
    public static JSONObject getMainPageJson(Context context, String version) {
        // GETs the main-page JSON from the URL Api builds and applies the same "{}" and empty-body
        // rules as the other JSON fetchers.
        InputStream is = null;
        HttpEntity entity = null;
        try {
            Api mApi = new Api(context, BrivoViaApplication.getInstance().getCustomUA());
            HttpGet httpGet = new HttpGet(mApi.getMainPageJsonUrl(context, 1, 10, version, 1));
            HttpResponse httpResponse = HttpClientWrapper.getHttpClient().execute(httpGet);
            StatusLine statusLine = httpResponse.getStatusLine();
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                entity = httpResponse.getEntity();
                is = entity.getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                int lenRead;
                byte[] bytes = new byte[8192];

                while ((lenRead = is.read(bytes)) != -1) {
                    if (lenRead > 0) {
                        baos.write(bytes, 0, lenRead);
                    }
                }

                if (baos.size() > 0) {
                    if (new String(baos.toByteArray()).equals("{}")) {
                        return null;
                    }
                    return new JSONObject(new String(baos.toByteArray(), "utf-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCloseable(is);
            closeHttpEntity(entity);

        }

        return null;
    }

    /**
     * 提交游戏成绩
     * 
     * @param gameid
     * @param score
     * @return true为提交成功,false为提交失败
     */
    public static boolean submitScore(int gameid, float score) {
        // Stays false unless the server answers HTTP 200 with a body of exactly "1".
        boolean result = false;
        InputStream is = null;
        HttpEntity entity = null;
        try {

            String api = BrivoViaApplication.getInstance().getApiHost();

            String gameIdPrama = "?game_id=" + gameid;
            String scoreParma = "&score=" + score;
            // The float score is appended with its default string form, e.g. 12.5f becomes
            // "score=12.5" and 3f becomes "score=3.0".
            HttpGet httpGet = new HttpGet(
                    URI.create(api + "/score.html" + gameIdPrama + scoreParma
                            + "&platform_id=2"));

            HttpResponse response = HttpClientWrapper.getHttpClient().execute(httpGet);
            StatusLine sl = response.getStatusLine();
            if (sl.getStatusCode() == HttpStatus.SC_OK) {
                entity = response.getEntity();
                is = entity.getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                int lenRead;
                byte[] bytes = new byte[8192];
                while ((lenRead = is.read(bytes)) != -1) {
                    if (lenRead > 0) {
                        baos.write(bytes, 0, lenRead);
                    }
                }

                if (baos.size() > 0) {
                    // Decoded with the platform default charset; only an exact match with "1"
                    // counts, so "1\n" or " 1" is treated as failure.
                    String strResult = new String(baos.toByteArray());
                    if (TextUtils.isEmpty(strResult)) {
                        return false;
                    }
                    else if (strResult.equals("1")) {
                        // Any other non-empty body, like a non-200 status, falls through and
                        // returns the initial false.
                        return true;
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCloseable(is);
            closeHttpEntity(entity);
        }

        return result;
    }

    /**
     * 推荐系统数据点行为数据定义,各点数据取值操作权重比例
     */
    public static JSONObject getRecommSysData(String version) {
        // GETs the behaviour-definition JSON for the given version from /portal/behaviordef.html;
        // returns null on a non-200 status, an empty or "{}" body, or any exception.
        InputStream is = null;
        HttpEntity entity = null;
        try {
            String api = BrivoViaApplication.getInstance().getApiHost();
            String verParam = "?ver=" + version;
            // version goes into the URI unencoded, so a value with characters illegal in a URI
            // makes URI.create throw and the method returns null.
            HttpGet httpGet = new HttpGet(
                    URI.create(api + "/portal/behaviordef.html" + verParam));
            HttpResponse httpResponse = HttpClientWrapper.getHttpClient().execute(httpGet);
            StatusLine statusLine = httpResponse.getStatusLine();
            if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                entity = httpResponse.getEntity();
                is = entity.getContent();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                int lenRead;
                byte[] bytes = new byte[8192];
                while ((lenRead = is.read(bytes)) != -1) {
                    if (lenRead > 0) {
                        baos.write(bytes, 0, lenRead);
                    }
                }

                if (baos.size() > 0) {
                    // As in the other fetchers, the exact body "{}" means no data and yields null.
                    if (new String(baos.toByteArray()).equals("{}")) {
                        return null;
                    }
                    return new JSONObject(new String(baos.toByteArray(), "utf-8"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeCloseable(is);
            closeHttpEntity(entity);
        }

        return null;
    }

    
}
