/*
 * Hosts two child pages, other players' games and hot games, in a view pager that is switched
 * either by swiping or by the radio buttons. Pager and buttons are kept in step both ways:
 * onPageSelected sets the checked states, and the listener on btnOtherPlaying moves the pager and
 * records tab statistics. The inherited fields currentPage, lastTab and currentTab supply the
 * statistics context, and lastTab keeps the previous tab so each switch is logged as a transition.
 */
package com.brivovia.gamecenter.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.adapter.SimplePagerAdapter;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.BrivoViaViewPager;

import java.util.ArrayList;

public class HotAndGamesFragment extends BaseFragment implements ViewPager.OnPageChangeListener,View.OnClickListener{
	private BrivoViaViewPager mViewPager;
	private RadioButton btnOtherPlaying, btnHotGame;
	/**
	 * Page order matters: index 0 is OtherPlayingFragment and index 1 is HotGamesFragment,
	 * matching the checks in the button listener and in onPageSelected.
	 */
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		currentPage = "hotgames";
		lastTab = "op";
		mRootView = inflater.inflate(R.layout.hot_other_layout, container,false);
		// This fragment is passed in, and onClick handles the action bar's left button id.
		new ActionBarController(mRootView, R.id.action_bar, this);
		mViewPager = (BrivoViaViewPager)mRootView.findViewById(R.id.view_pager);
		btnOtherPlaying = (RadioButton) mRootView.findViewById(R.id.btnOtherPlaying);
		btnHotGame = (RadioButton) mRootView.findViewById(R.id.btnHotGame);
		mFragments.add(new OtherPlayingFragment());
		mFragments.add(new HotGamesFragment());
		SimplePagerAdapter adapter = new SimplePagerAdapter(getChildFragmentManager(), mFragments);
		mViewPager.setAdapter(adapter);
		mViewPager.setOnPageChangeListener(this);
		initListener();
		return mRootView;
	}

	@Override
	public void onDestroy() {
		mFragments.clear();
		super.onDestroy();
	}

	private void initListener() {
		// Only btnOtherPlaying has a listener. Checking it shows page 0 and unchecking it shows
		// page 1, so the hot-game button acts through it. Each switch logs the tab pair with the
		// previous tab, a collection stat and an action stat, then stores the new tab as lastTab.
		btnOtherPlaying
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							currentTab = "op";
							mViewPager.setCurrentItem(0);
						} else {
							mViewPager.setCurrentItem(1);
							currentTab = "hg";
						}
						BrivoViaApplication.getInstance().addStat("btn_tab",currentTab,"",lastTab);
						BrivoViaApplication.getInstance().addStat("btn_collection", "boostrecom_"+currentTab, "", "");
						BrivoViaApplication.getInstance().addStatOnlyAction("btn_boost_"+currentTab);
						lastTab = currentTab;
					}
				});
	}

	@Override
	public void refreshData() {

	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		// Changing the checked state here fires the btnOtherPlaying listener, which sets the pager
		// to the page already selected and logs the switch.
		if (arg0 == 0) {
			btnOtherPlaying.setChecked(true);
			btnHotGame.setChecked(false);
		} else {
			btnOtherPlaying.setChecked(false);
			btnHotGame.setChecked(true);
		}
	}

	@Override
	public void onClick(View v) {
		// The action bar's left button opens the main activity and finishes this one.
		if (v.getId() == R.id.action_bar_left) {
			Util.openMainActivity(getActivity(), "booster");
			getActivity().finish();
		}
	}
}
