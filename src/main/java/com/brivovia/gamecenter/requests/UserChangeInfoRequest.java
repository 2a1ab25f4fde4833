/*
 * Sends a caller-built parameter map to the change-info service and mirrors the profile the server
 * returns into the account held by AccountManager. On a success code every profile field, from
 * email to address, is copied over, and the account is stored with setAccount. When no account is
 * held, a new one is made and stored. A refusal, or a reply without a result field, returns an
 * error before the account is touched; any exception becomes a ParseError.
 */
package com.brivovia.gamecenter.requests;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.model.AccountModel;
import com.brivovia.gamecenter.util.LogUtils;

import java.util.Map;

import org.json.JSONObject;

public class UserChangeInfoRequest extends BaseMideastRequest<AccountModel> {

    public UserChangeInfoRequest(String mUrl, String service, Map<String, Object> reqParams,
            ResponseCallbackListener<AccountModel> requestCallbackListener) {
        super(mUrl, service, reqParams, requestCallbackListener);
    }

    @Override
    protected Response<AccountModel> parseResponse(NetworkResponse response, String rsp_data) {
        Response<AccountModel> parsedResponse;

        try {
            LogUtils.d(rsp_data);
            // There is no empty check here: null text throws and ends up as a ParseError in the
            // catch below, while text without the word fails with the raw reply.
            if (!rsp_data.contains("result")) {
                VolleyError error = new VolleyError(rsp_data);
                parsedResponse = Response.error(error);
            } else {
                JSONObject obj = new JSONObject(rsp_data);
                if (!obj.has("result")) {
                    // A reply that mentions the word but has no such key is reported as a
                    // ParseError, not as a plain VolleyError.
                    Exception ex = new Exception(rsp_data);
                    parsedResponse = Response.error(new ParseError(ex));
                } else if (obj.optInt("result") != ConnectionConstants.MID_RESPONSE_SUCCESS) {
                    // A refused change leaves the stored account as it was and reports the
                    // server's message.
                    setResponseCode(obj.optInt("result"));
                    parsedResponse = Response.error(new VolleyError(obj.optString("msg")));
                } else {
                    setResponseCode(obj.optInt("result"));
                    // Read first, so a reply without it fails before the account is touched.
                    String birthPlace = obj.getString("birthplace");
                    AccountModel account = AccountManager.getInstance().getAccount();
                    if (account == null) {
                        // With no held account, the reply alone forms a new one, which setAccount
                        // then stores.
                        account = new AccountModel();
                    }
                    // optString and optInt turn absent fields into empty strings and zeros, and
                    // these overwrite what the account held.
                    account.setEmail(obj.optString("email"));
                    account.setStatus(obj.optInt("status"));
                    account.setNickName(obj.optString("nickname"));
                    account.setSex(obj.optInt("sex"));
                    account.setBirthPlace(birthPlace);
                    account.setBirthDay(obj.optLong("birthday"));
                    account.setPhone(obj.optString("phone"));
                    account.setAsterism(obj.optInt("asterism"));
                    account.setHobby(obj.optString("hobby"));
                    account.setCareer(obj.optString("career"));
                    account.setAvatarurl(obj.optString("avatarurl"));
                    account.setAge(obj.optInt("age"));
                    account.setAddress(obj.optString("address"));
                    AccountManager.getInstance().setAccount(account);
                    parsedResponse = Response.success(account,
                            HttpHeaderParser.parseCacheHeaders(response));
                }
            }
        } catch (Exception e) {
            parsedResponse = Response.error(new ParseError(e));
        }

        return parsedResponse;
    }

    /**
     * The map goes to the request as given, so the caller chooses which fields to send.
     */
    public static UserChangeInfoRequest createRequest(Map<String, Object> reqParams,
            ResponseCallbackListener<AccountModel> requestCallbackListener) {
        UserChangeInfoRequest request = new UserChangeInfoRequest(
                ConnectionConstants.URL_MIDEAST_SERVER, "ucenter.changeinfo", reqParams,
                requestCallbackListener);
        return request;
    }
}
