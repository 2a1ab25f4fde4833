/*
 * Builds and parses the password login call. createRequest sends the name and password from an
 * AccountModel plus a captcha id and code, after removing the cache entry stored under the server
 * URL. parseResponse maps a success code to a new AccountModel with uid, name, session id and
 * last-login data; the model is handed to the listener but not stored in AccountManager. Any other
 * code becomes a VolleyError whose message is the server's msg and whose cause holds the whole
 * reply.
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
import com.brivovia.gamecenter.model.AccountModel;
import com.brivovia.gamecenter.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserLoginRequest extends BaseMideastRequest<AccountModel> {

    public UserLoginRequest(String mUrl, String service, Map<String, Object> reqParams,
            ResponseCallbackListener<AccountModel> requestCallbackListener) {
        super(mUrl, service, reqParams, requestCallbackListener);
    }

    @Override
    protected Response<AccountModel> parseResponse(NetworkResponse response, String rsp_data) {
        Response<AccountModel> parsedResponse;
        try {
            LogUtils.d(rsp_data);
            // Empty text, or text without the word, fails early with the raw reply as message; for
            // null text that message is null.
            if (TextUtils.isEmpty(rsp_data) || !rsp_data.contains("result")) {
                VolleyError error = new VolleyError(rsp_data);
                parsedResponse = Response.error(error);
            } else {
                JSONObject responseObj = new JSONObject(rsp_data);
                // Guards against the word appearing only inside some other value.
                if (!responseObj.has("result")) {
                    Throwable reason = new Throwable(rsp_data);
                    VolleyError error = new VolleyError(rsp_data, reason);
                    parsedResponse = Response.error(error);
                } else {
                    // setResponseCode runs for every code, so callers can read failures through
                    // getResponseCode too.
                    setResponseCode(responseObj.optInt("result"));
                    if (getResponseCode() == ConnectionConstants.MID_RESPONSE_SUCCESS) {
                        // Fields missing from the reply default to 0 or an empty string.
                        AccountModel account = new AccountModel();
                        account.setUID(responseObj.optLong("uid"));
                        account.setUserName(responseObj.optString("username"));
                        account.setSessionId(responseObj.optString("sessionid"));
                        account.setLastLoginTime(responseObj.optLong("lastlogintime"));
                        account.setLastLoginIP(responseObj.optString("lastloginip"));
                        parsedResponse = Response.success(account,
                                HttpHeaderParser.parseCacheHeaders(response));
                    } else {
                        String result = responseObj.optString("msg");
                        Throwable reason = new Throwable(responseObj.toString());
                        VolleyError error = new VolleyError(result, reason);
                        parsedResponse = Response.error(error);
                    }
                }

            }
        } catch (Exception ex) {
            // Text that is not a JSON object lands here as a ParseError.
            parsedResponse = Response.error(new ParseError(ex));
        }
        return parsedResponse;
    }

    public static UserLoginRequest createRequest(Context context, AccountModel mUser,
            String captchaId, String captchaCode,
            ResponseCallbackListener<AccountModel> requestCallbackListener) {
        Map<String, Object> reqParams = new HashMap<String, Object>();
        reqParams.put("username", mUser.getUserName());
        reqParams.put("password", mUser.getPassword());
        // Captcha values are passed through unchecked; null ones go into the map as null.
        reqParams.put("captchaid", captchaId);
        reqParams.put("captchacode", captchaCode);
        // Runs when the request is built, not when it is sent.
        BrivoViaApplication.getInstance().getRequestQueue().getCache().remove(ConnectionConstants.URL_MIDEAST_SERVER);
        UserLoginRequest request = new UserLoginRequest(ConnectionConstants.URL_MIDEAST_SERVER,
                "ucenter.login", reqParams, requestCallbackListener);
        return request;
    }
}
