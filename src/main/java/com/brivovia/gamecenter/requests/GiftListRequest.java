/*
 * Fetches the gift list from the "ka.list" service on the gift host and hands back the raw JSON.
 * createRequest adds a "lang" locale tag to the caller's map before building the request.
 * parseResponse accepts a reply only when the base request reports the success response code and
 * the body has both "totalcount" and "gifts". Anything else becomes a VolleyError, or a ParseError
 * for invalid JSON.
 */
package com.brivovia.gamecenter.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivovia.gamecenter.util.BusinessUtil;
import com.brivovia.gamecenter.util.Util;

import java.util.Map;

import org.json.JSONObject;

/**
 *
 * @ClassName: GiftListRequest
 */
public class GiftListRequest extends BaseMideastRequest<JSONObject> {
    /**
     * Parameter key under which createRequest stores the locale tag.
     */
    private static final String LANG = "lang";


    public GiftListRequest(String mUrl,String service, Map<String, Object> reqParams, ResponseCallbackListener<JSONObject> requestCallbackListener) {
        super(mUrl,service, reqParams, requestCallbackListener);
    }

    @Override
    protected Response<JSONObject> parseResponse(NetworkResponse response, String rsp_data) {
        Response<JSONObject> result;
        try {
            if(getResponseCode() == ConnectionConstants.MID_RESPONSE_SUCCESS){
                JSONObject entities = new JSONObject(rsp_data);
                // Only the presence of the two keys is checked, not their types or values, so an
                // empty "gifts" array still succeeds.
                if (entities.has("totalcount") && entities.has("gifts")) {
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

    public static GiftListRequest createRequest(Context context, Map<String, Object> reqParams, ResponseCallbackListener<JSONObject> requestCallbackListener) {
        // The tag joins the lower-cased language and the upper-cased country with an underscore;
        // "EN" and "sa" give "en_SA". The caller's map is changed in place, and any "lang" entry
        // already in it is overwritten.
        reqParams.put(LANG,Util.getLanguage().toLowerCase()+"_"+ BusinessUtil.getCountry(context).toUpperCase());
        GiftListRequest request = new GiftListRequest(ConnectionConstants.URL_GIFT_HOST+"ka.list","ka.list",reqParams,requestCallbackListener);
        return request;
    }
}
