/*
 * Builds Volley requests for a signed form protocol and checks the signed replies. Outgoing bodies
 * are key=value strings whose fields are laid out in alphabetical key order, with an MD5 sign
 * computed over that text plus a shared key. Depending on the constructor, the body travels as a
 * GET query or as a POST body that may be passed through BusinessUtil.m9Encode. Replies are
 * gunzipped when marked gzip and split into a sorted key map. A reply is rejected on an error
 * status or a sign mismatch; otherwise the URL-decoded rsp_data goes to the subclass through
 * parseResponse, with both directions using GetNetworkKey.getServerMD5SignKey as the shared key.
 */
package com.brivovia.gamecenter.requests;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.network.NetworkUtil;
import com.brivovia.gamecenter.util.BusinessUtil;
import com.brivovia.gamecenter.util.EncryptUtils;
import com.brivovia.gamecenter.util.GZIP;
import com.brivovia.gamecenter.util.GetNetworkKey;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses implement parseResponse, which turns the verified, decoded rsp_data into a Response
 * of type T.
 */
public abstract class BaseMideastRequest<T> extends BaseHttpRequest<T> {

    /**
     * Text that getBody sends; only the POST constructors set it, so GET requests built here have
     * a null body.
     */
    private String mStrBody;
    /**
     * When true, getBody passes the UTF-8 bytes through BusinessUtil.m9Encode; only the bodyString
     * constructor or setNeedEncrypt can turn it on.
     */
    private boolean mNeedEncrypt;

    /**
     * Base URL as the caller gave it, without the query that the first GET constructor appends;
     * stays null for the url/method constructor.
     */
    private String mmUrl = null;
    /**
     * Filled by the paramMap constructor or setParamMap and returned by getParamMap; nothing else
     * in this class reads it.
     */
    private Map<String, String> mParamMap;
    /**
     * Sent as the version field of each body built by buildBodyString; it is static, so all
     * requests share it.
     */
    private static String mVersion = "1.0";

    // The method argument is not used; the signed body goes into the query string of a GET request.
    public BaseMideastRequest(String mUrl, int method, String service_name, long seq_num, String req_data, ResponseCallbackListener<T> requestCallbackListener) {
        // The whole signed string from buildBodyString, sign included, is appended after a '?';
        // mUrl itself is not altered.
        super(
                Request.Method.GET,
                mUrl + "?" + buildBodyString(service_name, seq_num, req_data),
                requestCallbackListener);
        mmUrl = mUrl;
        // A GET request carries no body, so there is nothing for encryption to act on.
        mNeedEncrypt = false;
    }

    public BaseMideastRequest(String mUrl, int method, String service_name, long seq_num, Map<String, Object> reqParams, ResponseCallbackListener<T> requestCallbackListener) {
        // reqParams is first turned into a JSON string, or an empty string when the map is null,
        // and then signed like any other req_data.
        this(mUrl, method, service_name, seq_num, buildReqJsonString(reqParams), requestCallbackListener);
    }

    public BaseMideastRequest(String mUrl, int method, String service_name, Map<String, Object> reqParams, ResponseCallbackListener<T> requestCallbackListener) {
        // Same as the previous form, with seq_num fixed at 1.
        this(mUrl, method, service_name, 1, buildReqJsonString(reqParams), requestCallbackListener);
    }

    /**
     * Sends bodyString exactly as given, without adding fields or a sign; needEncrypt decides
     * whether getBody encodes it.
     */
    public BaseMideastRequest(String mUrl, String bodyString, ResponseCallbackListener<T> requestCallbackListener, boolean needEncrypt) {
        super(Request.Method.POST,
                buildParamsUrl(mUrl, null),
                requestCallbackListener);
        mmUrl = mUrl;
        mStrBody = bodyString;
        mNeedEncrypt = needEncrypt;
    }

    public BaseMideastRequest(String mUrl, String service_name, long seq_num, String req_data, ResponseCallbackListener<T> requestCallbackListener) {
        super(Request.Method.POST,
                buildParamsUrl(mUrl, null),
                requestCallbackListener);
        mmUrl = mUrl;
        // The signed body is built once here and the same text is reused by each getBody call.
        mStrBody = buildBodyString(service_name, seq_num, req_data);
        mNeedEncrypt = false;
    }

    public BaseMideastRequest(String mUrl, String service_name, long seq_num, Map<String, Object> reqParams, ResponseCallbackListener<T> requestCallbackListener) {
        this(mUrl, service_name, seq_num, buildReqJsonString(reqParams), requestCallbackListener);
    }

