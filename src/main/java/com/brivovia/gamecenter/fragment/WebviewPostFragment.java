/*
 * Opens a page in a WebView by POSTing the "st" argument and a client_info string describing the
 * device to the "url" argument. The "title" argument sets the action bar title. The WebView client
 * watches for one exact redirect URL. When it appears, it broadcasts ACCOUNT_CHANGE_PWD and closes
 * the fragment.
 */
package com.brivovia.gamecenter.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.requests.ConnectionConstants;
import com.brivovia.gamecenter.util.BusinessUtil;
import com.brivovia.gamecenter.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.util.EncodingUtils;

public class WebviewPostFragment extends BaseFragment implements View.OnClickListener{
    private WebView mWebView;
    private String mUrl;
    private String mServiceTicket;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.webview_post_page, container, false);
        ActionBarController barController = new ActionBarController(mRootView, R.id.action_bar, this);
        barController.setActivity(getActivity());
        mWebView = (WebView) mRootView.findViewById(R.id.web_view);
        mWebView.setWebViewClient(new SimpleWebViewClient());
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With no arguments, mUrl and mServiceTicket stay null, yet the POST below is still
        // attempted.
        Bundle bundle = getBundleArguments();
        if(bundle != null) {
            mServiceTicket = bundle.getString("st");
            mUrl = bundle.getString("url");
            int titleId = bundle.getInt("title");
            barController.setBaseTitle(titleId);
        }
        try {
            LogUtils.d(mUrl);
            // The values are already URL-encoded inside getClientInfo, and the whole string is
            // encoded again here. After the form body is decoded once, the backtick and colon
            // separators are literal and any such characters inside values are still escaped.
            String postData = "st=" + mServiceTicket + "&client_info="
                    + URLEncoder.encode(getClientInfo(), "UTF-8");
            // The form body is sent as UTF-8 bytes; any failure is printed and the page stays
            // blank.
            mWebView.postUrl(mUrl, EncodingUtils.getBytes(postData, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mRootView;
    }
    
    @Override
    public void refreshData() {
        
    }

    /**
     * Joins key:value pairs with a backtick, e.g. "os:Android`machine:..." followed by the other
     * entries. Pair order follows HashMap iteration, not insertion order. The map always holds
     * seven entries, so a trailing backtick always exists for the delete below to remove.
     */
    public String getClientInfo() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("ip", encodeValue(BusinessUtil.getDeviceIPAddress()));
        hashMap.put("imei", encodeValue(BusinessUtil.getDeviceIMEI()));
        hashMap.put("imsi", encodeValue(BusinessUtil.getDeviceIMSI()));
        hashMap.put("mac", encodeValue(BusinessUtil.getLocalMacAddress()));
        hashMap.put("machine", encodeValue(Build.MODEL));
        hashMap.put("app_name", encodeValue(getString(R.string.app_name)));
        hashMap.put("os", encodeValue("Android"));
        StringBuilder info = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = hashMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            info.append(entry.getKey()).append(":").append(entry.getValue()).append("`");
        }
        info.delete(info.lastIndexOf("`"), info.length());
        return info.toString();
    }

    /**
     * Returns "" for a null or empty value, and also if UTF-8 encoding throws, so a missing device
     * field still produces its "key:" pair.
     */
    private String encodeValue(String value) {
        String result = "";
        if (TextUtils.isEmpty(value)) {
            return result;
        }
        try {
            result = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.action_bar_left:
            onBackPressed();
            break;

        default:
            break;
        }
    }
    
    private class SimpleWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Only an exact match of the redirect URL broadcasts ACCOUNT_CHANGE_PWD and leaves the
            // page. Returning false lets the WebView load every URL itself, including that one.
            if (!TextUtils.isEmpty(url) && url.equals(ConnectionConstants.URL_CHANGE_PASSWORD_REDIRECT)) {
                BrivoViaApplication.getInstance().getMessagePump().broadcastMessage(Message.Type.ACCOUNT_CHANGE_PWD, null);
                onBackPressed();
            }
            return false;
        }
        
    }

}
