/*
 * Requests one page of guide articles for a single game from "management.news" and returns them as
 * a list of GuideModel. createRequest sends the game id, page index and size, country and language
 * to the guide host. parseResponse turns each entry of the "news" array into a model with id,
 * title, author, optional creation time and summary. It also records the reply's "pagecount" in
 * the public pageCount field of this request object for callers that need the total number of
 * pages.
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

public class GetGuideListRequest extends BaseMideastRequest<List<GuideModel>> {
	/**
	 * 总的页数
	 */
	public int pageCount;

	public GetGuideListRequest(String mUrl, String service,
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
			// An empty or null body fails early with the message "no data".
			if (TextUtils.isEmpty(rsp_data)) {
				VolleyError error = new VolleyError("no data");
				result = Response.error(error);
			} else {
				JSONObject responseObj = new JSONObject(rsp_data);
				// getJSONArray throws when "news" is absent or not an array, so that case ends in
				// the catch block.
				JSONArray jsonArr = responseObj.getJSONArray("news");
				if (jsonArr != null) {
					// pageCount is written only on a successful parse; if the key is missing the
					// value becomes 0.
					pageCount=responseObj.optInt("pagecount");
					List<GuideModel> list = new ArrayList<GuideModel>();
					JSONObject obj = null;
					GuideModel mGuide = null;
					for (int i = 0; i < jsonArr.length(); i++) {
						// A non-object element throws and fails the whole page rather than being
						// skipped.
						obj = jsonArr.getJSONObject(i);
						mGuide = new GuideModel();
						mGuide.setId(obj.optLong("newsid"));
						mGuide.setGameId(obj.optLong("gameid"));
						mGuide.setTitle(obj.optString("title"));
						mGuide.setAuthor(obj.optString("author"));
						// createtime is formatted only when the key is present, so entries without
						// it keep the model's default creation time.
						if (obj.has("createtime")) {
							mGuide.setCreateTime(Util.timestamp2Date(
									obj.optLong("createtime"),
									"yyyy-MM-dd HH:mm:ss"));
						}
						// Unlike the group list, each entry here carries article details
						// ("newsid", "title", "summary") rather than a guide count.
						mGuide.setSummary(obj.optString("summary"));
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
			// Failures are wrapped as a plain VolleyError holding only the exception message.
			VolleyError error = new VolleyError(ex.getMessage());
			result = Response.error(error);
		}

		return result;
	}

	public static GetGuideListRequest createRequest(Context context, long gameId,
			int pageIndex,int pageSize,
			ResponseCallbackListener<List<GuideModel>> requestCallbackListener) {

		Map<String, Object> reqParams = new HashMap<String, Object>();
		// gameId selects whose guides are listed, and pageIndex and pageSize pick the slice.
		reqParams.put("gameid", gameId);
		reqParams.put("pageindex", pageIndex);
		reqParams.put("pagesize", pageSize);
		reqParams.put("local", BusinessUtil.getCountry(context));
		reqParams.put("lang", Util.getLanguage());
		GetGuideListRequest request = new GetGuideListRequest(
				ConnectionConstants.URL_MIDEAST_GUIDE,
				"management.news", reqParams,
				requestCallbackListener);
		return request;
	}
}
