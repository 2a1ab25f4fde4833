/*
 * Home-page banner carousel. bindData stores the banner list. onPreload marks the panel loaded or
 * failed depending on whether that list is non-empty, then builds one page per banner into an
 * auto-scrolling pager with a circle indicator. Auto-scroll starts after pages are built and
 * whenever the panel becomes visible. It stops when the panel becomes invisible or is destroyed.
 * Each page's click opens a destination chosen from the banner's key and type, then records a
 * "btn_collection" stat.
 */
package com.brivovia.gamecenter.widget.pannel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.adapter.AutoScrollViewPager;
import com.brivovia.gamecenter.adapter.SimpleViewPagerAdapter;
import com.brivovia.gamecenter.model.parcel.index.Banner;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.common.ViewPanel;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class BannerPanel extends ViewPanel {
    private AutoScrollViewPager mViewPager;
    private CirclePageIndicator mIndicatorLayout;
    private View topDivider;
    private List<View> viewList = new ArrayList<View>();
    private List<Banner> mBannerList = new ArrayList<Banner>();

    public BannerPanel(Context context) {
        super(context);
        setupViews();
    }

    public BannerPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }
    
    /**
     * Inflates into this panel. The layout must contain the indicator, pager and divider ids
     * looked up here.
     */
    private void setupViews(){
    	mInflater.inflate(R.layout.panel_banner_view, this);
    	mIndicatorLayout = (CirclePageIndicator) findViewById(R.id.indicator_layout);
        mViewPager = (AutoScrollViewPager) findViewById(R.id.viewpager);
        topDivider = findViewById(R.id.viTopDivider);
    }

    /**
     * Only stores the reference. Pages are rebuilt from it at the next onPreload.
     */
    public void bindData(List<Banner> bannerList){
        this.mBannerList = bannerList;
    }


    @Override
    public void onDestroy() {
        // 暂停
        mViewPager.stopAutoScroll();
    }

    @Override
    public void onInit() {

    }

    @Override
    public void onPreload(int scrollY) {

        // A null or empty list reports LOAD_FAILED, which hides the panel. Otherwise pages are
        // rebuilt on every call.
        if(mBannerList !=null && mBannerList.size()>0){
            setDataLoadState(PRELOAD_STATE_LOAD_SUCCESS, true);
            addLoadingState("banner");
            setupBannerView();
        }else{
            setDataLoadState(PRELOAD_STATE_LOAD_FAILED, true);
        }

    }

    @Override

    public void onStopPreload(int scrollY) {

    }
    
    @Override
    public void onShow() {

    }

    @Override
    public void onPanelVisible(int scrollY) {
        super.onPanelVisible(scrollY);
        mViewPager.startAutoScroll();
    }

    @Override
    public void onPanelInvisible(int scrollY) {
        super.onPanelInvisible(scrollY);
        mViewPager.stopAutoScroll();
    }



    private void setupBannerView(){

        // Pages from an earlier build release their image drawables before being dropped, because
        // onPreload can rebuild the pager several times.
        for (View view : viewList){
            ImageView imageView = (ImageView)view.findViewById(R.id.banner_icon);
            if (imageView != null){
                Util.releaseImageDrawable(imageView);
            }
        }
        viewList.clear();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final Banner banner : mBannerList) {
            View view = inflater.inflate(R.layout.banner_item_view, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.banner_icon);
            String url = banner.getImageurl();
            BrivoViaApplication.getInstance().getHomeIndexDataHelper().displayImage(imageView, url, 0);

            viewList.add(view);

            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String adkey=banner.getAdkey();
                    if(adkey.startsWith("market://")){
                        Util.openMarketUrl(getContext(), adkey, null);
                        String packagename=adkey.substring(adkey.indexOf("=")+1, adkey.length());
                        mStatisticsMap.put("secondary", "banner."+packagename);
                    }else if(banner.getType()==1){
                        mStatisticsMap.put("secondary", "banner."+banner.getTitle());
                        Util.openFeaturedDetail(getContext(), adkey, mStatisticsMap);
                    }else if(banner.getType()==2){
                        mStatisticsMap.put("secondary", "banner."+adkey);
                        Util.openWebViewActivity(getContext(), adkey, mStatisticsMap);
                    }else{
                        mStatisticsMap.put("secondary", "banner."+adkey);    
                        Util.openAppDetails(getContext(), Integer.parseInt(adkey), mStatisticsMap,"");
                    }
                    // mStatisticsMap is shared by the whole panel, so "secondary" holds the value
                    // for the banner clicked last.
                    BrivoViaApplication.getInstance().addStat("btn_collection", mStatisticsMap);
                    
                }
            });

        }
        // A fresh adapter replaces the old pages, and the indicator is re-bound so its dot count
        // matches.
        mViewPager.setAdapter(new SimpleViewPagerAdapter(viewList));
        mIndicatorLayout.setViewPager(mViewPager);
        mViewPager.startAutoScroll();
    }

    public void showTopDivider(boolean show){
        int visibility = show ? View.VISIBLE : View.GONE;
        topDivider.setVisibility(visibility);
    }
}
