/*
 * Builds the Volley request for the "discuz.threads" service, which returns a page of discussion
 * threads as a raw JSONObject. It also offers a helper that maps a threads array into
 * SDKDisscuzItem objects. createRequest supplies the discuss host and service name to the base
 * constructor. parseResponse checks the reply before passing it on. Callers can then pass the
 * success object's "threads" array to formJsonArrToObjectList.
 */
package com.brivovia.gamecenter.requests;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivovia.gamecenter.model.sdk.SDKDisscuzItem;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetDiscussListRequest extends BaseMideastRequest<JSONObject> {

	public GetDiscussListRequest(String mUrl, String service,
			Map<String, Object> reqParams,
			ResponseCallbackListener<JSONObject> requestCallbackListener) {
		super(mUrl, service, reqParams, requestCallbackListener);
	}
	
	@Override
	protected Response<JSONObject> parseResponse(NetworkResponse response, String rsp_data) {
		Response<JSONObject> result;
		try {
			// Only response code 0 from the base class leads to JSON parsing; any other code makes
			// the raw body the error message.
			if (getResponseCode() == ConnectionConstants.MID_RESPONSE_SUCCESS) {
				JSONObject entities = new JSONObject(rsp_data);
				// Both "totalcount" and "threads" must be present, otherwise the reply is treated
				// as an error even with code 0.
				if(entities.has("totalcount")&&entities.has("threads")){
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
			// A body that is not valid JSON is reported as a ParseError.
			result = Response.error(new ParseError(ex));
		}
		return result;
	}

	public static GetDiscussListRequest createRequest(Context context,
			Map<String, Object> reqParams,
			ResponseCallbackListener<JSONObject> requestCallbackListener) {
		// The context argument is unused; the caller builds reqParams.
		GetDiscussListRequest request = new GetDiscussListRequest(ConnectionConstants.URL_DISSCUZ_HOST,
				"discuz.threads", reqParams,
				requestCallbackListener);
		return request;
	}
	
	/**
	 * The output keeps array order, and an empty array returns an empty list; absent keys become
	 * "" or 0, so one thread missing "modifytime" still yields an item with modifytime 0.
	 */
	public static ArrayList<SDKDisscuzItem> formJsonArrToObjectList(JSONArray arrays){
		ArrayList<SDKDisscuzItem> items=new ArrayList<SDKDisscuzItem>();
		for(int i=0;i<arrays.length();i++){
			SDKDisscuzItem item=new SDKDisscuzItem();
			item.threadid=arrays.optJSONObject(i).optLong("threadid");
			item.title=arrays.optJSONObject(i).optString("title");
			item.authoruid=arrays.optJSONObject(i).optLong("authoruid");
			item.author=arrays.optJSONObject(i).optString("author");
			item.commentscount=arrays.optJSONObject(i).optInt("commentscount");
			item.createtime=arrays.optJSONObject(i).optLong("createtime");
			item.modifytime=arrays.optJSONObject(i).optLong("modifytime");
			items.add(item);
		}	
		return items;
	}
}
