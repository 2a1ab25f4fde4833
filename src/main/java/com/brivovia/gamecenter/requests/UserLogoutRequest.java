/*
 * Ends a session on the server. createRequest sends the session id. parseResponse returns the
 * numeric result code as the success value whatever it is, so a refused logout still reaches
 * onResponseSuccess, and the listener must compare the code itself. Only empty text, text without
 * a result field or malformed JSON fail.
 */
package com.brivovia.gamecenter.requests;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivovia.gamecenter.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserLogoutRequest extends BaseMideastRequest<Integer> {

    public UserLogoutRequest(String mUrl, String service, Map<String, Object> reqParams,
            ResponseCallbackListener<Integer> requestCallbackListener) {
        super(mUrl, service, reqParams, requestCallbackListener);
    }

    @Override
    protected Response<Integer> parseResponse(NetworkResponse response, String rsp_data) {
        Response<Integer> parsedResponse;
        // Logging sits outside any try, and only JSONException is caught below.
        LogUtils.d(rsp_data);
        if (TextUtils.isEmpty(rsp_data) || !rsp_data.contains("result")) {
            VolleyError error = new VolleyError(rsp_data);
            parsedResponse = Response.error(error);
        } else {
            try {
                JSONObject responseObj = new JSONObject(rsp_data);
                if (!responseObj.has("result")) {
                    Exception ex = new Exception(rsp_data);
                    // A reply that mentions the word but lacks the key becomes a ParseError.
                    parsedResponse = Response.error(new ParseError(ex));
                } else {
                    setResponseCode(responseObj.optInt("result"));
                    // Any code, including a refusal, is delivered as success; a non-numeric code
                    // becomes 0.
                    parsedResponse = Response.success(getResponseCode(),
                            HttpHeaderParser.parseCacheHeaders(response));
                }
            } catch (JSONException e) {
                // Malformed JSON gives a plain VolleyError with the parser's message instead of a
                // ParseError.
                VolleyError error = new VolleyError(e.getMessage());
                parsedResponse = Response.error(error);
            }
        }
        return parsedResponse;
    }

    public static UserLogoutRequest createRequest(Context context, String mSessionId,
            ResponseCallbackListener<Integer> requestCallbackListener) {
        Map<String, Object> reqParams = new HashMap<String, Object>();
        reqParams.put("sessionid", mSessionId);
        UserLogoutRequest request = new UserLogoutRequest(ConnectionConstants.URL_MIDEAST_SERVER,
                "ucenter.logout", reqParams, requestCallbackListener);
        return request;
    }
}
