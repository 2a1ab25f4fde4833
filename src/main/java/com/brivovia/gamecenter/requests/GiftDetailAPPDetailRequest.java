/*
 * Requests one game's basic details from a fixed suffix path, checks the JSON reply and turns it
 * into an AppDetailsBaseInfo. createRequest builds the request from the caller's string
 * parameters. parseResponse passes the parsed object on only when the base request's response code
 * is 0 and the body's "status" is 200. Otherwise it delivers a VolleyError holding the raw body,
 * or a ParseError when the body is not valid JSON. formAppBaseInfo is a separate static step the
 * caller applies to a delivered object to copy its "data" fields into the model.
 */
package com.brivovia.gamecenter.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivovia.gamecenter.model.AppDetailsBaseInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @ClassName: GiftDetailAPPDetailRequest
 */
public class GiftDetailAPPDetailRequest extends Base9GameRequest<JSONObject> {

    public GiftDetailAPPDetailRequest(String mSuffixUrl, Map<String, String> bodyParams, ResponseCallbackListener<JSONObject> requestCallbackListener) {
        super(mSuffixUrl, bodyParams, requestCallbackListener);
    }

    @Override
    protected Response<JSONObject> parseResponse(NetworkResponse response, String rsp_data) {
        Response<JSONObject> result;
        // Any exception in this block, most often a JSONException from malformed rsp_data, becomes
        // a ParseError rather than a plain VolleyError.
        try {
            if(getResponseCode() == 0){
                JSONObject entities = new JSONObject(rsp_data);
                // Both checks matter: without "status", optInt would return 0. Any value other
                // than 200, such as 500, takes the error path with the raw body as the message.
                if (entities.has("status") && entities.optInt("status") == 200) {
                    // The cache entry is derived from this reply's HTTP headers, so Volley's
                    // caching of it follows what the server sent.
                    result = Response.success(entities, HttpHeaderParser.parseCacheHeaders(response));
                } else {
                    VolleyError volleyError = new VolleyError(rsp_data);
                    result = Response.error(volleyError);
                }
            } else {
                VolleyError volleyError = new VolleyError(rsp_data);
                result = Response.error(volleyError);
            }
            return result;
        } catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }
    /**
     * context is not read; the path is fixed and the caller's map is handed to the base request as
     * it is.
     */
    public static GiftDetailAPPDetailRequest createRequest(Context context, Map<String, String> reqParams, ResponseCallbackListener<JSONObject> requestCallbackListener){
        GiftDetailAPPDetailRequest request = new GiftDetailAPPDetailRequest("/simplegamedetail/gamebaseinfo.html",reqParams,requestCallbackListener);
        return request;
    }

    /**
     * Returns null for status 500 or 304, and also when "status" or "data" is missing or of the
     * wrong type: getInt and getJSONObject throw JSONException, which is caught below. Otherwise
     * it returns a filled model. A reply accepted by parseResponse has status 200, so it reaches
     * the copying branch.
     */
    public static AppDetailsBaseInfo formAppBaseInfo(JSONObject response){
        AppDetailsBaseInfo baseInfo = null;
        try {
            int status = response.getInt("status");
            if(status==500){

            } else if(status==304){

            }else{
                baseInfo = new AppDetailsBaseInfo();
                JSONObject data = response.getJSONObject("data");
                if(data!=null){
                    // Each opt call tolerates a missing key. Strings become "", ints and longs 0,
                    // and doubles NaN, so a sparse "data" object still yields a model holding
                    // those defaults.
                    baseInfo.setAppId(data.optString("appid"));
                    baseInfo.setCategory(data.optString("category"));
                    baseInfo.setDownloadUrl(data.optString("downloadurl"));
                    baseInfo.setIconUrl(data.optString("icon"));
                    baseInfo.setIntro(data.optString("intro"));
                    baseInfo.setAppName(data.optString("name"));
                    baseInfo.setScreenshotUrl(data.optString("screenshotUrl"));
                    baseInfo.setScreenshotShape(data.optString("screenshotShape"));
                    baseInfo.setVersionName(data.optString("ver"));
                    baseInfo.setVersionCode(data.optInt("versionCode"));
                    baseInfo.setPackageSize(data.optInt("packagesize"));
                    baseInfo.setSignature(data.optString("signature"));
                    baseInfo.setGameId(data.optInt("id"));
                    baseInfo.setHasNpk(data.optInt("hasdpk"));
                    baseInfo.setNpkdataSize(data.optLong("dpksize"));
                    baseInfo.setApkUrl(data.optString("apkUrl"));
                    baseInfo.setBrief(data.optString("brief"));
                    baseInfo.setDownloadCount(data.optInt("downloadcnt"));
                    baseInfo.setRate(data.optDouble("level"));
                    baseInfo.setUploadTime(data.optLong("uploadTime"));
                    baseInfo.setOfficialPrice(data.optDouble("officialPrice"));
                    baseInfo.setOfficialPriceUnit(data.optString("officialPriceUnit"));
                } else {
                    baseInfo = null;
                }

            }

        } catch (JSONException e) {
            baseInfo = null;
        }
        return baseInfo;
    }
}
