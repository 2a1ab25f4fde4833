/*
 * Sends a gift id with the current account's uid and session id to the "ka.get" service on the
 * gift host, and maps the reply onto a GiftEntity. parseResponse fills the entity only when the
 * base request reports the success response code. Any other code, or a body that is not JSON, ends
 * as a VolleyError carrying the raw body. Other unexpected failures become a ParseError.
 */
package com.brivovia.gamecenter.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.model.gift.GiftEntity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 领取礼包请求
 */
public class GiftGetRequest  extends BaseMideastRequest<GiftEntity> {

    public GiftGetRequest(String mUrl,String service, Map<String, Object> reqParams, ResponseCallbackListener<GiftEntity> requestCallbackListener) {
        super(mUrl,service, reqParams, requestCallbackListener);
    }

    @Override
    protected Response<GiftEntity> parseResponse(NetworkResponse response, String rsp_data) {
        Response<GiftEntity> result;
        try {
            if(getResponseCode() == ConnectionConstants.MID_RESPONSE_SUCCESS){
                // Only this constructor can throw JSONException here, since the opt calls below
                // return defaults instead. That case is caught separately and reported as a
                // VolleyError with the raw body, not as a ParseError.
                JSONObject json = new JSONObject(rsp_data);
                GiftEntity entity = new GiftEntity();
                // Missing numeric fields fall back to the explicit 0 defaults and missing strings
                // to "", so a partial reply still yields an entity. For example, a reply without
                // "gameid" gives a game id of 0.
                entity.setId(json.optLong("kaid",0));
                entity.setValidTimeBegin(json.optLong("exchangeStarttime",0));
                entity.setValidTimeEnd(json.optLong("exchangeEndtime",0));
                entity.setTitle(json.optString("gamename"));
                entity.setPickupType(json.optInt("state"));
                entity.setSummary(json.optString("content"));
                entity.setGiftName(json.optString("name"));
                entity.setInstruction(json.optString("instruction"));
                entity.setGiftCode(json.optString("instancecode"));
                entity.setGameId(json.optInt("gameid",0));
                entity.setIconUrl(json.optString("gamelogourl"));
                result = Response.success(entity, HttpHeaderParser.parseCacheHeaders(response));
            } else {
                VolleyError volleyError = new VolleyError(rsp_data);
                result = Response.error(volleyError);
            }
            return result;
        }catch (JSONException e){
            return Response.error(new VolleyError(rsp_data));
        }catch (Exception e) {
            return Response.error(new ParseError(e));
        }
    }

    /**
     * The uid and session id are read from the current account when the request is built, so the
     * request carries whatever session was active at that moment.
     */
    public static GiftGetRequest createRequest(Context context, long kaid, ResponseCallbackListener<GiftEntity> requestCallbackListener){
        Map<String, Object> reqParams = new HashMap<String, Object>();
        reqParams.put("kaid",kaid);
        reqParams.put("uid", AccountManager.getInstance().getAccount().getUID());
        reqParams.put("sessionid", AccountManager.getInstance().getAccount().getSessionId());
        // The URL is the gift host with "ka.get" appended, and the same text is passed as the
        // service name.
        GiftGetRequest request = new GiftGetRequest(ConnectionConstants.URL_GIFT_HOST+"ka.get","ka.get",reqParams,requestCallbackListener);
        return request;
    }
}
