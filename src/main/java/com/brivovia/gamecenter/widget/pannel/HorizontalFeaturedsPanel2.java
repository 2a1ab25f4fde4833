/*
 * Shows featured albums two per page in a horizontally swiped pager with a circle indicator.
 * bindData keeps the portal item and pads odd-length lists so pages come out in pairs. onPreload
 * or onShow then call initFeatureView, which drops the previous pages, inflates one page per pair,
 * loads both images, wires their clicks and hands the pages to a new pager adapter. The page count
 * and the padded list are shared state, so bindData has to run before either of those callbacks.
 */
package com.brivovia.gamecenter.widget.pannel;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.adapter.SimpleViewPagerAdapter;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.model.BaseParcelableObject;
import com.brivovia.gamecenter.model.parcel.index.PortalDataFeactureTypeItem;
import com.brivovia.gamecenter.model.parcel.index.PortalDataItem;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.BrivoViaViewPager;
import com.brivovia.gamecenter.widget.common.ViewPanel;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * 特色专辑新样式控件
 *
 */
public class HorizontalFeaturedsPanel2 extends ViewPanel {
    /**
     * 特色专辑View Pager
     */
    private BrivoViaViewPager pager;
    /**
     * 特色专辑Indicator
     */
    private CirclePageIndicator indicatorLayout;
    /**
     * 分页View List
     */
    private List<View> viewList = new ArrayList<View>();

    /**
     * The same list object as the bound item's datas, so the padding added in bindData also shows
     * up in that item.
     */
    private List<BaseParcelableObject> mDatas;

    /**
     * Number of pager pages: one per pair of items, rounded up, and never below 1.
     */
    private int page;

    private PortalDataItem panelData;

    public HorizontalFeaturedsPanel2(Context context) {
        super(context);

        setupViews();
    }

