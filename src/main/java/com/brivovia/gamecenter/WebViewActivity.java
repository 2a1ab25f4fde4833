/*
 * Hosts a WebViewFragment for the "url" extra and passes it the breadcrumb, auto_load and
 * load_in_place extras as fragment arguments. If the url contains the forum main prefix, the part
 * after it up to the first '&' is URL-decoded into ReDirectHomePage. Back navigation moves back
 * inside the page unless it is at that home page or back at the launch url; in those cases it
 * leaves, reopening MainActivity if that isn't running. An EXIT_WEBVIEW message leaves the same
 * way.
 */
package com.brivovia.gamecenter;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.activity.NGBaseFragmentActivity;
import com.brivovia.gamecenter.fragment.WebViewFragment;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.requests.ConnectionConstants;
import com.brivovia.gamecenter.util.NotificationUtil;
import com.brivovia.gamecenter.util.Util;

import java.net.URLDecoder;

public class WebViewActivity extends NGBaseFragmentActivity implements MessageCallback {
	private String currentURL = "";
	private String 	ReDirectHomePage = "HomePage";
	private WebViewFragment mWebViewFrament;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_layout);
		currentPage = "web";
		mWebViewFrament = new WebViewFragment();
		new ActionBarController(this, R.id.action_bar, this);
		if (getIntent() != null) {
			String url = getIntent().getStringExtra("url");
			// Any failure here, including a missing url, leaves ReDirectHomePage at its default
			// "HomePage".
			try {
				if(url.indexOf(ConnectionConstants.URL_FORUM_MAIN) != -1)
				{
					// The cut starts at the prefix length, measured from the start of the url, and
					// ends at the first '&' or at the end of the url.
					int startPos = ConnectionConstants.URL_FORUM_MAIN.length();
					int endPos = url.indexOf("&");
					if(endPos == -1){
						endPos = url.length();
					}
					this.ReDirectHomePage = URLDecoder.decode(url.substring(startPos, endPos));
				}
			} catch (Exception e) {
			}

			Bundle breadcrumb = getIntent().getBundleExtra("breadcrumb");
			boolean mAutoLoadUrl = getIntent().getBooleanExtra("auto_load", false);
			boolean mLoadInPlace = getIntent().getBooleanExtra("load_in_place", false);
			Bundle args = new Bundle();
			currentURL = url;
			args.putString("url", url);
			args.putBundle("breadcrumb", breadcrumb);
			args.putBoolean("auto_load", mAutoLoadUrl);
			args.putBoolean("load_in_place", mLoadInPlace);
			mWebViewFrament.setArguments(args);

			// After recreation, the fragment manager already holds the restored fragment, so that
			// one is reused and the new one is dropped rather than adding a second.
			if (getSupportFragmentManager().findFragmentById(R.id.webview_root_layout) instanceof WebViewFragment) {
				mWebViewFrament = (WebViewFragment) getSupportFragmentManager().findFragmentById(R.id.webview_root_layout);
			} else {
				getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.webview_root_layout, mWebViewFrament)
				.commitAllowingStateLoss();
			}

			NotificationUtil.addNotificationClickState(getIntent());

			BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.EXIT_WEBVIEW, this);
		}
	}

	@Override
	protected void onDestroy() {
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.EXIT_WEBVIEW, this);
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, including returns from other screens.
		mWebViewFrament.refreshIfNeeded();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		String url = intent.getStringExtra("url");
		if(!TextUtils.isEmpty(url)) {
			// A reused activity loads the new url in its existing fragment, and the other extras
			// are ignored.
			mWebViewFrament.loadUrl(url, true);
		}
	}

	@Override
	public void onBackPressed() {
		if (mWebViewFrament.canGoBack()) {
			if(!mWebViewFrament.currentUrl.startsWith(ReDirectHomePage)){
				String url = mWebViewFrament.getLastOverrideURL();	

				if(url.indexOf('?') != -1)
				{
					url = url.substring(0, url.indexOf('?'));
				}

				int index = currentURL.indexOf(url);
				if(index < 0){
					mWebViewFrament.goBackSite();
				}else{
					onBack();
				}
			}else{
				onBack();
			}
		}else{
			onBack();
		}
	}

	// 收到退出网页的消息时返回
	@Override
	public void onReceiveMessage(Message message) {
		switch (message.type) {
		case EXIT_WEBVIEW:
			onBack();
			break;
		}
	}

	private void onBack(){
		if(!BrivoViaApplication.getInstance().isMainActivityStart){
			Util.openMainActivity(this, "popup");
		}
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// The action bar's left button acts like the system back key.
		if (v.getId() == R.id.action_bar_left) {
			onBackPressed();
		}
	}
	
}
