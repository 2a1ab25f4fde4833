/*
 * Builds and parses the fast-login call that renews the session of the account already held by
 * AccountManager. createRequest packs the uid and a device id, drops the cache entry stored under
 * the server URL and returns a low-priority request. parseResponse later turns the JSON reply into
 * the shared AccountModel or a VolleyError. On a success code, the fresh uid, name, session id and
 * last-login data are written into the manager's account and saved with updateAccount, so every
 * holder of that object sees the new session.
 */
package com.brivovia.gamecenter.requests;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.model.AccountModel;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RefreshSessionIdRequest extends BaseMideastRequest<AccountModel> {

    public RefreshSessionIdRequest(String mUrl, String service, Map<String, Object> reqParams,
            ResponseCallbackListener<AccountModel> requestCallbackListener) {
        super(mUrl, service, reqParams, requestCallbackListener);
    }

    @Override
    protected Response<AccountModel> parseResponse(NetworkResponse response, String rsp_data) {
        Response<AccountModel> parsedResponse;
        try {
            LogUtils.d(rsp_data);
            // The substring test only screens out replies that cannot hold the field; the has()
            // check below still decides, since the word may appear inside some other value.
            if (!TextUtils.isEmpty(rsp_data) && rsp_data.contains("result")) {
                JSONObject responseObj = new JSONObject(rsp_data);
                if (!responseObj.has("result")) {
                    Throwable reason = new Throwable(rsp_data);
                    VolleyError error = new VolleyError(rsp_data, reason);
                    parsedResponse = Response.error(error);
                } else {
                    // The code is stored on the request before it is compared, so it stays
                    // readable through getResponseCode; optInt gives 0 when the field is not a
                    // number.
                    setResponseCode(responseObj.optInt("result"));
                    if (getResponseCode() == ConnectionConstants.MID_RESPONSE_SUCCESS) {
                        AccountModel account = AccountManager.getInstance().getAccount();
                        // With no stored account the call still succeeds but delivers null, so
                        // listeners must allow a null result.
                        if (account == null) {
                            parsedResponse = Response.success(account,
                                    HttpHeaderParser.parseCacheHeaders(response));
                        } else {
                            // optLong and optString fill absent fields with 0 or an empty string,
                            // and these overwrite the stored values.
                            account.setUID(responseObj.optLong("uid"));
                            account.setUserName(responseObj.optString("username"));
                            account.setSessionId(responseObj.optString("sessionid"));
                            account.setLastLoginTime(responseObj.optLong("lastlogintime"));
                            account.setLastLoginIP(responseObj.optString("lastloginip"));
                            AccountManager.getInstance().updateAccount(account);
                            parsedResponse = Response.success(account,
                                    HttpHeaderParser.parseCacheHeaders(response));
                        }
                    } else {
                        String result = responseObj.optString("msg");
                        // The server's msg becomes the error text, while the whole reply rides
                        // along as its cause.
                        Throwable reason = new Throwable(responseObj.toString());
                        VolleyError error = new VolleyError(result, reason);
                        parsedResponse = Response.error(error);
                    }
                }

            } else {
                VolleyError error = new VolleyError(rsp_data);
                parsedResponse = Response.error(error);
            }
        } catch (Exception ex) {
            // Text that is not a JSON object, and any other exception, ends here as a ParseError.
            parsedResponse = Response.error(new ParseError(ex));
        }
        return parsedResponse;
    }

    @Override
    public Request.Priority getPriority() {
        return Request.Priority.LOW;
    }

    /**
     * 重新刷新SessionId,快速登陆
     * @param context
     * @param uid
     * @param requestCallbackListener
     * @return
     */
    public static RefreshSessionIdRequest createRequest(Context context, long uid,
            ResponseCallbackListener<AccountModel> requestCallbackListener) {
        Map<String, Object> reqParams = new HashMap<String, Object>();
        reqParams.put("uid", uid);
        reqParams.put("uuid", Util.getMidUUID(context));
        // Runs when the request is built, not when it is sent, and removes whatever Volley cached
        // under the server URL key.
        BrivoViaApplication.getInstance().getRequestQueue().getCache()
                .remove(ConnectionConstants.URL_MIDEAST_SERVER);
        RefreshSessionIdRequest request = new RefreshSessionIdRequest(ConnectionConstants.URL_MIDEAST_SERVER,
                "ucenter.fastlogin", reqParams, requestCallbackListener);
        return request;
    }

}
