/*
 * Shows the boosted game list as a paged grid. loadContent reads the list from the application's
 * booster helper. setupViews slices it into pages of up to PAGE_SIZE apps, gives each page to a
 * GameBoosterChildFragment in a view pager, and rebuilds a row of dots that marks the current
 * page. A broadcast receiver registered in onCreate reruns loadContent when the change action
 * arrives and is unregistered in onDestroy. onCreate must run before onCreateView, because the
 * view step uses the Api created there to request the featured column whose description becomes
 * the bottom button's stat title.
 */
package com.brivovia.gamecenter.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.brivovia.community.R;
import com.brivovia.gamecenter.GameBoosterManagerActivity;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.adapter.SimplePagerAdapter;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.model.GameBoosterAPP;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.HyperlinkTextView;
import com.brivovia.gamecenter.widget.BrivoViaViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * GameBoosterFragment.java
 * Introduction: 游戏加速器主页
 */
@SuppressLint("NewApi") public class GameBoosterFragment extends Fragment implements Api.OnGetFeatureDeatialsCallback{
    /**
     * Number of apps per pager page; setupViews uses it both for the page count and for the slice
     * bounds of each page.
     */
    private final int PAGE_SIZE = 12;
    private BrivoViaViewPager mViewPager;
    private SimplePagerAdapter mAdapter;
    private HyperlinkTextView noAppText;
    private LinearLayout mPointLayout;
    /**
     * Index of the dot currently drawn red; selectPoint turns it gray before drawing the newly
     * selected dot red.
     */
    private int lastSelect;
    private ProgressBar mProgressBar;
    /**
     * Filled only by onGetFeatureDeatials, so until that reply arrives the bottom button passes
     * null to its stat calls and to the detail screen.
     */
    private String buttomFeaturedTitle;
    
    private Api mApi;
    private static final String BUTTOM_COLMID = "featured-games.launch";
    
    /**
     * Broadcast action that makes this fragment reload its list; it is the only action added to
     * the receiver's filter.
     */
    private String ACTION = "gamebooster_changed";
    private MyReceiver mReceiver = new MyReceiver();
    private class MyReceiver extends BroadcastReceiver{
        public void onReceive(Context context, Intent intent) {
            // Any matching intent rebuilds every page from the helper's current list, not just the
            // changed entries.
            if(intent.getAction().equals(ACTION)) {
                loadContent();
            }
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Pairs with the unregister in onDestroy, so the receiver stays active from creation until
        // destruction, even while the view is torn down.
        registerMyReceiver();
        mApi = new Api(getActivity(), BrivoViaApplication.getInstance().getCustomUA());
        // Registering this fragment routes the featured-column result, requested at the end of
        // onCreateView, to onGetFeatureDeatials.
        mApi.registerOnGetFeatureDeatialsCallback(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.game_booster_fragment, container, false);
        mViewPager = (BrivoViaViewPager) view.findViewById(R.id.viewpager);
        noAppText = (HyperlinkTextView)view.findViewById(R.id.nogame_text);
        String rawText = noAppText.getText().toString();
        //查看占位字符在字符串中的位置
        int s_index = rawText.indexOf(getResources().getString(R.string.no_game_devider_str));
        int e_index = rawText.length();
        noAppText.setHyperlinkText(rawText, s_index, e_index)
                 // 设置超链接文本的颜色
                 .setColor(getResources().getColor(R.color.dark_red))
                 // 设置超链接文本是否显示下划线
                 .showUnderline(false);
        noAppText.setOnHyperlinkClickListener(new HyperlinkTextView.OnHyperlinkClickListener(){

            @Override
            public void OnHyperlinkClick() {
                BrivoViaApplication.getInstance().addStat("btn_gb_add", "", "", "tab");
                Intent intent = new Intent(getActivity(), GameBoosterManagerActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
            
        });
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
                
            }

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the dot row in step with the pager when the user swipes.
                selectPoint(arg0);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
                
            }
            
        });
        mPointLayout = (LinearLayout)view.findViewById(R.id.point_layout);
        
