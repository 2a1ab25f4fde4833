/*
 * Shows a home-page panel of up to six game categories or features, each with an icon, a name and
 * a click target. bindData only stores the item, and onPreload later fills the header, icons,
 * names and click handlers from it. Each icon load reports to the shared callback, which bumps the
 * instance counter `count`. Once enough loads have reported, the callback swaps the loading view
 * for the grid. onShow reloads the same icons through VolleyImageLoaderUtil, which leaves the
 * counter alone.
 */
package com.brivovia.gamecenter.widget.pannel;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.imageload.RecyclingImageView;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.model.BaseParcelableObject;
import com.brivovia.gamecenter.model.parcel.index.PortalDataCategoryTypeItem;
import com.brivovia.gamecenter.model.parcel.index.PortalDataItem;
import com.brivovia.gamecenter.util.ICall;
import com.brivovia.gamecenter.util.RecommSysHelper;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.PanelHeaderView;
import com.brivovia.gamecenter.widget.common.ViewPanel;

import java.util.List;

/**
 * 游戏分类view
 * 
 */
public class GameCategoryPanel extends ViewPanel {

    /**
     * Set by bindData. While it is null, onPreload and onShow do nothing.
     */
    private PortalDataItem mPortalDataItem;
    /**
     * Compared with `==` in the callback, so only the exact step that reaches this value reveals
     * the grid.
     */
    private int MAXCOUNT = 6;// 最大次数
    /**
     * Starts at 1, so six icons reach MAXCOUNT after five callbacks: 1→2→3→4→5→6.
     */
    private volatile int count = 1;// 图片加载回调的计数，初始为1

    /**
     * One shared instance goes to every displayImageWithCallback call, so every icon load advances
     * the same counter.
     */
    volatile ICall callback = new ICall() {

        @Override
        public void onCall(Object... params) {

            synchronized (params) {

                // 计数达到最大次数后显示分类表格，隐藏加载中视图
                increate();
                // Example: after the fifth callback, count goes from 5 to 6 and the grid appears;
                // a sixth callback makes 7 and changes nothing.
                if (count == MAXCOUNT) {
                    findViewById(R.id.category_panel_grid).setVisibility(View.VISIBLE);
                    findViewById(R.id.category_panel_loading).setVisibility(View.GONE);
                }

            }
        }
    };

    public GameCategoryPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameCategoryPanel(Context context) {
        this(context, null);
    }

    private void init() {

        // The inflated layout supplies the header, the grid, the loading view and the six icon,
        // name and item ids used below.
        mInflater.inflate(R.layout.panel_game_category_view, this);
        // Puts the counter back at its starting value of 1 on each construction.
        count = 1;

    }

    public void bindData(PortalDataItem portalDataItem) {

        // Stores the reference only; no views change until onPreload runs.
        mPortalDataItem = portalDataItem;

    }

