/*
 * Sends the package names from the game booster app list to the mygame booster path and returns
 * the reply JSON. createRequest builds the JSON body with formJsonApplist and posts it with
 * needEncrypt false. parseResponse accepts the reply only when the base request's response code is
 * 0 and "status" is 200. Otherwise it yields a VolleyError with the raw body, or a ParseError for
 * invalid JSON. formAppBaseInfo is a static helper that copies a reply's "data" object into an
 * AppDetailsBaseInfo.
 */
package com.brivovia.gamecenter.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.model.AppDetailsBaseInfo;
import com.brivovia.gamecenter.model.GameBoosterAPP;
import com.brivovia.gamecenter.util.BusinessUtil;
import com.brivovia.gamecenter.util.Util;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @ClassName: MYGameAPPRequest
 * @Description: 提交加速游戏的包名列表
 */
public class MYGameAPPRequest extends Base9GameRequest<JSONObject> {
    public MYGameAPPRequest(String mSuffixUrl, String bodyString, ResponseCallbackListener<JSONObject> requestCallbackListener,boolean needEncrypt) {
        super(mSuffixUrl, bodyString, requestCallbackListener,needEncrypt);
    }

    @Override
    protected Response<JSONObject> parseResponse(NetworkResponse response, String rsp_data) {
        Response<JSONObject> result;
        try {
            if(getResponseCode() == 0){
                JSONObject entities = new JSONObject(rsp_data);
                // Without the "has" test, a missing "status" would read as 0; both that case and
                // any non-200 status become a VolleyError.
                if (entities.has("status") && entities.optInt("status") == 200) {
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
     * reqParams is not read; the body is built only from the booster app list and the device
     * locale.
     */
    public static MYGameAPPRequest createRequest(Context context, Map<String, String> reqParams, ResponseCallbackListener<JSONObject> requestCallbackListener){
        MYGameAPPRequest request = new MYGameAPPRequest("/booster/mygame.html",formJsonApplist(context).toString(),requestCallbackListener,false);
        return request;
    }

    /**
     * Builds an object with "applist", "country" and "lang". applist joins package names with "|":
     * packages "a.b" and "c.d" build "a.b|c.d|" in the loop, and the strip leaves "a.b|c.d". A
     * null or empty list gives "".
     */
    private static JSONObject formJsonApplist(Context context){
        String data ="";
        JSONObject json = new JSONObject();
        try{
            // A failure while reading the list is swallowed. data then keeps whatever the loop had
            // built, and the trailing-separator strip is skipped.
            List<GameBoosterAPP> apps = BrivoViaApplication.getInstance().getGameBoosterHelper().getGameBoosterAppList();
            if(apps !=null){
                for(int i=0;i<apps.size();i++){
                    data +=apps.get(i).getPackageName()+"|";
                }
            }
            // Only the single separator appended after the last name is removed, so names keep
            // their own characters.
            if(data.endsWith("|")){
               data =  data.substring(0,data.length()-1);
            }
        } catch (Exception e) {

        }

        // Country and language are stored exactly as returned, without the case changes the gift
        // list requests apply. A JSONException from put is swallowed, leaving the object with the
        // fields added before it.
        try {
            json.put("applist",data);
            json.put("country", BusinessUtil.getCountry(context));
            json.put("lang", Util.getLanguage());
        } catch (JSONException e) {

        }
        return json;
    }

    /**
     * Returns null for status 500 or 304, and also when "status" or "data" is missing or of the
     * wrong type: getInt and getJSONObject throw JSONException, which is caught below. Any other
     * status, including the 200 that parseResponse requires, copies "data" into a new model.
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
                    // Missing keys fall back to opt defaults: "" for strings, 0 for ints and
                    // longs, and NaN for doubles such as "level" and "officialPrice".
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
