/*
 * Builds and parses the bind call, which sends an account's uid, name, email and password and
 * reads back the server's view of that account. createRequest only assembles the parameters and
 * leaves the cache and priority to the base request. parseResponse turns a success code into a new
 * AccountModel holding uid, name, session id and last-login data. It does not store that model
 * anywhere, so the listener must save it if needed. A reply without a result field, or with
 * another code, becomes an error.
 */
package com.brivovia.gamecenter.requests;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivovia.gamecenter.model.AccountModel;
import com.brivovia.gamecenter.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserBindRequest extends BaseMideastRequest<AccountModel> {

    public UserBindRequest(String mUrl, String service, Map<String, Object> reqParams,
            ResponseCallbackListener<AccountModel> requestCallbackListener) {
        super(mUrl, service, reqParams, requestCallbackListener);
    }

    @Override
    protected Response<AccountModel> parseResponse(NetworkResponse response, String rsp_data) {
        Response<AccountModel> parsedResponse;
        try {
            LogUtils.d(rsp_data);
            // Null or empty text, or text lacking the word, fails at once with the raw reply as
            // its message.
            if (!TextUtils.isEmpty(rsp_data) && rsp_data.contains("result")) {
                JSONObject responseObj = new JSONObject(rsp_data);
                if (!responseObj.has("result")) {
                    Throwable reason = new Throwable(rsp_data);
                    VolleyError error = new VolleyError(rsp_data, reason);
                    parsedResponse = Response.error(error);
                } else {
                    // Stored for getResponseCode before the comparison; a non-numeric code reads
                    // as 0.
                    setResponseCode(responseObj.optInt("result"));
                    if (getResponseCode() == ConnectionConstants.MID_RESPONSE_SUCCESS) {
                        // A fresh model: fields the reply lacks stay at 0 or empty rather than
                        // keeping values from mUser.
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
                        // Unlike the login request, the cause carries only the message, not the
                        // full reply.
                        Throwable reason = new Throwable(result);
                        VolleyError error = new VolleyError(result, reason);
                        parsedResponse = Response.error(error);
                    }
                }

            } else {
                VolleyError error = new VolleyError(rsp_data);
                parsedResponse = Response.error(error);
            }
        } catch (Exception ex) {
            // Malformed JSON lands here as a ParseError.
            parsedResponse = Response.error(new ParseError(ex));
        }
        return parsedResponse;
    }

    public static UserBindRequest createRequest(Context context, AccountModel mUser,
            ResponseCallbackListener<AccountModel> requestCallbackListener) {
        Map<String, Object> reqParams = new HashMap<String, Object>();
        // Every field is read from mUser, so a null model throws here before any request exists.
        reqParams.put("uid", mUser.getUID());
        reqParams.put("username", mUser.getUserName());
        reqParams.put("email", mUser.getEmail());
        reqParams.put("password", mUser.getPassword());
        UserBindRequest request = new UserBindRequest(ConnectionConstants.URL_MIDEAST_SERVER,
                "ucenter.bind", reqParams, requestCallbackListener);
        return request;
    }

}
