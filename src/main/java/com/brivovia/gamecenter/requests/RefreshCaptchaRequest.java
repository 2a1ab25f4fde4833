/*
 * Requests a new captcha from the "ucenter.refreshcaptcha" service and returns the reply JSON.
 * createRequest first removes the request-queue cache entry keyed by the mideast server URL, then
 * builds the request with an empty parameter map. parseResponse reads the outcome from the body's
 * own "result" field and stores it with setResponseCode. It succeeds only when that code equals
 * the success constant; failures carry the server's message.
 */
package com.brivovia.gamecenter.requests;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 *
 * @ClassName: RefreshCaptchaRequest
 * @Description: 刷新验证码
 */
public class RefreshCaptchaRequest extends BaseMideastRequest<JSONObject> {

    public RefreshCaptchaRequest(String mUrl,String service, Map<String, Object> reqParams, ResponseCallbackListener<JSONObject> requestCallbackListener) {
        super(mUrl,service, reqParams, requestCallbackListener);
    }
    @Override
    protected Response<JSONObject> parseResponse(NetworkResponse response, String rsp_data) {
        Response<JSONObject> result;
        try {
            // The raw body is logged before any check, so failing replies are logged too.
            LogUtils.d(rsp_data);
            // A cheap text check: an empty body, or one without the substring "result", fails
            // without JSON parsing. A body that passes is still parsed and checked for the key
            // below, since the word could occur inside a value.
            if (TextUtils.isEmpty(rsp_data) || !rsp_data.contains("result")) {
                    VolleyError volleyError = new VolleyError(rsp_data);
                    result = Response.error(volleyError);
            } else {
                JSONObject responseObj = new JSONObject(rsp_data);
                if(!responseObj.has("result")){
                    VolleyError volleyError = new VolleyError(rsp_data,new Throwable(rsp_data));
                    result = Response.error(volleyError);
                } else {
                    // If "result" cannot be read as an int, optInt yields 0, and the comparison
                    // below decides the outcome from that value.
                    setResponseCode(responseObj.optInt("result"));
                    if (getResponseCode() == ConnectionConstants.MID_RESPONSE_SUCCESS) {
                        result = Response.success(responseObj, HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        String msg = responseObj.optString("msg");
                        // The message is the server's "msg" text, or "" if absent, while the cause
                        // holds the full JSON, so a listener can show the message and still
                        // inspect the body.
                        VolleyError volleyError = new VolleyError(msg,new Throwable(responseObj.toString()));
                        result = Response.error(volleyError);
                    }
                }
            }
        } catch (Exception e) {
            // Malformed JSON, or any other exception above, returns a ParseError directly instead
            // of falling through to the final return.
            return Response.error(new ParseError(e));
        }
        return result;
    }
    public static RefreshCaptchaRequest createRequest(Context context, ResponseCallbackListener<JSONObject> requestCallbackListener){
        Map<String, Object> reqParams = new HashMap<String, Object>();
        // Drop the cached entry so a fresh captcha is fetched
        BrivoViaApplication.getInstance().getRequestQueue().getCache().remove(ConnectionConstants.URL_MIDEAST_SERVER);
        // The URL is the same one whose cache entry was just removed; the service name is the only
        // identifying value, since the parameter map is empty.
        RefreshCaptchaRequest request = new RefreshCaptchaRequest(ConnectionConstants.URL_MIDEAST_SERVER,"ucenter.refreshcaptcha",reqParams,requestCallbackListener);;
        return request;
    }
}
