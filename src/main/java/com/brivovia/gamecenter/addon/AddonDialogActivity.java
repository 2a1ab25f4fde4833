/*
 * Hosts an add-on web page in a title-less activity by placing a WebViewFragment in the
 * addon_webview container. onCreate builds the page URL and the fragment arguments, then either
 * reuses a fragment already in the container or adds the new one. onStart asks whichever fragment
 * is held to refresh.
 */
package com.brivovia.gamecenter.addon;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.brivovia.community.R;
import com.brivovia.gamecenter.fragment.WebViewFragment;
import com.brivovia.gamecenter.util.BusinessUtil;
import com.brivovia.gamecenter.util.Util;

public class AddonDialogActivity extends FragmentActivity {
	
	private WebViewFragment mWebViewFrament;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.addon_content_view);
		String url = getString(R.string.uc_plus_addon_url);
		StringBuilder ub = new StringBuilder(url);
		// The query is built in this order. For example, width 1080 and height 1920 give
		// "<url>?ch=<channel>&gp=off&width=1080&height=1920".
		ub.append("?ch=").append(BusinessUtil.getChannelId(this));
		ub.append("&gp=off");
		ub.append("&width=").append(Util.getScreenWidth(this));
		ub.append("&height=").append(Util.getScreenHeight(this));
		mWebViewFrament = new WebViewFragment();
		Bundle arg = new Bundle();
		arg.putString("url", ub.toString());
		arg.putBoolean("allow_refresh", false);
		Bundle breadcrumb = new Bundle();
		breadcrumb.putString("from_primary", "addon");
		arg.putBundle("breadcrumb", breadcrumb);
		mWebViewFrament.setArguments(arg);
		
		FragmentManager fm = getSupportFragmentManager();
		// After recreation, super.onCreate restores the earlier fragment into the container.
		// Reusing it avoids stacking a second WebView, and the freshly built fragment is simply
		// dropped.
		if (fm.findFragmentById(R.id.addon_webview) instanceof WebViewFragment) {
			mWebViewFrament = (WebViewFragment) fm.findFragmentById(R.id.addon_webview);
		} else {
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.addon_webview, mWebViewFrament);
			ft.commit();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This runs on every return to the foreground, not only on the first start.
		mWebViewFrament.refreshIfNeeded();
	}
}
