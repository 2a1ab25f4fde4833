/*
 * Posts a caller-supplied body string to the floatview booster path and returns the reply JSON.
 * createRequest fixes the path and passes needEncrypt as false. parseResponse accepts the reply
 * only when the base request's response code is 0 and "status" is 200. Otherwise it gives a
 * VolleyError with the raw body, or a ParseError if the body is not JSON.
 */
package com.brivovia.gamecenter.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONObject;

/**
 *
 * @ClassName: IsNormalGameRequest
 * @Description: 判断游戏是否是手游
 */
public class IsNormalGameRequest extends Base9GameRequest<JSONObject> {
    /**
     * Takes a preformed body string and an encryption flag, both forwarded unchanged, rather than
     * a parameter map.
     */
    public IsNormalGameRequest(String mSuffixUrl, String bodyString, ResponseCallbackListener<JSONObject> requestCallbackListener, boolean needEncrypt) {
        super(mSuffixUrl, bodyString, requestCallbackListener, needEncrypt);
    }

    @Override
    protected Response<JSONObject> parseResponse(NetworkResponse response, String rsp_data) {
        Response<JSONObject> result;
        try {
            if(getResponseCode() == 0){
                JSONObject entities = new JSONObject(rsp_data);
                // A body lacking "status" would read as 0 through optInt; the "has" check routes
                // it to the error branch.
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
     * context is not read; the body must already be in the form the server expects.
     */
    public static IsNormalGameRequest createRequest(Context context, String bodyString, ResponseCallbackListener<JSONObject> requestCallbackListener){
        IsNormalGameRequest request = new IsNormalGameRequest("/booster/floatview.html",bodyString,requestCallbackListener,false);;
        return request;
    }


}
