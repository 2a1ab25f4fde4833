/*
 * Fetches the user's profile from "ucenter.userinfo" using a session id and writes it into an
 * AccountModel. Before building the request, createRequest removes any entry in the application
 * request queue's cache stored under the bare server URL. When AccountManager already holds an
 * account, parseResponse updates that shared object in place and returns it. Otherwise it fills
 * and returns a new model.
 */
package com.brivovia.gamecenter.requests;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.model.AccountModel;
import com.brivovia.gamecenter.util.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

//获取用户信息
public class GetUserInfoRequest extends BaseMideastRequest<AccountModel>{

	public GetUserInfoRequest(String mUrl, String service,Map<String, Object> reqParams,ResponseCallbackListener<AccountModel> requestCallbackListener) 
	{
		super(mUrl, service, reqParams, requestCallbackListener);
	}

	@Override
	protected Response<AccountModel> parseResponse(NetworkResponse response,String rsp_data) 
	{
		Response<AccountModel> result;
		try
		{
			LogUtils.d(rsp_data);
			// A cheap substring test rejects any body without "status" anywhere before JSON
			// parsing; the has check below then confirms it is a top-level key.
			if(TextUtils.isEmpty(rsp_data)|| !rsp_data.contains("status"))
			{
				VolleyError error=new VolleyError(rsp_data);
				result=Response.error(error);
			}
			else
			{
				JSONObject obj=new JSONObject(rsp_data);
				if(!obj.has("status"))
				{
					VolleyError error=new VolleyError(rsp_data);
					result=Response.error(error);
				}
				else
				{

					AccountModel mAccount=null;
					// Reusing the manager's account means the shared object is changed during
					// parsing, before the callback delivers it.
					if(AccountManager.getInstance().getAccount()!=null)
					{
						mAccount=AccountManager.getInstance().getAccount();
					}
					else
					{
						mAccount=new AccountModel();
					}
					mAccount.setUID(obj.optLong("uid"));
					mAccount.setUserName(obj.optString("username"));
					mAccount.setStatus(obj.optInt("status"));
					// With status 3 the security email is left untouched, so an existing account
					// keeps its previous value.
					if(mAccount.getStatus() != 3)
						mAccount.setSecurityemail(obj.optString("securityemail"));
					mAccount.setNickName(obj.optString("nickname"));
					mAccount.setSex(obj.optInt("sex"));
					// birthplace uses getString, so a missing key throws and the reply becomes a
					// ParseError. Fields already written to a shared account stay changed.
					mAccount.setBirthPlace(obj.getString("birthplace"));
					mAccount.setBirthDay(obj.optLong("birthday"));
					mAccount.setPhone(obj.optString("phone"));
					mAccount.setAsterism(obj.optInt("asterism"));
					mAccount.setHobby(obj.optString("hobby"));
					mAccount.setCareer(obj.optString("career"));
					mAccount.setAvatarurl(obj.optString("avatarurl"));
					mAccount.setAge(obj.optInt("age"));
					mAccount.setAddress(obj.optString("address"));
					mAccount.setScore(obj.optInt("score"));
					result=Response.success(mAccount, HttpHeaderParser.parseCacheHeaders(response));
				}
			}
		}
		catch(Exception ex)
		{
			// Any JSON failure, including a missing "birthplace", is reported as a ParseError.
			result=Response.error(new ParseError(ex));
		}
		return result;
	}

	public static GetUserInfoRequest createRequest(Context context,String mSessionId,ResponseCallbackListener<AccountModel> requestCallbackListener)
	{
		Map<String, Object> reqParams = new HashMap<String, Object>();
		reqParams.put("sessionid", mSessionId);
		// The cache entry is cleared on every call, before the new request exists.
		BrivoViaApplication.getInstance().getRequestQueue().getCache().remove(ConnectionConstants.URL_MIDEAST_SERVER);
		GetUserInfoRequest request=new GetUserInfoRequest(ConnectionConstants.URL_MIDEAST_SERVER,"ucenter.userinfo",reqParams, requestCallbackListener);
		return request;
	}

}
