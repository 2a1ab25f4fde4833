/*
 * Panel that shows recommended apps in three fixed slots. bindData stores the data. onPreload
 * fills each slot's title, icon, rating and download button on the UI thread, and onShow reloads
 * only the icons. Slot i is filled from apps.get(i) through parallel arrays of view ids. Clicking
 * an icon opens that app's detail page with a "daily3" flag and records a "btn_click" stat.
 */
package com.brivovia.gamecenter.widget.pannel;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.model.parcel.index.Daily3AppInfo;
import com.brivovia.gamecenter.model.parcel.index.Daily3Data;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.DownloadButton2;
import com.brivovia.gamecenter.widget.PanelHeaderView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovia.gamecenter.widget.SmallRatingBar;
import com.brivovia.gamecenter.widget.common.ViewPanel;

public class Daily3Panel extends ViewPanel {

    private PanelHeaderView mHeaderView;

    private Daily3Data mDaily3Data;


    /**
     * Delegates so setupViews runs exactly once per instance.
     */
    public Daily3Panel(Context context) {
        this(context, null);
    }

    public Daily3Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupViews();
    }

    private void setupViews() {
        mInflater.inflate(R.layout.panel_daily3_view, this);

        mHeaderView = (PanelHeaderView) findViewById(R.id.head_layout);
    }

    public void bindData(Daily3Data daily3Data) {
        this.mDaily3Data = daily3Data;
        // Every stat from this panel carries secondary=daily3.
        mStatisticsMap.put("secondary", "daily3");
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onInit() {

    }

    @Override
    public void onPreload(int scrollY) {
        // Null data or a null app list reports LOAD_FAILED and hides the panel. An empty list
        // still counts as success but fills no slot.
        if (mDaily3Data == null || mDaily3Data.apps == null) {
            setDataLoadState(PRELOAD_STATE_LOAD_FAILED, true);
            return;
        }
        addLoadingState("daily3");

        setDataLoadState(PRELOAD_STATE_LOAD_SUCCESS, true);
        // The fill is posted to the UI thread, so the null check is repeated inside in case the
        // data changed before it runs.
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Parallel id tables: index i picks the i-th slot's view of each kind.
                final int[] title = new int[]{R.id.daily_title1, R.id.daily_title2, R.id.daily_title3};
                final int[] icon = new int[]{R.id.daily_icon1, R.id.daily_icon2, R.id.daily_icon3};
                int[] ratingbar = new int[]{R.id.daily_ratingbar1, R.id.daily_ratingbar2, R.id.daily_ratingbar3};
                int[] download = new int[]{R.id.daily_download1, R.id.daily_download2, R.id.daily_download3};
                if (mDaily3Data == null || mDaily3Data.apps == null) return;
                int len = mDaily3Data.apps.size();

                for (int i = 0; i < len; i++) {
                    final Daily3AppInfo app = mDaily3Data.apps.get(i);

                    final int appId = app.getGameId();
                    TextView text = (TextView) findViewById(title[i]);
                    text.setText(app.getmAppName());

                    final RoundedImageView iv = (RoundedImageView) findViewById(icon[i]);

                    String url = app.getmIconUrl();
                    BrivoViaApplication.getInstance().getHomeIndexDataHelper().displayImage(iv, url, 200, 200, R.drawable.app_icon_default);

                    iv.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // Rewrites "value" at click time with this slot's id, because after
                            // binding the shared map holds whichever id was written last.
                            mStatisticsMap.put("value", String.valueOf(appId));
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("daily3", true);
                            Util.openAppDetails(getContext(), appId, mStatisticsMap, "", bundle);
                            BrivoViaApplication.getInstance().addStat("btn_click", mStatisticsMap);
                        }
                    });

                    DownloadButton2 btn = (DownloadButton2) findViewById(download[i]);
                    String pos = String.valueOf(appId);
                    // The same map instance is handed to every slot's button, with "value"
                    // rewritten to this slot's app id just before.
                    mStatisticsMap.put("value", pos);
                    btn.setStatisticsMap(mStatisticsMap);
                    btn.setApp(app);

                    SmallRatingBar rateBar = (SmallRatingBar) findViewById(ratingbar[i]);
                    rateBar.setRating(app.mRate);

                }
            }
        });

    }


    @Override

    public void onStopPreload(int scrollY) {

    }
    
    @Override
    public void onShow() {
        if(mDaily3Data == null || mDaily3Data.apps == null) {
            return;
        }
        int len = mDaily3Data.apps.size();
        int[] icon = new int[]{R.id.daily_icon1, R.id.daily_icon2, R.id.daily_icon3};
        // Only icons are requested again. Slots whose view is missing are skipped.
        for (int i = 0; i < len; i++) {
            RoundedImageView iv = (RoundedImageView) findViewById(icon[i]);
            if(iv == null) {
                continue;
            }
            Daily3AppInfo app = mDaily3Data.apps.get(i);
            String url = app.getmIconUrl();
            BrivoViaApplication.getInstance().getHomeIndexDataHelper().displayImage(iv, url, 200, 200, R.drawable.app_icon_default);
        }
    }

    public void showTopDivider(boolean show) {
        mHeaderView.showTopDivider(show);
    }

}
