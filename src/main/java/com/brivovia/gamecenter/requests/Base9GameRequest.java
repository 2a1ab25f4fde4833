/*
 * Base for API requests built on Volley. Each constructor turns a path suffix into a full URL on
 * the application's API host, with a query string of device, locale, channel and referrer values
 * added by buildQuery. GET requests add the caller's parameters to that query. POST requests send
 * a UTF-8 body, either a given string or form-encoded from a TreeMap, passed through
 * BusinessUtil.m9Encode when encryption is on. Responses are gunzipped if so marked, decoded with
 * the header charset and handed to the subclass's parseResponse as text. Empty, undecodable or
 * failing results become Volley errors.
 */
package com.brivovia.gamecenter.requests;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.network.NetworkUtil;
import com.brivovia.gamecenter.util.BusinessUtil;
import com.brivovia.gamecenter.util.GZIP;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.Util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public abstract class Base9GameRequest<T> extends BaseHttpRequest<T> {

	private static String mVersion = "1.0";
	private Map<String, String> mParamMap;
	private String mStrBody;
	private String mSuffixUrl = null;
	private boolean mNeedEncrypt;

	public Base9GameRequest(String url, int method,
			ResponseCallbackListener<T> requestCallbackListener) {
		super(method, url, requestCallbackListener);
	}

	/**
	 * buildQuery writes the common keys into paramMap itself, so the map held in mParamMap
	 * afterwards also contains ch, country, IM and the rest; a null map stays null here because
	 * buildQuery then fills a new map.
	 */
	public Base9GameRequest(String suffixUrl, Map<String, String> paramMap,
			ResponseCallbackListener<T> requestCallbackListener) {
		this(buildParamsUrl(suffixUrl, paramMap), Method.GET,
				requestCallbackListener);
		mParamMap = paramMap;
		mSuffixUrl = suffixUrl;
		mNeedEncrypt = false;
	}

	/**
	 * For POST the URL still carries the common query, built from an empty map.
	 */
	public Base9GameRequest(String suffixUrl, String strBody,
			ResponseCallbackListener<T> requestCallbackListener,
			boolean needEncrypt) {
		this(buildParamsUrl(suffixUrl, null), Method.POST,
				requestCallbackListener);
		mSuffixUrl = suffixUrl;
		mStrBody = strBody;
		mNeedEncrypt = needEncrypt;
	}

	/**
	 * paramMap must be non-null: buildBodyString iterates it directly. The body holds only the
	 * caller's pairs in TreeMap key order, while the common values go into the URL.
	 */
	public Base9GameRequest(String suffixUrl,
			TreeMap<String, String> paramMap,
			ResponseCallbackListener<T> requestCallbackListener,
			boolean needEncrypt) {
		this(buildParamsUrl(suffixUrl, null), Method.POST,
				requestCallbackListener);
		mSuffixUrl = suffixUrl;
		mParamMap = paramMap;
		mStrBody = buildBodyString(paramMap);
		mNeedEncrypt = needEncrypt;
	}
	
	/**
	 * Returns the request object itself as its tag.
	 */
	@Override
	public Object getRequestTag() {
		return this;
	}
	
	@Override
	public Request.Priority getPriority() {
		return super.getPriority();
	}

	public boolean isNeedEncrypt() {
		return mNeedEncrypt;
	}

	public void setNeedEncrypt(boolean mNeedEncrypt) {
		this.mNeedEncrypt = mNeedEncrypt;
	}

	public String getSuffixUrl() {
		return mSuffixUrl;
	}

	public Map<String, String> getParamMap() {
		return mParamMap;
	}

	public void setParamMap(Map<String, String> mParamMap) {
		this.mParamMap = mParamMap;
	}

	/**
	 * Replaces the headers rather than adding to them; asking for gzip is why parseNetworkResponse
	 * checks Content-Encoding.
	 */
	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", BrivoViaApplication.getInstance().getCustomUA());
		headers.put("Accept-Encoding", "gzip");
		return headers;
	}

	/**
	 * Returns null when there is no string body, as with GET. Encryption runs after UTF-8 encoding
	 * and only on a non-null array.
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		byte[] body_bt = null;
		if (mStrBody != null) {
			try {
				body_bt = mStrBody.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (mNeedEncrypt && body_bt != null) {
			body_bt = BusinessUtil.m9Encode(body_bt);
		}
		return body_bt;
	}

	/**
	 * Adds the common keys to the given map, overwriting any caller value with the same key. Pairs
	 * come out in the map's iteration order, which a HashMap does not fix, e.g.
	 * "webp=1&ch=…&LANG=…".
	 */
	public static String buildQuery(Map<String, String> params) {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		Context mContext = BrivoViaApplication.getInstance()
				.getApplicationContext();
		params.put("ch", Util.getChannelId(mContext));
		params.put("country", BusinessUtil.getCountry(mContext));

		params.put("network", NetworkUtil.getNetworkState(mContext).getName());
		params.put("LANG", Util.getLanguage());
		params.put("zone", Util.getRegionStr());
		params.put("platform", Util.getPlatformStr());
		params.put("v", Util.getVersionName(mContext));

		// 设备信息
		params.put("IM", Util.getIM(mContext));
		params.put("AIM", Util.getAIM(mContext));
		params.put("RAM", Util.getRAM(mContext));
		params.put("CPU", Util.getCPU(mContext));
		params.put("SR", Util.getSR(mContext));
		params.put("DENSITY", Util.getDensity(mContext));
		params.put("ENT", BrivoViaApplication.getInstance().getAppEntrance());
		params.put("SYS", Build.VERSION.RELEASE);
		params.put("MD", Build.MODEL);
		params.put("webp", "1");

		//广告追踪
		params.put("referrer", Prefs.getSharedPreferences().getString("pref_key_googleplay_referrer",""));
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		for (String key : params.keySet()) {
			String v = params.get(key);
			ps.add(new BasicNameValuePair(key, v));
		}
		String ret = URLEncodedUtils.format(ps, "UTF-8");

		return ret;
	}

	public static String buildParamsUrl(String suffixUrl,
			Map<String, String> params) {
		// Host and suffix are joined as-is, with no separator added.
		String baseUrl = BrivoViaApplication.getInstance().getApiHost() + suffixUrl;
		String result = baseUrl;

		String params_str = buildQuery(params);
		// buildQuery always adds webp=1 and the other keys, so the string is never empty and "?"
		// is always appended.
		if (!TextUtils.isEmpty(params_str)) {
			result = baseUrl + "?" + params_str;
		}
		return result;
	}

	/**
	 * Form-encodes pairs in the map's own iteration order with no common keys; a null map throws.
	 */
	public static String buildBodyString(Map<String, String> params) {
		List<NameValuePair> ps = new ArrayList<NameValuePair>();
		for (String key : params.keySet()) {
			String v = params.get(key);
			ps.add(new BasicNameValuePair(key, v));
		}
		String ret = URLEncodedUtils.format(ps, "UTF-8");

		return ret;
	}

	/**
	 * Only an exact "Content-Encoding: gzip" header triggers decompression; a null result from
	 * GZIP becomes a ParseError. A null response or body yields Response.error(null).
	 */
	@Override
	protected Response<T> parseNetworkResponse(NetworkResponse response) {
		Response<T> pojo = null;
		if (response != null && response.data != null) {
			byte[] buf = null;
			if (response.headers.containsKey("Content-Encoding")
					&& response.headers.get("Content-Encoding").equals("gzip")) {
				buf = GZIP.uncompressZipToByte(response.data);
				if (buf == null) {
					return Response.error(new ParseError(response));
				}
			} else {
				buf = response.data;
			}
			try {
				String entity_string = new String(buf,
						HttpHeaderParser.parseCharset(response.headers));

				// An empty decoded body is reported as a VolleyError "No data" instead of reaching
				// the subclass.
				if (TextUtils.isEmpty(entity_string)) {
					VolleyError error = new VolleyError("No data");
					pojo = Response.error(error);
				} else {
					LogUtils.d(entity_string);
					// 交给子类解析响应内容
					pojo = this.parseResponse(response, entity_string);
				}

			} catch (Exception e) {
				// Any exception from decoding or from the subclass's parseResponse is turned into
				// a ParseError.
				e.printStackTrace();
				pojo = Response.error(new ParseError(e));
			}

		} else {
			pojo = Response.error(null);
		}

		return pojo;

	}

	/**
	 * Subclasses get the decoded, non-empty body text and build the typed result or an error from
	 * it.
	 */
	protected abstract Response<T> parseResponse(NetworkResponse response,
			String entity_string);

}
