/*
 * Hosts two pages in a view pager, received gifts at index 0 and the full gift list at index 1,
 * with two radio buttons kept in step with the current page. Child fragments register through the
 * static bindListener map keyed by class name, and onPageSelected notifies the matching one so it
 * can choose its visible layout. The bundle's openTabId chooses the starting page, and the
 * optional from value labels a statistics event sent the first time the received page is selected.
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
import com.brivovia.gamecenter.widget.BrivoViaViewPager;

import java.util.ArrayList;
import java.util.HashMap;

public class GiftCenterHostFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener{
	
	private BrivoViaViewPager mViewPager;
	private SimplePagerAdapter mAdapter;
	private RadioButton giftReceivedBtn;
	private RadioButton giftCenterBtn;
	
	
	/**
	 * Static, so it is shared by every host instance; keyed by child class name, so it holds one
	 * listener per class.
	 */
	private static HashMap<String, FragmentChangeListener> listeners = new HashMap<String, FragmentChangeListener>();
	
	private ArrayList<Fragment> mFragments = new ArrayList<Fragment>();
	
	Bundle parentBundle;

	/**
	 * Limits the btn_giftcenter statistic to one event per host instance.
	 */
	private boolean isReceivedFragmentShowed = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// containsKey is called on the result directly, so onCreate expects the fragment to have
		// been given a bundle.
		parentBundle = getBundleArguments();
		if(parentBundle.containsKey("from"))
		{
			from = parentBundle.getString("from");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.gift_center_activity, container, false);

		initView();
		
		initListener();
		return mRootView;
	}
	private void initListener() {
		giftReceivedBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the received button has a listener: checking it shows page 0, and
				// unchecking it (as when the other radio button is chosen) shows page 1.
				if(isChecked)
				{
					mViewPager.setCurrentItem(0);
				}else
				{
					mViewPager.setCurrentItem(1);
				}
			}
		});
	}

	private void initView() {
		ActionBarController controller = new ActionBarController(mRootView, R.id.giftCenterActionBar, this);
		controller.setActivity(getActivity());
		controller.setBaseTitle(R.string.gifts);
		controller.setSearchBarVisible(View.GONE);

			
		mViewPager = (BrivoViaViewPager) mRootView.findViewById(R.id.gift_center_view_pager);
		giftReceivedBtn = (RadioButton) mRootView.findViewById(R.id.giftReceivedBtn);
		giftCenterBtn = (RadioButton) mRootView.findViewById(R.id.giftCenterBtn);

		// Order fixes the page indexes that onPageSelected and the radio listener rely on: 0 is
		// received gifts, 1 is the gift center.
		mFragments.add(new GiftReceivedFragment());
		mFragments.add(new GiftCenterFragment());
		mAdapter=new SimplePagerAdapter(getChildFragmentManager(), mFragments);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(this);		
		
		// openTabId equal to the received button's id opens page 0; any other value, or no key,
		// opens page 1.
		if(parentBundle != null && parentBundle.containsKey("openTabId"))
		{
			if(R.id.giftReceivedBtn == parentBundle.getInt("openTabId", -1))
			{
				//已领礼包
				mViewPager.setCurrentItem(0);
			}
			else
			{
				//全部礼包，否则全部礼包
				mViewPager.setCurrentItem(1);
			}
		}
		else
		{
			mViewPager.setCurrentItem(1);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if(position == 0) {
            // A child may not have registered yet if its view has not been created, hence the key
            // check.
            if(listeners.containsKey(GiftReceivedFragment.class.getName())) {
                listeners.get(GiftReceivedFragment.class.getName()).onFragmentChange(0);
            }
			giftReceivedBtn.setChecked(true);
			giftCenterBtn.setChecked(false);

			if (!isReceivedFragmentShowed) {
				if(from != null && from.equals("ucenter"))
					BrivoViaApplication.getInstance().addStat("btn_giftcenter",from,"","");
				else
					BrivoViaApplication.getInstance().addStat("btn_giftcenter","giftgroup","","");
				isReceivedFragmentShowed = true;
			}
		}else {
            if(listeners.containsKey(GiftCenterFragment.class.getName())) {
                listeners.get(GiftCenterFragment.class.getName()).onFragmentChange(1);
            }
			giftReceivedBtn.setChecked(false);
			giftCenterBtn.setChecked(true);
		}
	}

	@Override
	public void refreshData() {
	}

	@Override
	public void onDestroy() {
		// Clearing the static map drops the child listeners along with this host.
		mFragments.clear();
		listeners.clear();
		super.onDestroy();
	}

	@Override
	public boolean goBack() {
		return super.goBack();
	}

    /**
     * Called by child fragments from onCreateView; a repeated key overwrites the earlier listener.
     */
    public static void bindListener(String fragment, FragmentChangeListener listener){
        listeners.put(fragment, listener);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Left action-bar button acts as back.
            case R.id.action_bar_left:

                onBackPressed();
                break;
        }
    }

    /**
     * Implemented by child pages; the argument is the selected page index, 0 or 1.
     */
    public interface FragmentChangeListener{
        public void onFragmentChange(int fragmentId);
    }

}