    /**
     * Inflates the panel layout into this view and sizes the pager to a third of the screen width;
     * a 1080 px wide screen gives a 360 px tall pager.
     */
    private void setupViews() {
        mInflater.inflate(R.layout.panel_horizontal_featureds_view2, this);

        pager = (BrivoViaViewPager)findViewById(R.id.feature_viewpager);
        indicatorLayout = (CirclePageIndicator)findViewById(R.id.feature_indicator_layout);

        Resources resources = getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int width = dm.widthPixels;
        int height = width / 3;

        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height);
        pager.setLayoutParams(pagerParams);
    }

    /**
     * A list of odd length above two is padded by repeating its first item, so 5 items become 6
     * and fill 3 full pages. A single item is left alone and gets one half-filled page. The count
     * is then ceil(size / 2), and an empty list is still counted as one page.
     */
    public void bindData(PortalDataItem item) {
        panelData = item;

        int dataLength = item.datas.size();
        mDatas =item.datas;
        if (dataLength % 2 == 1 && dataLength > 2) {
            mDatas.add(item.datas.get(0));
        }
        page = (int)Math.ceil(panelData.datas.size() / 2.0f);
        if(page == 0) {
            page = 1;
        }
    }

    /**
     * Marks the load state and registers the loading key, which is "features." followed by the
     * title, or by nothing when the title is empty. The pages are built on the UI thread because
     * building them touches views.
     */
    @Override
    public void onPreload(int num) {
        setDataLoadState(PRELOAD_STATE_LOAD_SUCCESS, true);

        addLoadingState("features." + (TextUtils.isEmpty(panelData.title) ? "" : panelData.title));

        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                initFeatureView();
            }
        });
    }

    @Override
    public void onStopPreload(int num) {
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onShow() {
        initFeatureView();
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Frees the drawables of both images on every page built so far, then empties the page list so
     * the next build starts from zero pages instead of adding to the old ones.
     */
    public void releaseAllResource() {
        if (viewList != null) {
            for (int i = 0; i < viewList.size(); i++) {
                View v = viewList.get(i);
                if (v != null) {
                    ImageView iv = (ImageView)v.findViewById(R.id.feature_item_image1);
                    if (iv != null) {
                        Util.releaseImageDrawable(iv);
                    }
                    iv = (ImageView)v.findViewById(R.id.feature_item_image2);
                    if (iv != null) {
                        Util.releaseImageDrawable(iv);
                    }
                }
            }
            viewList.clear();
        }
    }

    /**
     * Must run on the UI thread. Page i shows items 2i and 2i+1; after building, a new adapter
     * replaces the old one and the indicator is reattached so it follows the new page count.
     */
    public void initFeatureView() {
        /* 释放资源 */
        releaseAllResource();
        LayoutInflater lf = LayoutInflater.from(getContext());
        /* Add虚拟页面 */
        for (int i = 0; i < page; i++) {
            final View view = lf.inflate(R.layout.main_page_feature_view_item, null);

            final PortalDataFeactureTypeItem data1 = (PortalDataFeactureTypeItem)mDatas.get(i * 2);
            final ImageView imageView1 = (ImageView)view.findViewById(R.id.feature_item_image1);
            /* 可能存在Image存在没有Icon的情况，填充一个Icon，不然有可能出现空白页面 */
            VolleyImageLoaderUtil.getInstance().loadImageForCallback(data1.imageUrl, new ImageLoader.ImageListener() {
                // Both outcomes hide the background layer. An error or a missing bitmap shows the
                // bg_lg_s placeholder, and any exception thrown while touching the views is caught
                // and dropped.
                @Override
                public void onErrorResponse(VolleyError arg0) {
                    try {
                        view.findViewById(R.id.feature_layout_background).setVisibility(View.GONE);
                        imageView1.setImageDrawable(getResources().getDrawable(R.drawable.bg_lg_s));
                    } catch (Exception e) {
                    }
                }
                @Override
                public void onResponse(ImageLoader.ImageContainer arg0, boolean arg1) {
                    try {
                        view.findViewById(R.id.feature_layout_background).setVisibility(View.GONE);
                        if (arg0.getBitmap() != null) {
                            imageView1.setImageBitmap(arg0.getBitmap());
                        } else {
                            imageView1.setImageDrawable(getResources().getDrawable(R.drawable.bg_lg_s));
                        }
                    } catch (Exception e) {
                    }
                }
            });
            // The click writes this item's name under "secondary" in the shared statistics map, so
            // that entry holds whatever was clicked last. It then records the stat and opens the
            // detail page by the item's id.
            imageView1.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* 统计 */
                    mStatisticsMap.put("secondary", "features." + data1.name); //三级页面名称
                    BrivoViaApplication.getInstance().addStat("btn_collection", mStatisticsMap);
                    /* 页面跳转 */
                    Util.openFeaturedDetail(getContext(), data1.id + "", mStatisticsMap);
                }
            });

            /* 判断是不是最后一页,可能没有carouselItem2 */
            if (i == page - 1) {
                // A last page whose second slot lies past the list end stops here with one image.
                // With the padding from bindData this happens only for a one-item list: size 1
                // gives page 1, and 0*2+1 >= 1.
                if (i * 2 + 1 >= mDatas.size()) {
                    viewList.add(view);
                    break;
                }
            }
            /* 这里直接从i*2+1 */
            final PortalDataFeactureTypeItem data2 = (PortalDataFeactureTypeItem)mDatas.get(i * 2 + 1);
            final ImageView iv2 = (ImageView) view.findViewById(R.id.feature_item_image2);
            iv2.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    /* 统计 */
                    mStatisticsMap.put("secondary", "features." + data2.name); //三级页面名称
                    BrivoViaApplication.getInstance().addStat("btn_collection", mStatisticsMap);
                    /* 页面跳转 */
                    Util.openFeaturedDetail(getContext(), data2.id + "", mStatisticsMap);
                }
            });
            // The second image uses the plain loader with bg_lg_s as its placeholder, unlike the
            // callback path used for the first image.
            VolleyImageLoaderUtil.getInstance().load(iv2, data2.imageUrl, R.drawable.bg_lg_s);
            viewList.add(view);
        }
        SimpleViewPagerAdapter featureViewAdapter = new SimpleViewPagerAdapter(viewList);
        pager.setAdapter(featureViewAdapter);
        indicatorLayout.setViewPager(pager);
    }
}
