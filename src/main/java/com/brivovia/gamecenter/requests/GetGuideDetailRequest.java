/*
 * Fetches one guide article by id from the "management.newsinfo" service and maps the JSON reply
 * into a GuideModel. createRequest puts the id under "newsid" and sends it to the guide host.
 * parseResponse fills the model field by field. Server keys such as "hasDpk", "dpkSize", "logoUrl"
 * and "downUrl" feed the model's npk, picture and download setters.
 */
package com.brivovia.gamecenter.requests;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivovia.gamecenter.model.GuideModel;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.Util;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GetGuideDetailRequest extends BaseMideastRequest<GuideModel> {

	public GetGuideDetailRequest(String mUrl, String service,
			Map<String, Object> reqParams,
			ResponseCallbackListener<GuideModel> requestCallbackListener) {
		super(mUrl, service, reqParams, requestCallbackListener);

	}

	@Override
	protected Response<GuideModel> parseResponse(NetworkResponse response,
			String rsp_data) {
		Response<GuideModel> result;
		try {
			LogUtils.d(rsp_data);
			// An empty or null body fails with the message "no data" before any JSON parsing is
			// attempted.
			if (TextUtils.isEmpty(rsp_data)) {
				VolleyError error = new VolleyError("no data");
				result = Response.error(error);
			} else {
				JSONObject responseObj = new JSONObject(rsp_data);
				if (responseObj != null) {
					GuideModel mData=new GuideModel();
					// Every field except createtime is read with an opt getter, so missing keys
					// become 0 or "" rather than failing the whole article.
					mData.setId(responseObj.optLong("newsid"));
					mData.setGameId(responseObj.optLong("gameid"));
					mData.setTitle(responseObj.optString("title"));
					mData.setAuthor(responseObj.optString("author"));
					// createtime is converted only when the key exists; otherwise the model keeps
					// whatever default GuideModel gives it.
					if (responseObj.has("createtime")) {
						mData.setCreateTime(Util.timestamp2Date(
								responseObj.optLong("createtime"),
								"yyyy-MM-dd HH:mm:ss"));
					}
					mData.setContent(responseObj.optString("content"));
					mData.setPicUrl(responseObj.optString("logoUrl"));
					mData.setDownloadAddress(responseObj.optString("downUrl"));
					// The server's "hasDpk" and "dpkSize" values are stored through the npk
					// setters, and a missing key gives 0.
					mData.setHasNpk(responseObj.optInt("hasDpk"));
					mData.setNpkdataSize(responseObj.optLong("dpkSize"));
					mData.setPackageName(responseObj.optString("packageName"));
					mData.setmPackageSize(responseObj.optInt("fileSize"));
					mData.setGameName(responseObj.optString("gamename"));
					mData.setmVersionName(responseObj.optString("versionName"));
					mData.setmVersionCode(responseObj.optInt("versionCode"));
					result=Response.success(mData, HttpHeaderParser.parseCacheHeaders(response));	
				} else {
					result = Response.error(null);
				}
			}
		} catch (Exception ex) {
			// Invalid JSON is reported as a ParseError wrapping the exception.
			result = Response.error(new ParseError(ex));
		}

		return result;
	}

	public static GetGuideDetailRequest createRequest(Context context,
			long guideId,
			ResponseCallbackListener<GuideModel> requestCallbackListener) {

		Map<String, Object> reqParams = new HashMap<String, Object>();
		// guideId is stored as a boxed Long under "newsid", the same key the reply uses for the
		// article id.
		reqParams.put("newsid", guideId);
		GetGuideDetailRequest request = new GetGuideDetailRequest(
				ConnectionConstants.URL_MIDEAST_GUIDE,
				"management.newsinfo", reqParams,
				requestCallbackListener);
		return request;
	}
}
