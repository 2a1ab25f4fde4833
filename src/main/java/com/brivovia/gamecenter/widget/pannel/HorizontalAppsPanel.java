/*
 * Shows a titled, horizontally scrolling list of apps for one home-page column. bindData must run
 * before onPreload, because onPreload reads `item` directly. onPreload posts work to the UI thread
 * that fills the header and its "more" link and then builds the list adapter. onShow builds a
 * fresh adapter again from the same item.
 */
package com.brivovia.gamecenter.widget.pannel;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.adapter.HorizontalAppAdapter;
import com.brivovia.gamecenter.model.BaseParcelableObject;
import com.brivovia.gamecenter.model.parcel.index.PortalDataItem;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.CategoryBestGameItemView;
import com.brivovia.gamecenter.widget.PanelHeaderView;
import com.brivovia.gamecenter.widget.common.ViewPanel;
import com.brivovia.gamecenter.widget.horizontallistView.HListView;

import java.util.List;

/**
 * 横向滚动的应用列表
 * 
 */
public class HorizontalAppsPanel extends ViewPanel {

    /**
     * Assigned in bindData alongside `item`.
     */
    private List<BaseParcelableObject> mDatas;

    public void bindData(PortalDataItem paramPortalDatas) {

        // Must run before onPreload or onShow, which dereference `item` without a null check.
        item = paramPortalDatas;
        mDatas = item.datas;
    }

    private PortalDataItem item;
    private String panelName = "";

    private void setupViews() {
        mInflater.inflate(R.layout.panel_horizontal_apps_view, this);
    }

    public HorizontalAppsPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    public HorizontalAppsPanel(Context context) {
        this(context, null);
    }

    @Override
    public void onInit() {
    }

    @Override
    public void onPreload(int scrollY) {

        setDataLoadState(PRELOAD_STATE_LOAD_SUCCESS, true);
        // The label is "games." plus the title, or just "games." when the title is null or empty.
        addLoadingState("games." + (TextUtils.isEmpty(item.title) ? "" : item.title));
        TaskExecutor.runTaskOnUiThread(new Runnable() {

            @Override
            public void run() {
                final PanelHeaderView panelHeaderView = (PanelHeaderView) findViewById(R.id.head_layout);
                if (panelHeaderView != null) {

                    // 填充标题
                    if (!TextUtils.isEmpty(item.title)) {
                        panelHeaderView.setTitle(item.title);
                        // panelName changes only when a title exists; otherwise it stays "".
                        panelName = item.title;
                    }

                    panelHeaderView.setDescription(item.brief);

                    // 点击更多
                    panelHeaderView.setOnMoreClickListener(new PanelHeaderView.OnMoreClickListener() {

                        @Override
                        public void onMoreClick(View v) {

                            // The statistic is recorded on every "more" click, even when no page
                            // opens.
                            BrivoViaApplication.getInstance().addStat("btn_collection",
                                    "home", "",
                                    "games." + item.title);
                            mStatisticsMap.put("secondary", "games." + item.title + ".more");
                            // An empty or null columnid records the click but does not navigate.
                            if (!TextUtils.isEmpty(item.columnid)) {
                                Util.openFeaturedDetail(getContext(), item.columnid, mStatisticsMap);
                            }
                        }
                    });
                }

                initAPPList();// 初始化专题项目
            }
        });

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onStopPreload(int scrollY) {

    }

    @Override
    public void onShow() {

        // Each call replaces the adapter with a new one built from the same item.
        initAPPList();
    }

    /**
     * 从imageView中获取到Drawable并回收
     */
    private void relaseAppHorizontalLayout(LinearLayout paramListdata) {

        for (int i = 0; i < paramListdata.getChildCount(); i++) {
            // Every child must be a CategoryBestGameItemView, or the cast throws
            // ClassCastException.
            CategoryBestGameItemView layout = (CategoryBestGameItemView) paramListdata.getChildAt(i);
            Util.releaseImageDrawable(layout.getImage());
        }

    }

    @TargetApi(11)
    private void initAPPList() {

        HListView hListView = (HListView) findViewById(R.id.hlist);
        // The adapter receives the whole PortalDataItem, not just the mDatas list.
        HorizontalAppAdapter adapter = new HorizontalAppAdapter(item, getContext());
        hListView.setAdapter(adapter);

        // RTL布局时选中最后一项
        if (Util.isRTL()) {
            if (hListView.getAdapter() != null) {
                // In RTL the list starts at its last index. Example: 8 apps select position 7.
                hListView.setSelection(adapter.getCount() - 1);
            }
        }

    }
}
