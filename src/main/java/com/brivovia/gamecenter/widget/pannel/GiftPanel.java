/*
 * Shows up to four gift entries on the home page, each with a game icon, game name and gift name.
 * The constructor sizes each cell to half the screen width minus a margin and sets up the header's
 * "more" link. onPreload posts initView to the UI thread. initView finds each slot's views by
 * resource name, hides slots that have no data and binds the rest. Clicking a slot opens that
 * game's detail page on the gift tab.
 */
package com.brivovia.gamecenter.widget.pannel;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.fragment.FragmentFactory;
import com.brivovia.gamecenter.model.parcel.index.MainPageGift;
import com.brivovia.gamecenter.model.parcel.index.PortalDataItem;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.PanelHeaderView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovia.gamecenter.widget.common.ViewPanel;

public class GiftPanel extends ViewPanel {
    /**
     * The constructor always overwrites this starting value with the real screen width.
     */
    int screenWidth = 480;
    private Context mContext;
    LinearLayout.LayoutParams mLayoutParams;
    PortalDataItem data;
    PanelHeaderView header;

    public GiftPanel(Context context) {
        super(context);
        this.mContext = context;
        screenWidth = Util.getScreenWidth(context);
        // Example: a 1080 px screen with a 16 px margin gives cells 540 − 16 = 524 px wide.
        int width = (screenWidth / 2) - getResources().getDimensionPixelSize(R.dimen.home_panel_margin);
        mLayoutParams = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        setupViews();
    }

    private void setupViews() {
        mInflater.inflate(R.layout.homepage_gift_panel, this);
        header = (PanelHeaderView) findViewById(R.id.head_layout);
        header.setOnMoreClickListener(new PanelHeaderView.OnMoreClickListener() {

            @Override
            public void onMoreClick(View v) {
                // Opens the gift center sub page.
                PageSwitcher.switchToSubPage(mContext, FragmentFactory.FRAGMENT_TYPE_GIFT_CENTER_HOST);
            }
        });
    }

    @Override
    public void onInit() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onPreload(int scrollY) {
        setDataLoadState(PRELOAD_STATE_LOAD_SUCCESS, true);
        TaskExecutor.runTaskOnUiThread(new Runnable() {

            @Override
            public void run() {
                initView();
            }
        });

    }

    /**
     * 打开游戏详情的礼包页
     * 
     * @param gameId
     *            游戏id
     */
    private void openAppDetailWithGiftTab(int gameId) {
        // Puts "secondary"="gift" into the shared statistics map before it is passed along with
        // the gift-tab id.
        mStatisticsMap.put("secondary", "gift");
        Util.openAppDetails(mContext, gameId, mStatisticsMap, "", R.id.tabBtnGift);
    }

    private void initView() {

        // Always walks all four slots so that slots beyond the data can be hidden. Example: 2
        // gifts fill slots 0–1 and hide slots 2–3.
        for (int i = 0; i < 4; i++) {

            // Runs outside the try, so data and data.datas must already be bound when initView
            // runs.
            if (i >= data.datas.size()) {
                // Slot views are looked up by name at runtime, as "gift_panel_layout_" plus the
                // index.
                findViewById(getResources().getIdentifier("gift_panel_layout_" + i, "id", getContext().getPackageName()))
                        .setVisibility(View.GONE);
                continue;
            }
            // Any exception inside one slot is printed and the loop moves on, so the other slots
            // are still bound.
            try {
                final MainPageGift gift = (MainPageGift) data.datas.get(i);
                RoundedImageView icon = (RoundedImageView) findViewById(getResources().getIdentifier(
                        "gift_panel_icon_" + i, "id", getContext().getPackageName()));
                // Icons are requested at 200×200 with the default app icon as placeholder.
                BrivoViaApplication.getInstance().getHomeIndexDataHelper()
                        .displayImage(icon, gift.iconUrl, 200, 200, R.drawable.app_icon_default);
                TextView appName = (TextView) findViewById(getResources().getIdentifier("gift_panel_appName_" + i, "id",
                        getContext().getPackageName()));
                appName.setText(gift.gamename);
                TextView giftName = (TextView) findViewById(getResources().getIdentifier("gift_panel_giftName_" + i,
                        "id", getContext().getPackageName()));
                giftName.setText(gift.giftName);

                View v = findViewById(getResources().getIdentifier("gift_panel_layout_" + i, "id",
                        getContext().getPackageName()));
                v.setVisibility(View.VISIBLE);
                v.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // `gift` is final, so each listener keeps its own slot's game id.
                        openAppDetailWithGiftTab(gift.gameId);
                    }
                });
                // Every visible cell gets the same LayoutParams instance, so all share the width
                // from the constructor.
                v.setLayoutParams(mLayoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Override
    public void onStopPreload(int scrollY) {

    }

    @Override
    public void onShow() {
        
    }

    public void bindData(PortalDataItem item) {
        data = item ;
    }
}