    @Override
    public void onPreload(int scrollY) {

        if (mPortalDataItem != null) {

            addLoadingState("category");
            PanelHeaderView panelHeaderView = (PanelHeaderView) findViewById(R.id.head_layout);
            if (panelHeaderView != null) {

                // 填充数据
                if (!TextUtils.isEmpty(mPortalDataItem.title)) {

                    panelHeaderView.setTitle(mPortalDataItem.title);

                } else {

                    // TextUtils.isEmpty is true for both null and "", so either case falls back to
                    // the hot_category string.
                    panelHeaderView.setTitle(getContext().getResources().getString(R.string.hot_category));

                }
                panelHeaderView.setDescription(mPortalDataItem.brief);
                // 点击更多之后跳往游戏分类页
                panelHeaderView.setOnMoreClickListener(new PanelHeaderView.OnMoreClickListener() {

                    @Override
                    public void onMoreClick(View v) {

                        Bundle bundle = new Bundle();
                        bundle.putString("pagetype", "category");
                        // "More" does not open a page itself; it broadcasts MAIN_PAGE_SWITCH with
                        // pagetype "category" for a listener to act on.
                        BrivoViaApplication.getInstance().getMessagePump()
                                .broadcastMessage(Message.Type.MAIN_PAGE_SWITCH, bundle);
                    }
                });

            }

            List<BaseParcelableObject> datas = mPortalDataItem.datas;
            // A null or empty list skips all slot binding and sets load state 5; otherwise the
            // state is 2.
            if (datas != null && datas.size() > 0) {

                setDataLoadState(PRELOAD_STATE_LOAD_SUCCESS, true);

                // The three arrays run in parallel: index i picks slot i's icon, name and
                // clickable area.
                final int[] imageIds = new int[] { R.id.category_icon1, R.id.category_icon2, R.id.category_icon3,
                        R.id.category_icon4, R.id.category_icon5, R.id.category_icon6 };
                final int[] textIds = new int[] { R.id.category_name1, R.id.category_name2, R.id.category_name3,
                        R.id.category_name4, R.id.category_name5, R.id.category_name6 };
                final int[] layoutIds = new int[] { R.id.category_item1, R.id.category_item2, R.id.category_item3,
                        R.id.category_item4, R.id.category_item5, R.id.category_item6 };
                // 最多显示6个数据
                int size = datas.size() > imageIds.length ? imageIds.length : datas.size();
                MAXCOUNT = Math.min(size, 5) + 1;
                for (int i = 0; i < size; i++) {

                    // Every entry must be a PortalDataCategoryTypeItem, or the cast throws
                    // ClassCastException.
                    final PortalDataCategoryTypeItem item = (PortalDataCategoryTypeItem) datas.get(i);

                    RecyclingImageView recyclingImageView = (RecyclingImageView) findViewById(imageIds[i]);
                    recyclingImageView.shouldRecyleImage(false);

                    // Each icon is requested at 100×100 with the default app icon as placeholder,
                    // and the shared callback is attached.
                    BrivoViaApplication.getInstance().getHomeIndexDataHelper()
                            .displayImageWithCallback(recyclingImageView, item.iconUrl, 100, 100,
                                    R.drawable.app_icon_default, callback);

                    ((TextView) findViewById(textIds[i])).setText(item.title);

                    (findViewById(layoutIds[i])).setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            // Writes into the panel's shared mStatisticsMap, which is then passed
                            // to the detail opener and to addStat.
                            mStatisticsMap.put("secondary", "category." + item.title);
                            RecommSysHelper.putCategoryScore(item.title, "score_home_category_click");
                            // 专辑 category,专题 feature
                            if (item.type.equals("category")) {
                                Util.openCategoryDetail(getContext(), item.catekey, mStatisticsMap);
                            } else {
                                Util.openFeaturedDetail(getContext(), item.catekey, mStatisticsMap);
                            }

                            BrivoViaApplication.getInstance().addStat("btn_collection", mStatisticsMap);
                        }
                    });
                }
            } else {
                // 没有数据
                setDataLoadState(PRELOAD_STATE_LOAD_FAILED, true);
            }

        }

    }

    @Override
    public void onInit() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStopPreload(int scrollY) {
    }

    /**
     * 加1
     */
    synchronized private void increate() {
        // The increment runs under the instance lock, so callbacks from different threads do not
        // lose counts.
        count++;
    }

    @Override
    public void onShow() {

        if (mPortalDataItem != null) {

            final int[] imageIds = new int[] { R.id.category_icon1, R.id.category_icon2, R.id.category_icon3,
                    R.id.category_icon4, R.id.category_icon5, R.id.category_icon6 };

            List<BaseParcelableObject> datas = mPortalDataItem.datas;
            if (datas != null && datas.size() > 0) {
                // Uses the same six-slot cap as onPreload, so it touches only icons that onPreload
                // bound.
                int size = datas.size() > imageIds.length ? imageIds.length : datas.size();
                for (int i = 0; i < size; i++) {

                    final PortalDataCategoryTypeItem item = (PortalDataCategoryTypeItem) datas.get(i);

                    RecyclingImageView recyclingImageView = (RecyclingImageView) findViewById(imageIds[i]);

                    // Loading without the callback here leaves count unchanged.
                    VolleyImageLoaderUtil.getInstance().load(recyclingImageView, item.iconUrl);
                }
            }
        }
    }

}