    public BaseMideastRequest(String mUrl, String service_name, Map<String, Object> reqParams, ResponseCallbackListener<T> requestCallbackListener) {
        // seq_num defaults to 1, as in the matching GET form.
        this(mUrl, service_name, 1, buildReqJsonString(reqParams), requestCallbackListener);
    }

    public BaseMideastRequest(final String url, Map<String, String> paramMap, ResponseCallbackListener<T> requestCallbackListener) {
        // Chains to the url/method constructor as a GET, then records the map and the bare URL,
        // which that constructor leaves unset.
        this(buildParamsUrl(url, paramMap),
                Request.Method.GET,
                requestCallbackListener);
        mParamMap = paramMap;
        mmUrl = url;
    }

    public BaseMideastRequest(final String url, int method, ResponseCallbackListener<T> requestCallbackListener) {
        // Leaves mStrBody, mParamMap and mmUrl null and mNeedEncrypt false, so getBody returns
        // null here unless a subclass overrides it.
        super(method,
                url,
                requestCallbackListener);
    }

    @Override
    public Object getRequestTag() {
        // The tag is this request object itself, so each request has its own distinct tag rather
        // than one shared by its class.
        return BaseMideastRequest.this;
    }

    @Override
    public Priority getPriority() {
        return super.getPriority();
    }

    public boolean isNeedEncrypt() {
        return mNeedEncrypt;
    }

    public void setNeedEncrypt(boolean mNeedEncrypt) {
        this.mNeedEncrypt = mNeedEncrypt;
    }

    public String getmUrl() {
        return mmUrl;
    }

    public Map<String, String> getParamMap() {
        return mParamMap;
    }

    public void setParamMap(Map<String, String> mParamMap) {
        this.mParamMap = mParamMap;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call holding exactly these two headers; headers from the
        // superclass are not merged in.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", BrivoViaApplication.getInstance().getCustomUA());
        // Asking for gzip is why parseNetworkResponse checks Content-Encoding and decompresses
        // before parsing.
        headers.put("Accept-Encoding", "gzip");
        return headers;
    }

    @Override
    public byte[] getBody() throws com.android.volley.AuthFailureError {
        byte[] content = null;
        // A null mStrBody leads to a null return, which means the request has no body.
        if(mStrBody != null)
        {
            try {
                content = mStrBody.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                // UTF-8 is a charset every Java platform must support, so this branch is not
                // expected to run; if it did, content would stay null.
                e.printStackTrace();
            }
        }
        // Encoding runs after the UTF-8 conversion and only when there are bytes, so a null body
        // stays null even with the flag set.
        if (mNeedEncrypt && content != null) {
            content = BusinessUtil.m9Encode(content);
        }
        return content;
    }

