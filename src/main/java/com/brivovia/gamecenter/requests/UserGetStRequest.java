/*
 * Exchanges a session id for a service ticket string. createRequest sends only the session id.
 * parseResponse treats any JSON object as success and returns its serviceticket field, so a reply
 * without a ticket reaches the listener as an empty string rather than an error. Empty text fails
 * with "no data", and text that is not a JSON object fails as a ParseError.
 */
package com.brivovia.gamecenter.requests;

import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivovia.gamecenter.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserGetStRequest extends BaseMideastRequest<String> {

    public UserGetStRequest(String mUrl, String service, Map<String, Object> reqParams,
            ResponseCallbackListener<String> requestCallbackListener) {
        super(mUrl, service, reqParams, requestCallbackListener);
    }

    @Override
    protected Response<String> parseResponse(NetworkResponse response, String rsp_data) {
        Response<String> parsedResponse;
        try {
            LogUtils.d(rsp_data);
            if (TextUtils.isEmpty(rsp_data)) {
                VolleyError error = new VolleyError("no data");
                parsedResponse = Response.error(error);
            } else {
                JSONObject responseObj = new JSONObject(rsp_data);
                if (responseObj != null) {
                    // No result code is read here, so this parse never calls setResponseCode.
                    String serviceTicket = responseObj.optString("serviceticket");
                    parsedResponse = Response.success(serviceTicket,
                            HttpHeaderParser.parseCacheHeaders(response));
                }else{
                    parsedResponse = Response.error(null);
                }
            }
        } catch (Exception ex) {
            // Covers malformed JSON, including a reply that is a JSON array rather than an object.
            parsedResponse = Response.error(new ParseError(ex));
        }
        return parsedResponse;
    }

    public static UserGetStRequest createRequest(String sessionid,
            ResponseCallbackListener<String> requestCallbackListener) {
        Map<String, Object> reqParams = new HashMap<String, Object>();
        reqParams.put("sessionid", sessionid);
        return new UserGetStRequest(ConnectionConstants.URL_MIDEAST_SERVER,
                "ucenter.getserviceticket", reqParams, requestCallbackListener);
    }
}
