/*
 * Category detail screen with two tabs, top and new, each a ChildCategoryDetailFragment built from
 * this fragment's catkey and statistics arguments. It sets its layout in onCreate and adds an
 * action bar whose left button goes back. It records a tab-switch statistic on every radio change
 * and forwards refreshes to the visible child.
 */
package com.brivovia.gamecenter.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.ActionBarController;

public class CategoryDetailFragment extends BaseTabFragment implements View.OnClickListener {
    public static final String TYPE_TOP = "top";
    public static final String TYPE_NEW = "new";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // lastTab starts as top, so the first recorded switch reports leaving the top tab.
        lastTab = TYPE_TOP;
        currentPage = "categorydetail";
        setContentView(R.layout.category_detail_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates the layout and sets up the children; the action bar is wired
        // onto that root each time the view is created.
        mRootView = super.onCreateView(inflater, container, savedInstanceState);
        ActionBarController mActionBarController = new ActionBarController(mRootView, R.id.actionbar, this);
        mActionBarController.setHomeLogoVisible(View.GONE);
        mActionBarController.setActivity(getActivity());
        return mRootView;
    }
    
    @Override
    public void addChildFragment(int[] ids) {
        // Tab i gets type types[i], so the layout needs at least two radio children, in
        // top-then-new order.
        String[] types = new String[] {TYPE_TOP, TYPE_NEW};
        Bundle b = null;
        ChildCategoryDetailFragment mChildFragment = null;
        for (int i = 0; i < types.length; i++) {
            b = new Bundle();
            b.putString("type", types[i]);
            b.putString("catkey", getBundleArguments().getString("catkey"));
            b.putSerializable("statistics", getBundleArguments().getSerializable("statistics"));
            mChildFragment = new ChildCategoryDetailFragment();
            mChildFragment.setArguments(b);
            mFragmentArray.put(ids[i], mChildFragment);
        }
    }
    
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The base class switches the visible child first; the rest only records statistics.
        super.onCheckedChanged(group, checkedId);
        String tab = TYPE_TOP;
        switch (checkedId) {
        case R.id.radio_top:
            tab = TYPE_TOP;
            break;
        case R.id.radio_new:
            tab = TYPE_NEW;
            break;
        // An id that matches neither button is recorded as top.
        default:
            break;
        }
        currentTab = tab;
        // The statistic carries the tab being left, not the new one; the new tab is then
        // remembered for the next switch.
        BrivoViaApplication.getInstance().addStat("btn_tab", currentPage, "", lastTab);
        lastTab = tab;
    }

    @Override
    public void refreshData() {
        if (mCurrentFragment != null) {
            mCurrentFragment.refreshData();
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
        case R.id.action_bar_left:
            onBackPressed();
            break;
        default:
            break;
        }
        
    }
}
