/*
 * Sends the caller's string parameters to a fixed gift detail suffix path and hands back the whole
 * JSON reply unchanged. parseResponse accepts the body only when the base request's response code
 * is 0 and its "status" field equals 200. Otherwise it returns a VolleyError carrying the raw
 * body, or a ParseError if the body cannot be parsed as JSON.
 */
package com.brivovia.gamecenter.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

import org.json.JSONObject;

/**
 *
 * @ClassName: GiftDetailOtherGameListRequest
 */
public class GiftDetailOtherGameListRequest extends Base9GameRequest<JSONObject> {

    public GiftDetailOtherGameListRequest(String mSuffixUrl, Map<String, String> bodyParams, ResponseCallbackListener<JSONObject> requestCallbackListener) {
        super(mSuffixUrl, bodyParams, requestCallbackListener);
    }

    @Override
    protected Response<JSONObject> parseResponse(NetworkResponse response, String rsp_data) {
        Response<JSONObject> result;
        try {
            if(getResponseCode() == 0){
                JSONObject entities = new JSONObject(rsp_data);
                // A missing "status" would read as 0 through optInt, so the "has" check keeps that
                // case on the error path along with every non-200 value.
                if (entities.has("status") && entities.optInt("status") == 200) {
                    // Cache metadata is taken from the reply's HTTP headers.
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
     * context is not read; only the path is fixed here, and the parameters pass through unchanged.
     */
    public static GiftDetailOtherGameListRequest createRequest(Context context, Map<String, String> reqParams, ResponseCallbackListener<JSONObject> requestCallbackListener){
        GiftDetailOtherGameListRequest request = new GiftDetailOtherGameListRequest("/portal/giftdetail.html",reqParams,requestCallbackListener);
        return request;
    }
}
