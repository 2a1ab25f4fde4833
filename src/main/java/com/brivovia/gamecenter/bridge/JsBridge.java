/*
 * Connects a WebView page to native code in both directions. callNative takes a JSON call
 * description from the page, resolves a class through an alias table and reflectively invokes a
 * static method on it, passing the activity and this bridge. The callJS family builds JavaScript
 * strings and posts them to the WebView. Callback objects registered by the invoked methods are
 * consumed either by getJSCallback or by onAppStateChange, which answers the page with the
 * package's state.
 */
package com.brivovia.gamecenter.bridge;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.brivovia.gamecenter.task.AppStateManager;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.Util;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JsBridge implements AppStateManager.OnAppStateChangeCallback {

	private static final String TAG = "JSBridge";

	/**
	 * 从JS实际调用Native的方法
	 * 
	 * @param activity
	 * @param jsonStr
	 * @return 调用Native方法的返回结果，比如JSON格式的字符串
	 */
	public String callNative(Activity activity, String jsonStr) {
		// Any failure in parsing, lookup or invocation is logged and yields "", the same value
		// returned for an empty request.
		if (!"".equals(jsonStr)) {
			ParameterObject po = new ParameterObject(jsonStr);
			try {
				String className = po.getClassName();
				Class<?> clz = mBridgedClassCache.get(className);
				if (clz == null) {
					// An alias with no entry makes the lookup null, so Class.forName throws and
					// the call returns "".
					clz = Class.forName(mBridgedClassNameMap.get(className));
					mBridgedClassCache.put(className, clz);
				}

				Method m = mBridgedMethodCache.get(po.getMethodName());
				if (m == null) {
					// Target methods must be public static and take (JSONObject, Activity,
					// JsBridge) when the call carries args, or (Activity, JsBridge) when it does
					// not.
					if (po.getArgs() != null) {
						m = clz.getMethod(po.getMethodName(), JSONObject.class,
								Activity.class, JsBridge.class);
					} else {
						m = clz.getMethod(po.getMethodName(), Activity.class,
								JsBridge.class);
					}
					mBridgedMethodCache.put(className, m);
				}

				String ret = null;
				if (po.getArgs() != null) {
					// The receiver is null because the targets are static. A void target returns
					// null here, which becomes "".
					ret = (String) m.invoke(null, po.getArgs(), activity, this);
				} else {
					ret = (String) m.invoke(null, activity, this);
				}
				if (ret == null) {
					ret = "";
				}
				return ret;
			} catch (Exception e) {
				LogUtils.e("ERROR JS call" + po.getMethodName() + "::"
						+ po.getMethodName());
				e.printStackTrace();
			}
		}
		return "";
	}

	public void callJSFunction(String funName, String args) {
		StringBuilder sb = Util.getThreadSafeStringBuilder();
		sb.append(funName);
		// For example, funName "f" with args "1,2" gives "f(1,2)", and null args give "f()".
		sb.append('(');
		if (args != null) {
			sb.append(args);
		}
		sb.append(')');
		callJS(sb.toString());
	}

	public void callJS(final String js) {
		try {
			// Posting runs loadUrl on the view's UI thread, so callers on worker threads can use
			// this. The "javascript:" prefix makes the WebView evaluate the text in the current
			// page.
			mWebView.post(new Runnable() {

				@Override
				public void run() {
					mWebView.loadUrl("javascript:" + js);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void callbackJS(String callbackId, JSONObject jsonObject) {
		StringBuilder sb = Util.getThreadSafeStringBuilder();
		sb.append("JSBridge.onCallback(");
		sb.append(callbackId);
		sb.append(',');
		sb.append(jsonObject.toString());
		sb.append(')');
		callJS(sb.toString());
	}

	public void callbackJS(String callbackId, String value) {
		StringBuilder sb = Util.getThreadSafeStringBuilder();
		sb.append("JSBridge.onCallback(");
		sb.append(callbackId);
		// The value is wrapped in single quotes, so the page receives it as a string literal.
		sb.append(", '");
		sb.append(value);
		sb.append("')");
		callJS(sb.toString());
	}

	public void callbackJS(String callbackId) {
		StringBuilder sb = Util.getThreadSafeStringBuilder();
		sb.append("JSBridge.onCallback(")
				.append(callbackId)
				.append(')');
		callJS(sb.toString());
	}

	public void callbackJSOnDownloaddStateChange(String pkgName, int versionCode, String state) {
		StringBuilder jsBuffer = new StringBuilder(
				"if(BrivoViaClient && BrivoViaClient.onDownloadStateChange) BrivoViaClient.onDownloadStateChange('");
		// For example, pkg "a.b", versionCode 3 and state "3" give
		// onDownloadStateChange('a.b','3',3), because state is appended unquoted. The guard skips
		// the call when the page does not define the handler.
		jsBuffer.append(pkgName).append("','").append(versionCode)
				.append("',").append(state).append(");");
		callJS(jsBuffer.toString());
	}

	public JsBridge(WebView webView, Bundle breadcrumb) {
		// "BrivoViaClient" is the only alias registered, so it is the only class name callNative
		// can resolve.
		this.mBridgedClassNameMap.put("BrivoViaClient",
				"com.brivovia.gamecenter.bridge.JsBridgeImpl");
		this.mWebView = webView;
		this.mBreadcrumb = breadcrumb;
	}

	public Bundle getBreadcrumb() {
		return mBreadcrumb;
	}

	public void addJSCallback(String pkg, JSONObject callback) {
		mCallbackMap.put(pkg, callback);
	}

	/**
	 * This is a one-shot lookup: a found entry is removed, so a second call for the same key
	 * returns null.
	 */
	public JSONObject getJSCallback(String pkg) {
		JSONObject result = null;
		if (mCallbackMap.containsKey(pkg)) {
			result = mCallbackMap.get(pkg);
			mCallbackMap.remove(pkg);
		}
		return result;
	}

	/**
	 * Maps the alias used by the page to the fully qualified class name that Class.forName loads.
	 */
	private HashMap<String, String> mBridgedClassNameMap = new HashMap<String, String>();
	private HashMap<String, Class<?>> mBridgedClassCache = new HashMap<String, Class<?>>();
	private HashMap<String, Method> mBridgedMethodCache = new HashMap<String, Method>();
	private WebView mWebView;
	/**
	 * Holds pending page callbacks keyed by package name or "login", each storing the original
	 * call object with its callbackId.
	 */
	private Map<String, JSONObject> mCallbackMap = new HashMap<String, JSONObject>();
	private Bundle mBreadcrumb;

	@Override
	public void onAppStateChange(String pkg, AppStateManager.AppState newState) {
		// remove consumes the registration, so each registered request is answered at most once.
		// Later changes fall through to the default notification.
		JSONObject callbackObj = mCallbackMap.remove(pkg);
		if (callbackObj != null) {
			try {
				JSONObject json = new JSONObject();
				json.put("state", JsBridgeImpl.getAppState(newState));
				// For example, a downloading package is answered with
				// {"state":"3","cursize":<downloaded bytes>}.
				json.put("cursize", newState.downloadedBytes);
				callbackJS(callbackObj.getString("callbackId"), json);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// 没有登记回调时，调用默认的下载状态通知
			callbackJSOnDownloaddStateChange(pkg, newState.versionCode,
					JsBridgeImpl.getAppState(newState));
		}
	}
}