        view.findViewById(R.id.bottom_btn).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Both stat events and the detail screen's "primary" entry use the title filled in
                // by the featured-column reply.
                BrivoViaApplication.getInstance().addStat("btn_collection", "boost", buttomFeaturedTitle, "tab");
                BrivoViaApplication.getInstance().addStat("btn_boost_recom", buttomFeaturedTitle, "", "tab");
                HashMap<String, String> statisticsMap = new HashMap<String, String>();
                statisticsMap.put("primary", buttomFeaturedTitle);
                Util.openFeaturedDetail(getActivity(), BUTTOM_COLMID, statisticsMap);
            }
            
        });
        // Fills the pager at once from the locally held list; setupViews hides the progress bar
        // whether or not the list is empty.
        loadContent();
        
        
        // Asynchronous request for the featured column; the reply comes back through
        // onGetFeatureDeatials.
        mApi.getFeatureDetails(getActivity(), 0,0, BUTTOM_COLMID, "");
        return view;
    }
    
    /**
     * Rebuilds one dot per page, with the first dot red and the rest gray. Returns early when the
     * fragment is detached or the layout is missing.
     */
    private void resetPointLayout(int pageCount) {
        if(!isAdded() || getActivity() == null || mPointLayout == null) {
            return;
        }
        mPointLayout.removeAllViews();
        lastSelect = 0;
        int pointWidth = getResources().getDimensionPixelSize(R.dimen.banner_point);
        for(int i = 0; i < pageCount; i++) {
            ImageView iv = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(pointWidth, pointWidth);
            // View.setBackground exists only from API 16, so older devices use
            // setBackgroundDrawable instead.
            if(Build.VERSION.SDK_INT < 16) {
                if(i == 0) {
                    iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.point_red));
                }else {
                    iv.setBackgroundDrawable(getResources().getDrawable(R.drawable.point_gray));
                }
            }else {
                if(i == 0) {
                    iv.setBackground(getResources().getDrawable(R.drawable.point_red));
                }else {
                    iv.setBackground(getResources().getDrawable(R.drawable.point_gray));
                }
            }
            // Every dot but the last gets a right margin equal to the dot width; with 3 pages,
            // dots 0 and 1 get the gap and dot 2 does not.
            if(i < pageCount-1) {
                params.setMargins(0, 0, pointWidth, 0);
            }
            iv.setLayoutParams(params);
            mPointLayout.addView(iv);
        }
        
    }
    
    /**
     * Both lastSelect and index must be valid child positions in mPointLayout, which
     * resetPointLayout fills with one dot per page.
     */
    private void selectPoint(int index) {
        if(!isAdded() || mPointLayout == null) {
            return;
        }
        mPointLayout.getChildAt(lastSelect).setBackgroundDrawable(getResources().getDrawable(R.drawable.point_gray));
        mPointLayout.getChildAt(index).setBackgroundDrawable(getResources().getDrawable(R.drawable.point_red));
        lastSelect = index;
    }

    /**
     * Reads the list synchronously and rebuilds all pages from it; it is called both at view
     * creation and on every broadcast.
     */
    private void loadContent() {
        BrivoViaApplication app = BrivoViaApplication.getInstance();
        List<GameBoosterAPP> list = app.getGameBoosterHelper().getGameBoosterAppList();
        setupViews(list);
    }
    
    private void setupViews(List<GameBoosterAPP> list) {
        // The spinner is hidden first, even when the attach check below then returns.
        mProgressBar.setVisibility(View.GONE);
        if(!isAdded() || getActivity() == null) {
            return;
        }
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        // A null or empty list shows the no-app hint with its link and hides the pager, leaving
        // the existing adapter and dots as they were.
        if(list == null || list.size() <= 0) {
            noAppText.setVisibility(View.VISIBLE);
            mViewPager.setVisibility(View.GONE);
            return;
        }
        
        // Ceiling division: 25 apps give 25/12 = 2 with remainder 1, so 3 pages; 24 apps give
        // exactly 2.
        int pageCount = 0;
        if(list.size()%PAGE_SIZE == 0) {
            pageCount = list.size()/PAGE_SIZE;
        }else {
            pageCount = list.size()/PAGE_SIZE+1;
        }
        
        for(int i=0; i< pageCount; i++) {
            List<GameBoosterAPP> subList = null;
            // The last page takes whatever remains; with 25 apps it covers index 24 only, one app.
            if(i==pageCount-1) {
                subList = list.subList(i*PAGE_SIZE, list.size());
            }else {
                subList = list.subList(i*PAGE_SIZE, i*PAGE_SIZE+PAGE_SIZE);
            }
            // subList is a view over the source list, so its items are copied into an ArrayList,
            // the type putParcelableArrayList takes.
            ArrayList<GameBoosterAPP> tempList = new ArrayList<GameBoosterAPP>();
            tempList.addAll(subList);
            GameBoosterChildFragment fragment = new GameBoosterChildFragment();
            Bundle args = new Bundle();
            args.putParcelableArrayList("appinfolist", tempList);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        // The adapter is created once on the child fragment manager; later loads pass it the new
        // fragment list instead of setting a new adapter.
        if(mAdapter == null) {
            mAdapter = new SimplePagerAdapter(getChildFragmentManager(), fragments);
            mViewPager.setAdapter(mAdapter);
        }else {
            mAdapter.setFragments(fragments);
        }
        resetPointLayout(pageCount);
        selectPoint(Math.min(mViewPager.getCurrentItem(), pageCount - 1));
        noAppText.setVisibility(View.GONE);
        mViewPager.setVisibility(View.VISIBLE);
    }
    
    private void registerMyReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION);
        getActivity().registerReceiver(mReceiver, filter);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
        if(mApi != null) {
            // Unregisters this fragment from the Api before dropping the reference, pairing with
            // the registration in onCreate.
            mApi.unregisterOnGetFeatureDeatialsCallback(this);
            mApi.setNullable(null);
            mApi = null;
        }
    }
    
    @Override
    public void onGetFeatureDeatials(int code, List<App> appList, int appCount, int total, String colmId,
                                     String logo, String colmUrl, String desc, String colmName) {
        // Only replies whose colmName equals BUTTOM_COLMID change the title, and the title is
        // taken from desc.
        if(colmName.equals(BUTTOM_COLMID)) {
            buttomFeaturedTitle = desc;
        }
    }
    
}
