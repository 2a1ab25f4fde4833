/*
 * Records the photo URL that the upload service returns on the account held by AccountManager.
 * createRequest passes the caller's parameter map unchanged to the uploadphoto service.
 * parseResponse reads photourl from any JSON reply without checking a result code, writes it into
 * the held account through setAvatarurl and returns that same object. It does not call setAccount
 * or updateAccount.
 */
package com.brivovia.gamecenter.requests;

import android.text.TextUtils;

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

public class UserUploadPhotoRequest extends BaseMideastRequest<AccountModel> {

    public UserUploadPhotoRequest(String mUrl, String service, Map<String, Object> reqParams,
            ResponseCallbackListener<AccountModel> requestCallbackListener) {
        super(mUrl, service, reqParams, requestCallbackListener);
    }

    @Override
    protected Response<AccountModel> parseResponse(NetworkResponse response, String rsp_data) {
        Response<AccountModel> parsedResponse;
        try {
            LogUtils.d(rsp_data);
            if (TextUtils.isEmpty(rsp_data)) {
                VolleyError error = new VolleyError("no data");
                parsedResponse = Response.error(error);

            } else {
                JSONObject responseObj = new JSONObject(rsp_data);
                // This is read before the null test, so with no held account even a valid reply
                // fails with "no account".
                AccountModel accountModel = AccountManager.getInstance().getAccount();
                if (responseObj != null && accountModel != null) {
                    // A reply without the field sets the avatar URL to an empty string.
                    String photourl = responseObj.optString("photourl");
                    accountModel.setAvatarurl(photourl);
                    parsedResponse = Response.success(accountModel,
                            HttpHeaderParser.parseCacheHeaders(response));
                }else {
                    parsedResponse = Response.error(new VolleyError("no account"));
                }
            }
        } catch (Exception ex) {
            // Non-JSON text ends here as a ParseError.
            parsedResponse = Response.error(new ParseError(ex));
        }
        return parsedResponse;
    }

    public static UserUploadPhotoRequest createRequest(Map<String, Object> reqParams,
            ResponseCallbackListener<AccountModel> requestCallbackListener) {
        UserUploadPhotoRequest request = new UserUploadPhotoRequest(ConnectionConstants.URL_MIDEAST_SERVER,
                "ucenter.uploadphoto", reqParams, requestCallbackListener);
        return request;
    }
}
