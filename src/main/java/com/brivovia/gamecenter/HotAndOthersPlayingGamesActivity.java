/*
 * Shows two swipeable pages, one for games others are playing and one for hot games, kept in step
 * with two radio buttons, and sends a stat for each tab switch. onCreate inflates the layout, then
 * init builds the fragment list and adapter, then initListener wires the button; the listener
 * reads mViewPager and the buttons set in init, so that order is needed. In right-to-left layouts
 * the fragment order is reversed and the pager starts on index 1, so the others-playing fragment
 * is shown first either way. Swipes reach onPageSelected, which checks a button, and checking a
 * button moves the pager.
 */
package com.brivovia.gamecenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.activity.NGBaseFragmentActivity;
import com.brivovia.gamecenter.adapter.SimplePagerAdapter;
import com.brivovia.gamecenter.fragment.HotGamesFragment;
import com.brivovia.gamecenter.fragment.OtherPlayingFragment;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.BrivoViaViewPager;

import java.util.ArrayList;

public class HotAndOthersPlayingGamesActivity extends NGBaseFragmentActivity implements ViewPager.OnPageChangeListener {

	private BrivoViaViewPager mViewPager;
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	private RadioButton btnOtherPlaying, btnHotGame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// currentPage, lastTab and currentTab belong to the base activity. lastTab starts as "op",
		// so the first tab stat gives "op" as the previous tab.
		currentPage = "hotgames";
		lastTab = "op";

		setContentView(R.layout.hot_other_layout);

		init();
		initListener();
	}

	@Override
	public void init() {
		new ActionBarController(this, R.id.action_bar, this);
		mViewPager = (BrivoViaViewPager) findViewById(R.id.view_pager);
		btnOtherPlaying = (RadioButton) findViewById(R.id.btnOtherPlaying);
		btnHotGame = (RadioButton) findViewById(R.id.btnHotGame);

		// The order of the fragments depends on layout direction. onPageSelected and the button
		// listener use the same index mapping, so all three places must change together.
		if (Util.isRTL()) {
			mFragments.add(new HotGamesFragment());
			mFragments.add(new OtherPlayingFragment());
		} else {
			mFragments.add(new OtherPlayingFragment());
			mFragments.add(new HotGamesFragment());
		}

		SimplePagerAdapter adapter = new SimplePagerAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(this);
		if (Util.isRTL()) {
			mViewPager.setCurrentItem(1);
		}
	}

	@Override
	protected void onDestroy() {
		mFragments.clear();

		super.onDestroy();
	}

	private void initListener() {

		// Only btnOtherPlaying has a listener: its checked and unchecked states each pick one
		// page, so one listener covers both tabs. Each change sends three stats built from the new
		// tab code, then stores that code as lastTab for the next change.
		btnOtherPlaying.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (Util.isRTL()) {
					if (isChecked) {
						mViewPager.setCurrentItem(1);
						currentTab = "op";
					} else {
						currentTab = "hg";
						mViewPager.setCurrentItem(0);
					}
				} else {
					if (isChecked) {
						currentTab = "op";
						mViewPager.setCurrentItem(0);
					} else {
						mViewPager.setCurrentItem(1);
						currentTab = "hg";
					}
				}

				BrivoViaApplication.getInstance().addStat("btn_tab", currentTab, "", lastTab);
				BrivoViaApplication.getInstance().addStat("btn_collection",
						"boostrecom_" + currentTab, "", "");
				BrivoViaApplication.getInstance().addStatOnlyAction("btn_boost_" + currentTab);
				lastTab = currentTab;
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
		// Maps the selected index back to the buttons: in RTL index 1 checks btnOtherPlaying,
		// otherwise index 0 does. Setting a button to the state it already has fires no
		// check-change callback, so this method and the listener do not keep calling each other.
		if (Util.isRTL()) {
			if (arg0 == 1) {
				btnOtherPlaying.setChecked(true);
				btnHotGame.setChecked(false);
			} else {
				btnOtherPlaying.setChecked(false);
				btnHotGame.setChecked(true);
			}
		} else {
			if (arg0 == 0) {
				btnOtherPlaying.setChecked(true);
				btnHotGame.setChecked(false);
			} else {
				btnOtherPlaying.setChecked(false);
				btnHotGame.setChecked(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.action_bar_left) {
			onBack();
		}
	}

	@Override
	public void onBackPressed() {
		onBack();
	}

	/**
	 * The action bar's left button and the device back key both land here: the main activity is
	 * opened with "booster", then this one finishes.
	 */
	private void onBack() {
		Util.openMainActivity(this, "booster");
		finish();
	}

}
