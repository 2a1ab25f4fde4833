/*
 * Builds the Volley request for the "discuz.comments" service and turns its reply into a raw
 * JSONObject. It also offers a helper that maps a comments array into SDKDisscuzDetail objects.
 * createRequest hands the discuss host, the service name and the caller's parameters to the base
 * constructor. The base class later passes the raw body to parseResponse. Callers can then feed
 * the "comments" array of a successful result to formJsonArrToObjectList.
 */
package com.brivovia.gamecenter.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivovia.gamecenter.model.sdk.SDKDisscuzDetail;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDiscussDetailRequest extends BaseMideastRequest<JSONObject> {

	public GetDiscussDetailRequest(String mUrl, String service,
			Map<String, Object> reqParams,
			ResponseCallbackListener<JSONObject> requestCallbackListener) {
		super(mUrl, service, reqParams, requestCallbackListener);
	}
	
	@Override
	protected Response<JSONObject> parseResponse(NetworkResponse response, String rsp_data) {
		Response<JSONObject> result;
		try {
			// Parsing starts only when the base class reports response code 0; any other code
			// turns the raw body into the error message.
			if (getResponseCode() == ConnectionConstants.MID_RESPONSE_SUCCESS) {
				JSONObject entities = new JSONObject(rsp_data);
				// A reply missing either "totalcount" or "comments" counts as an error even with
				// code 0, so a success result always carries both keys.
				if(entities.has("totalcount")&&entities.has("comments")){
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
			// Malformed JSON ends up here as a ParseError instead of escaping the method.
			result = Response.error(new ParseError(ex));
		}
		return result;
	}

	public static GetDiscussDetailRequest createRequest(Context context,
			Map<String, Object> reqParams,
			ResponseCallbackListener<JSONObject> requestCallbackListener) {
		// The context argument is not used; reqParams is passed through unchanged.
		GetDiscussDetailRequest request = new GetDiscussDetailRequest(ConnectionConstants.URL_DISSCUZ_HOST,
				"discuz.comments", reqParams,
				requestCallbackListener);
		return request;
	}
	
	/**
	 * Keeps array order, and an empty array gives an empty list; each field uses an opt getter, so
	 * a missing key yields "" or 0 instead of throwing.
	 */
	public static ArrayList<SDKDisscuzDetail> formJsonArrToObjectList(JSONArray arrays){
		ArrayList<SDKDisscuzDetail> items=new ArrayList<SDKDisscuzDetail>();
		for(int i=0;i<arrays.length();i++){
			SDKDisscuzDetail item=new SDKDisscuzDetail();
			item.author=arrays.optJSONObject(i).optString("author");
			item.authoruid=arrays.optJSONObject(i).optLong("authoruid");
			item.commentid=arrays.optJSONObject(i).optLong("commentid");
			item.content=arrays.optJSONObject(i).optString("content");
			item.createtime=arrays.optJSONObject(i).optLong("createtime");
			items.add(item);
		}	
		return items;
	}
}
