/*
 * Requests one page of guide groups from "management.newsgroup" and returns them as a list of
 * GuideModel, one entry per game. Each entry carries the game's name, id, guide count and logo.
 * createRequest sends the country, language, a fixed ordering value, and the page index and size.
 * parseResponse reads the "news" array into models. It also stores the reply's "pagecount" in the
 * public pageCount field, so a caller holding this request can read the total page count once
 * parsing has run.
 */
package com.brivovia.gamecenter.requests;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivovia.gamecenter.model.GuideModel;
import com.brivovia.gamecenter.util.BusinessUtil;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGuideGroupRequest extends BaseMideastRequest<List<GuideModel>> {
	/**
	 * 总的页数
	 */
	public int pageCount;

	public GetGuideGroupRequest(String mUrl, String service,
			Map<String, Object> reqParams,
			ResponseCallbackListener<List<GuideModel>> requestCallbackListener) {
		super(mUrl, service, reqParams, requestCallbackListener);

	}

	@Override
	protected Response<List<GuideModel>> parseResponse(
			NetworkResponse response, String rsp_data) {
		Response<List<GuideModel>> result;
		try {
			LogUtils.d(rsp_data);
			// An empty or null body fails with "no data" before JSON parsing.
			if (TextUtils.isEmpty(rsp_data)) {
				VolleyError error = new VolleyError("no data");
				result = Response.error(error);
			} else {
				JSONObject responseObj = new JSONObject(rsp_data);
				// getJSONArray throws when "news" is missing or is not an array, so such replies
				// are reported through the catch block.
				JSONArray jsonArr = responseObj.getJSONArray("news");
				if (jsonArr != null) {
					// pageCount changes only on this path, and a missing "pagecount" sets it to 0.
					pageCount=responseObj.optInt("pagecount");
					List<GuideModel> list = new ArrayList<GuideModel>();
					JSONObject obj = null;
					GuideModel mGuide = null;
					for (int i = 0; i < jsonArr.length(); i++) {
						// getJSONObject throws on a non-object element, which fails the whole page
						// instead of skipping that entry.
						obj = jsonArr.getJSONObject(i);
						mGuide = new GuideModel();
						mGuide.setGameName(obj.optString("gamename"));
						mGuide.setGameId(obj.optLong("gameid"));
						// The server's "newsNum" becomes the guide count shown for the game.
						mGuide.setGuideNum(obj.optInt("newsNum"));
						mGuide.setPicUrl(obj.optString("logoUrl"));
						list.add(mGuide);
					}
					result = Response.success(list,
							HttpHeaderParser.parseCacheHeaders(response));	
				} else {
					VolleyError error = new VolleyError(rsp_data);
					result = Response.error(error);
				}
			}
		} catch (Exception ex) {
			// Errors here wrap only the exception message in a plain VolleyError, not a ParseError
			// as in GetGuideDetailRequest.
			VolleyError error = new VolleyError(ex.getMessage());
			result = Response.error(error);
		}

		return result;
	}

	public static GetGuideGroupRequest createRequest(Context context,
			int pageIndex,int pageSize,
			ResponseCallbackListener<List<GuideModel>> requestCallbackListener) {

		Map<String, Object> reqParams = new HashMap<String, Object>();
		reqParams.put("local", BusinessUtil.getCountry(context));
		reqParams.put("lang", Util.getLanguage());
		// The same ordering value is sent for every page, which keeps page boundaries consistent
		// between calls.
		reqParams.put("orderby", "d.download_week|desc");
		reqParams.put("pageindex", pageIndex);
		reqParams.put("pagesize", pageSize);
		GetGuideGroupRequest request = new GetGuideGroupRequest(
				ConnectionConstants.URL_MIDEAST_GUIDE,
				"management.newsgroup", reqParams,
				requestCallbackListener);
		return request;
	}
}