    /**
     * Adds device and client fields to args and returns all entries as a UTF-8 form-encoded
     * string; the passed map is changed in place and any values it already held under these keys
     * are overwritten.
     */
    public static String buildQuery(Map<String, String> args) {
        if (args == null) {
            // A null argument still yields a query holding just the device and client fields.
            args = new HashMap<String, String>();
        }
        Context mContext = BrivoViaApplication.getInstance().getApplicationContext();
        args.put(ConnectionConstants.CH, Util.getChannelId(mContext));
        args.put(ConnectionConstants.COUNTRY, BusinessUtil.getCountry(mContext));
        args.put(ConnectionConstants.NETWORK, NetworkUtil.getNetworkState(mContext).getName());
        args.put(ConnectionConstants.LANG, Util.getLanguage());
        args.put(ConnectionConstants.LOCALE, Util.getRegionStr());
        args.put(ConnectionConstants.PLATFORM, Util.getPlatformStr());
        args.put(ConnectionConstants.CLIENT_VERSION, Util.getVersionName(mContext));
        args.put(ConnectionConstants.IM, Util.getIM(mContext));
        args.put(ConnectionConstants.AIM, Util.getAIM(mContext));
        args.put(ConnectionConstants.RAM, Util.getRAM(mContext));
        args.put(ConnectionConstants.CPU, Util.getCPU(mContext));
        args.put(ConnectionConstants.SR, Util.getSR(mContext));
        args.put(ConnectionConstants.DENSITY, Util.getDensity(mContext));
        args.put(ConnectionConstants.ENT, BrivoViaApplication.getInstance().getAppEntrance());
        args.put(ConnectionConstants.SYS, android.os.Build.VERSION.RELEASE);
        args.put(ConnectionConstants.MD, android.os.Build.MODEL);
        args.put(ConnectionConstants.WEBP, "1");

        // Pair order follows the HashMap key iteration, so field order in the result is not fixed;
        // this string is not signed.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        for (String k : args.keySet()) {
            String v = args.get(k);
            params.add(new BasicNameValuePair(k, v));
        }
        // Percent-encodes each key and value and joins the pairs with '&'.
        String paramString = URLEncodedUtils.format(params, "UTF-8");
        return paramString;
    }

    /**
     * Returns mUrl as given, so the constructors that call it end up with the caller's URL as the
     * request URL.
     */
    public static String buildParamsUrl(String mUrl, Map<String, String> params) {
        String url = mUrl;
        return url;
    }

    /**
     * Fields go in alphabetical order (app_id, req_data, secure_mode, seq_num, service, version),
     * the same sorted order the reply check rebuilds, and the sign is the MD5 of that exact text
     * followed by the server sign key. Example: service ucenter.login, seq_num 1 and req_data {}
     * give
     * app_id=<BRIVOVIA_APPID>&req_data=%7B%7D&secure_mode=MD5&seq_num=1&service=ucenter.login&version=1.0,
     * then &sign= and the MD5 of that text plus the key.
     */
    public static String buildBodyString(String service_name, long seq_num, String req_data) {
        StringBuilder builder = new StringBuilder();
        try {
            String versionEncode = mVersion;
            String api_key = ConnectionConstants.BRIVOVIA_APPID;
            String seq_numEncode = String.valueOf(seq_num);

            // Only req_data is URL-encoded; service_name and the other values go in as they are,
            // and the sign covers the encoded form. A null req_data throws here, before anything
            // is appended.
            String secEncode =  URLEncoder.encode(req_data, "UTF-8");

            builder.append("app_id=").append(api_key).append("&")
                    .append("req_data=").append(secEncode).append("&")
                    .append("secure_mode").append("=")
                    .append("MD5").append("&")
                    .append("seq_num").append("=")
                    .append(seq_numEncode).append("&")
                    .append("service").append("=")
                    .append(service_name).append("&")
                    .append("version").append("=")
                    .append(versionEncode);

            // The key is appended only for hashing and never reaches the builder, so it is not
            // sent.
            String strmd5 = builder.toString() + GetNetworkKey.getServerMD5SignKey();
            String sign = EncryptUtils.encryptMD5(strmd5);

            builder.append("&sign").append("=").append(sign);
            LogUtils.d("body:" + builder.toString());

        }catch (Exception e){
            e.printStackTrace();
        }finally {

            // Returning from finally means the method never throws: on an exception the caller
            // gets whatever was appended so far, e.g. an empty string if req_data was null, or the
            // unsigned fields if hashing failed.
            return builder.toString();
        }
    }

    /**
     * Returns an empty string for a null map, otherwise a JSON object with one member per entry;
     * if put throws, the members added before it are kept and the rest are skipped.
     */
    public static String buildReqJsonString(Map<String, Object> reqParams) {
        if (reqParams == null) {
            return "";
        }
        JSONObject jsonObject = new JSONObject();
        try {
            Set<String> reqSet = reqParams.keySet();
            for (String item : reqSet) {
                jsonObject.put(item, reqParams.get(item));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Called only after the status is ok and the sign matches; rspContent is the URL-decoded
     * rsp_data, or null when that field is missing or empty.
     */
    protected abstract Response<T> parseResponse(NetworkResponse response, String rspContent);

    @Override
    protected Response<T> parseNetworkResponse(final NetworkResponse response) {
        // Example reply status=ok&rsp_data=%7B%7D&sign=S: the map sorts to rsp_data, sign, status;
        // the checked text is rsp_data=%7B%7D&status=ok; S must equal the MD5 of that text plus
        // the key; then %7B%7D decodes to {} and is passed to parseResponse.
        if (response != null && response.data != null) {
            byte[] resData = response.data;
            // The header name is matched as the exact string Content-Encoding; a failed
            // decompression returns a ParseError instead of parsing compressed bytes.
            if (response.headers.containsKey("Content-Encoding") && response.headers.get("Content-Encoding").equals("gzip")) {
                resData = GZIP.uncompressZipToByte(response.data);
                if (resData == null) {
                    return Response.error(new ParseError(response));
                }
            }
            try {
                // parseCharset takes the charset from the Content-Type header and falls back to
                // Volley's default when none is given.
                String content = new String(resData, HttpHeaderParser.parseCharset(response.headers));
                if(TextUtils.isEmpty(content))
                {
                    return Response.error(new VolleyError("No data", new Throwable("No data")));
                }
                LogUtils.d(content);
                // Values stay URL-encoded in the map because the sign is computed over the encoded
                // text.
                final String[] kv = content.split("&");
                final TreeMap<String, String> kvTreeMap = new TreeMap<String, String>();
                for (String t : kv) {
                    final String[] data = t.split("=");
                    // A pair is kept only if it splits into exactly two parts: a=b=c and an empty
                    // value a= (split drops the trailing empty string) are both dropped, and for a
                    // repeated key the later value wins.
                    if (data.length == 2) {
                        kvTreeMap.put(data[0], data[1]);
                    }
                }

                // An error status is returned before the sign is checked, with error_code as the
                // message and error_msg as the cause.
                if (kvTreeMap.containsKey(ConnectionConstants.KEY_RESPONSE_STATUS) &&
                        kvTreeMap.get(ConnectionConstants.KEY_RESPONSE_STATUS).equals(ConnectionConstants.RESPONSE_STATUS_ERROR)) {
                    return Response.error(new VolleyError(kvTreeMap.get(ConnectionConstants.KEY_RESPONSE_ERROR_CODE), new Throwable(kvTreeMap.get(ConnectionConstants.KEY_RESPONSE_ERROR_MSG))));
                }


                // The received sign is everything after the first &sign= in the raw text, so a
                // reply that starts with sign, having no leading &, yields fewer than two parts
                // and is rejected below.
                String[] sign_content = content.split("&" + ConnectionConstants.KEY_RESPONSE_SIGN + "=");
                Set<String> keys = kvTreeMap.keySet();
                String sign = "";
                // TreeMap iterates keys in ascending String order, which rebuilds the fields in
                // the same sorted order buildBodyString uses when signing a request.
                for(String key : keys)
                {
                    if(!key.equals(ConnectionConstants.KEY_RESPONSE_SIGN))
                    {
                        if(sign.length() > 0)
                        {
                            sign += "&";
                        }
                        sign += key + "=" + kvTreeMap.get(key);
                    }
                }
                if(sign_content.length < 2)
                {
                    return Response.error(new VolleyError("INVALID SIGN", new Throwable("INVALID SIGN")));
                }
                String server_sign_str = sign_content[1].trim();
                // The recomputed sign covers only the fields kept in kvTreeMap, joined with & in
                // key order and followed by the shared key.
                String sign_res = EncryptUtils.encryptMD5(sign+GetNetworkKey.getServerMD5SignKey());
                if(!server_sign_str.equals(sign_res))
                {
                    return Response.error(new VolleyError("INVALID SIGN", new Throwable("INVALID SIGN")));
                }
                else
                {
                    // A reply that passes the sign check but has no status, or a status other than
                    // ok, is reported as an error with its code and message in the cause text.
                    if (kvTreeMap.containsKey(ConnectionConstants.KEY_RESPONSE_STATUS) &&
                            kvTreeMap.get(ConnectionConstants.KEY_RESPONSE_STATUS).equals(ConnectionConstants.RESPONSE_STATUS_SUCCESS))
                    {
                        if(!TextUtils.isEmpty(kvTreeMap.get(ConnectionConstants.KEY_RESPONSE_DATA)))
                        {
                            // URLDecoder turns + into a space and reads %XX sequences as UTF-8
                            // bytes.
                            String rsp_content = URLDecoder.decode(kvTreeMap.get(ConnectionConstants.KEY_RESPONSE_DATA), "UTF-8");
                            return parseResponse(response, rsp_content);
                        }
                        else
                        {
                            return parseResponse(response, null);
                        }
                    }
                    else
                    {
                        return Response.error(new VolleyError(kvTreeMap.get(ConnectionConstants.KEY_RESPONSE_ERROR_CODE), new Throwable("Response code:" + kvTreeMap.get(ConnectionConstants.KEY_RESPONSE_ERROR_CODE) + " msg:"  + kvTreeMap.get(ConnectionConstants.KEY_RESPONSE_ERROR_MSG))));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                return Response.error(new ParseError(e));
            }
        } else {
            return Response.error(null);
        }
    }
}
