/*
 * Shows the first-run guide pager when launched from MainActivity with a version key, and
 * otherwise forwards straight to MainActivity with "fromAppShortCut" and finishes. The guide has
 * two image pages, and tapping or swiping left on the last one calls checkUXAndStartHome. If the
 * agreement checkbox exists and is unchecked, that method asks for acceptance in a dialog before
 * going on. Going on starts MainActivity with the original extras and stores the version key as
 * true in Prefs. Agreement-row messages from the message pump are registered in onCreate and
 * unregistered in onDestroy.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.adapter.SimpleViewPagerAdapter;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.fragment.FragmentFactory;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.util.BusinessUtil;
import com.brivovia.gamecenter.util.DialogUtil;
import com.brivovia.gamecenter.util.ShortcutUtil;
import com.brivovia.gamecenter.widget.AutoCancleAlterDialog;
import com.brivovia.gamecenter.widget.BrivoViaViewPager;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class UserGuideActivity extends Activity implements MessageCallback {
	public static final String BUNDLE_VERSION_KEY = "bundle_version_key";
	public static final String BUNDLE_KEY_FROM_MAIN_ACTIVITY = "bundle_key_from_main_activity";
	
	/**
	 * Set only on the GP channel; it stays null elsewhere, and checkUXAndStartHome treats null as
	 * accepted.
	 */
	private CheckBox mCheckUx;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration comes before the forwarding branch, so even the path that finishes at once
		// relies on onDestroy to unregister.
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.USER_UX_SHOW, this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.USER_UX_DISMISS, this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.USER_UX_ACCEPT, this);
		Intent intent = getIntent();
		if (intent != null) {
			boolean fromMainActivity = intent.getBooleanExtra(BUNDLE_KEY_FROM_MAIN_ACTIVITY, false);
			String keyVersion = intent.getStringExtra(BUNDLE_VERSION_KEY);
			// Both the flag and a non-empty key are needed to show the guide, and the return keeps
			// this activity alive as its host.
			if (fromMainActivity && !TextUtils.isEmpty(keyVersion)) {
				initSplashView(intent, keyVersion);
				return;
			}
		}
		Intent it = new Intent(this, MainActivity.class);
		it.putExtra("fromAppShortCut", true);
		startActivity(it);
		finish();
	}

	private void initSplashView(final Intent intent, final String keyVersion) {
		setContentView(R.layout.user_guide_view);
		List<View> views = new ArrayList<View>();
		ImageView view;
		RelativeLayout.LayoutParams params;
		CirclePageIndicator indicatorLayout = (CirclePageIndicator) findViewById(R.id.indicator_layout);
		int[] ids = {R.drawable.guide1, R.drawable.guide3};
		for (int i = 0; i < ids.length; i++) {
			view = new ImageView(this);
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(params);
			view.setBackgroundResource(ids[i]);
			// Only the last page gets click and swipe listeners, so the earlier pages just page
			// through.
			if (i == ids.length -1) {
				view.setOnClickListener(new View.OnClickListener() {	
					@Override
					public void onClick(View v) {
						checkUXAndStartHome(intent, keyVersion);
					}
				});
				view.setOnTouchListener(new View.OnTouchListener() {
					private int startX;
					private int startY;
					private int endX;
					private int endY;
					private boolean handled;

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							startX = (int) event.getX();
							startY = (int) event.getY();
							handled = false;
							break;
						case MotionEvent.ACTION_MOVE:
							endX = (int) event.getX();
							endY = (int) event.getY();

							// 当手势向左滑动并且横向位移大于纵向位移，直接进入游戏
							if (!handled && startX - endX > 5
									&& Math.abs(endX - startX) > Math.abs(endY - startY)) {
								handled = true;
								checkUXAndStartHome(intent, keyVersion);
							}
							break;
						}
						// Returning false leaves the event unconsumed, so the pager can still
						// scroll and the click listener can still fire.
						return false;
					}
				});
			}
			views.add(view);
		}
		BrivoViaViewPager viewpage = (BrivoViaViewPager) findViewById(R.id.viewpage);
		viewpage.setAdapter(new SimpleViewPagerAdapter(views));
		indicatorLayout.setViewPager(viewpage);

		// The shortcut and the first-launch time are written each time the guide is shown.
		ShortcutUtil.createShortcut(getApplicationContext());

		Prefs.putObj("pref_key_first_launch_time", System.currentTimeMillis());
		if(BusinessUtil.isGPChannel()) {
			// On the GP channel, the agreement preference is set to true before the checkbox reads
			// it, so the box starts checked.
			Prefs.putObj("pre_key_ux_agree", true);
			findViewById(R.id.llUx).setVisibility(View.VISIBLE);
			TextView mUXView = (TextView) findViewById(R.id.tvUX);
			mUXView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			mUXView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					PageSwitcher.switchToSubPage(UserGuideActivity.this, FragmentFactory.FRAGMENT_TYPE_AGREEMENT);
				}
			});
			mCheckUx = (CheckBox) findViewById(R.id.cbUXCheck);
			boolean isChecked =  Prefs.getSharedPreferences().getBoolean("pre_key_ux_agree", true);
			mCheckUx.setChecked(isChecked);
			mCheckUx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Each toggle is saved at once, so the stored value follows the box.
					Prefs.putObj("pre_key_ux_agree", isChecked);
				}
			});
		}
	}
	private void checkUXAndStartHome(final Intent intent, final String keyVersion) {
		// Without the checkbox, as on non-GP channels, the agreement counts as accepted.
		boolean isChecked =  mCheckUx == null ? true : mCheckUx.isChecked();
		if(!isChecked) {
			String[] btnStrings = { 
					getResources().getString(R.string.cancel),
					getResources().getString(R.string.accept)
					};

			AutoCancleAlterDialog.ItemClickListener listener = new AutoCancleAlterDialog.ItemClickListener() {
				@Override
				public void onItemClick(View view, int index) {
					// Index 1 is the accept button, going by the btnStrings order; cancel finishes
					// the guide without storing the version key.
					if (index == 1) {
						// The broadcast reaches onReceiveMessage here, which ticks the checkbox to
						// match the acceptance.
						BrivoViaApplication.getInstance().getMessagePump().broadcastMessage(Message.Type.USER_UX_ACCEPT, null);
						startHomeActivityFromGuide(intent);
						Prefs.putObj(keyVersion, true);
					} else {
						finish();
					}
				}
			};
			DialogUtil.createDialog(UserGuideActivity.this, getResources().getString(R.string.ux_link), getResources().getString(R.string.ux_tips), btnStrings, listener);
		} else {
			startHomeActivityFromGuide(intent);
			Prefs.putObj(keyVersion, true);
		}
	}
	private void startHomeActivityFromGuide(Intent intent){
		Intent homeIntent = new Intent(UserGuideActivity.this, MainActivity.class);
		if (intent == null) {
			intent = getIntent();
		}
		// Extras are copied only when the launch did not come from the recents list, so an old
		// launch's extras are not carried into MainActivity.
		if ((intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
			homeIntent.putExtras(intent);
		}
		startActivity(homeIntent);
		finish();
	}

	@Override
	public void onReceiveMessage(Message message) {
		switch (message.type) {
		case USER_UX_SHOW:
			findViewById(R.id.llUx).setVisibility(View.VISIBLE);
			break;
		case USER_UX_DISMISS:
			findViewById(R.id.llUx).setVisibility(View.GONE);
			break;
		case USER_UX_ACCEPT:
			mCheckUx.setChecked(true);
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.USER_UX_SHOW, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.USER_UX_DISMISS, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.USER_UX_ACCEPT, this);
	}
}
