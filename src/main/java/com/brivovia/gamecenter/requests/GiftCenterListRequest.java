/*
 * Requests the gift list ("ka.list") from the gift host and returns the raw JSONObject. A reply
 * counts as success only when the base class reports code 0 and the object has both "totalcount"
 * and "gifts". createRequest adds a locale-style "lang" value to the caller's map.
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

public class GiftCenterListRequest extends BaseMideastRequest<JSONObject> {

	private static final String LANG = "lang";

	public GiftCenterListRequest(String mUrl, String service,
			Map<String, Object> reqParams,
			ResponseCallbackListener<JSONObject> requestCallbackListener) {
		super(mUrl, service, reqParams, requestCallbackListener);
	}
	
	@Override
	protected Response<JSONObject> parseResponse(NetworkResponse response, String rsp_data) {
		Response<JSONObject> result;
		try {
			// Any non-zero response code turns the raw body into the error message.
			if (getResponseCode() == ConnectionConstants.MID_RESPONSE_SUCCESS) {
				JSONObject entities = new JSONObject(rsp_data);
				if(entities.has("totalcount")&&entities.has("gifts")){
					result = Response.success(entities, HttpHeaderParser.parseCacheHeaders(response));				
				}else{
					VolleyError error = new VolleyError(rsp_data);
					result = Response.error(error);
				}
			} else {
				VolleyError error = new VolleyError(rsp_data);
				result = Response.error(error);
			}
		} catch (Exception ex) {
			// A body that fails JSON parsing is reported as a ParseError.
			result = Response.error(new ParseError(ex));
		}
		return result;
	}

	public static GiftCenterListRequest createRequest(Context context,
			Map<String, Object> reqParams,
			ResponseCallbackListener<JSONObject> requestCallbackListener) {
		// This writes into the caller's map, overwriting any earlier "lang" value. For example,
		// language "EN" and country "sa" give "en_SA".
		reqParams.put(LANG, Util.getLanguage().toLowerCase() + "_" + BusinessUtil.getCountry(context).toUpperCase());
		// The service name is both appended to the host URL and passed as the service argument.
		GiftCenterListRequest request = new GiftCenterListRequest(ConnectionConstants.URL_GIFT_HOST+"ka.list",
				"ka.list", reqParams,
				requestCallbackListener);
		return request;
	}
}
