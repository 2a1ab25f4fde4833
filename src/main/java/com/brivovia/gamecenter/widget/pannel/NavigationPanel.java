/*
 * Shows up to four navigation shortcuts (gifts, guides, discuss, rank) and routes taps on them.
 * bindData picks the navigation record, and onPreload then fills the entries on the UI thread from
 * that record's key-to-title map. onClick switches pages, opens the forum in a web view or
 * broadcasts a page switch, and each of these is followed by a stat event.
 */
package com.brivovia.gamecenter.widget.pannel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.WebViewActivity;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.fragment.FragmentFactory;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.model.parcel.index.PortalDataItem;
import com.brivovia.gamecenter.model.parcel.index.PortalNavigationData;
import com.brivovia.gamecenter.requests.ConnectionConstants;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.widget.common.ViewPanel;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;

public class NavigationPanel extends ViewPanel implements View.OnClickListener {

	private Context mContext;
	/**
	 * Parallel to mTitleIds: index 0 is gifts, 1 guides, 2 discuss and 3 rank, and initView uses
	 * the same index for an entry's layout and its title.
	 */
	private int[] mLayoutIds = new int[] { R.id.llNavigationGifts, R.id.llNavigationGuides, R.id.llNavigationDiscuss, R.id.llNavigationRank };
	private int[] mTitleIds = new int[] { R.id.tvNavigationGiftsTitle, R.id.tvNavigatioGuidesTitle, R.id.tvNavigationDiscussTitle,
			R.id.tvNavigationRankTitle };

	private PortalNavigationData mData;

	public NavigationPanel(Context context) {
		super(context);
		this.mContext = context;
		setupViews();
	}

	private void setupViews() {
		mInflater.inflate(R.layout.panel_navigation_view, this);
	}

	@Override
	public void onPreload(int num) {
		setDataLoadState(PRELOAD_STATE_LOAD_SUCCESS, true);

		TaskExecutor.runTaskOnUiThread(new Runnable() {
			@Override
			public void run() {
				initView();
			}
		});
	}

	/**
	 * Does nothing until bindData has run. Each known key makes its entry visible, wires its click
	 * and sets its title from the map value. Unknown keys are skipped, and entries with no key
	 * keep the visibility the layout gives them.
	 */
	private void initView() {
		if (mData != null) {
			HashMap<String, String> data = mData.data;
			Set<String> keys = data.keySet();
			for (String key : keys) {
				String value = data.get(key);
				if (key.equals("gifts")) {
					findViewById(mLayoutIds[0]).setVisibility(View.VISIBLE);
					findViewById(mLayoutIds[0]).setOnClickListener(this);
					((TextView) findViewById(mTitleIds[0])).setText(value);
				} else if (key.equals("guides")) {
					findViewById(mLayoutIds[1]).setVisibility(View.VISIBLE);
					findViewById(mLayoutIds[1]).setOnClickListener(this);
					((TextView) findViewById(mTitleIds[1])).setText(value);
				} else if (key.equals("discuss")) {
					findViewById(mLayoutIds[2]).setVisibility(View.VISIBLE);
					findViewById(mLayoutIds[2]).setOnClickListener(this);
					((TextView) findViewById(mTitleIds[2])).setText(value);
				} else if (key.equals("rank")) {
					findViewById(mLayoutIds[3]).setVisibility(View.VISIBLE);
					findViewById(mLayoutIds[3]).setOnClickListener(this);
					((TextView) findViewById(mTitleIds[3])).setText(value);
				}
			}
		}
	}

	@Override
	public void onStopPreload(int num) {
	}

	@Override
	public void onInit() {
	}

	@Override
	public void onShow() {
	}

	/**
	 * Only the first element of the item's list is used, and it must be a PortalNavigationData or
	 * the cast fails.
	 */
	public void bindData(PortalDataItem data) {
		mData = (PortalNavigationData) data.datas.get(0);
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onClick(View v) {
		// Ids not listed here fall through without any action.
		switch (v.getId()) {
		case R.id.llNavigationGifts:
			PageSwitcher.switchToSubPage(mContext, FragmentFactory.FRAGMENT_TYPE_GIFT_CENTER_HOST);
			BrivoViaApplication.getInstance().addStat("btn_nav", "gift", "", "");
			break;
		case R.id.llNavigationGuides:
			PageSwitcher.switchToSubPage(mContext, FragmentFactory.FRAGMENT_TYPE_GUIDE_GROUP);
			BrivoViaApplication.getInstance().addStat("btn_nav", "guide", "", "");
			break;
		case R.id.llNavigationDiscuss:
			Intent intent = new Intent(mContext, WebViewActivity.class);
			Bundle breadcrumb = new Bundle();

			Bundle params = new Bundle();
			String hurl = "";
			try {
				// The hot-topics URL is URL-encoded as UTF-8 so it can travel as a parameter of
				// the forum main URL. If encoding fails, the URL stays empty and only the
				// parameters below are appended.
				hurl = ConnectionConstants.URL_FORUM_MAIN + URLEncoder.encode(ConnectionConstants.URL_FORUM_HOT, "utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// With no account the session id is sent as 0. A timestamp parameter follows, so each
			// tap builds a distinct URL.
			if (AccountManager.getInstance().getAccount() == null) {
				hurl += "&__SESSIONID=0";
			} else {
				hurl += "&__SESSIONID=" + AccountManager.getInstance().getAccount().getSessionId();
			}
			hurl += "&timeMillis=" + System.currentTimeMillis();
			intent.putExtra("url", hurl);
			intent.putExtra("allow_refresh", true);
			intent.putExtra("auto_load", true);
			intent.putExtra("load_in_place", true);
			breadcrumb.putString("url", hurl);
			intent.putExtra("breadcrumb", breadcrumb);
			mContext.startActivity(intent);
			BrivoViaApplication.getInstance().addStat("btn_nav", "discuss", "", "");
			BrivoViaApplication.getInstance().addStat("btn_discuss", "home", "", "");
			break;
		case R.id.llNavigationRank:
			// Depending on the global version value, the rank view opens either as a sub page or
			// by asking the main page, through the message pump, to switch to its "rank" page
			// type.
			if (GlobalVars.currentVersion == 17) {
				PageSwitcher.switchToSubPage(mContext, FragmentFactory.FRAGMENT_TYPE_RANK);
			} else {
				Bundle bundle = new Bundle();
				bundle.putString("pagetype", "rank");
				BrivoViaApplication.getInstance().getMessagePump().broadcastMessage(Message.Type.MAIN_PAGE_SWITCH, bundle);
			}
			BrivoViaApplication.getInstance().addStat("btn_nav", "rank", "", "");
			break;
		}
	}

}
