/*
 * Shows the game-center home page as a vertical stack of panels built from index JSON. It shows
 * that JSON first from disk, or from the bundled default when the device is offline, and then asks
 * Api for fresh JSON. The fetch is retried when the result is neither 200 nor 304. The Api
 * callback re-renders when the server's "ver" differs from the local one, or merges a changed
 * "ext" block on a 304 reply. Rendering always goes the same way: loadAllPanelView parses into
 * indexPageData, then posts INIT_VIEW to handler, and handler runs initAllViewPanel.
 * timeoutHandler fires 30 s after each request, or 5 s after a throttled pull. Its branch is
 * chosen by the shared flags mDataSource, isTimeout, needInit and the two version strings.
 */
package com.brivovia.gamecenter.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.brivovia.community.R;
import com.brivovia.gamecenter.MainActivity;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.model.parcel.index.BannerData;
import com.brivovia.gamecenter.model.parcel.index.Daily3Data;
import com.brivovia.gamecenter.model.parcel.index.IndexPageData;
import com.brivovia.gamecenter.model.parcel.index.PortalDataItem;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.network.NetworkUtil;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.common.PanelScrollViewEnhance;
import com.brivovia.gamecenter.widget.pannel.BannerPanel;
import com.brivovia.gamecenter.widget.pannel.Daily3Panel;
import com.brivovia.gamecenter.widget.pannel.GameCategoryPanel;
import com.brivovia.gamecenter.widget.pannel.GameGuidePanel;
import com.brivovia.gamecenter.widget.pannel.GiftPanel;
import com.brivovia.gamecenter.widget.pannel.HorizontalAppsPanel;
import com.brivovia.gamecenter.widget.pannel.HorizontalFeaturedsPanel2;
import com.brivovia.gamecenter.widget.pannel.NavigationPanel;
import com.brivovia.gamecenter.widget.pannel.RollingAppPanel;
import com.brivovia.gamecenter.widget.pannel.SingleGamePanel1;
import com.brivovia.gamecenter.widget.pannel.TopGamePanel;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment2 extends BaseFragment implements PanelScrollViewEnhance.PanelScrollViewListener {

    /**
     * Only set, to true, in onCreateView, so onResume restarts the scroll view only once
     * mPanelScrollView exists.
     */
    private boolean mPageVisible = false;

    private PanelScrollViewEnhance mPanelScrollView;

    /**
     * What-codes for timeoutHandler: VIRTUAL_PULL_DOWN only stops the refresh indicator and shows
     * a status toast, while NORMAL_PULL_DOWN also checks isTimeout and may fall back to bundled
     * data.
     */
    private static final int VIRTUAL_PULL_DOWN = 10086;

    private static final int NORMAL_PULL_DOWN = 10087;

    /**
     * 30000 ms, so 30 s, is the delay before the NORMAL_PULL_DOWN message reaches timeoutHandler
     * after a request.
     */
    private static final int TIME_OUT_SECOND = 30000;

    // 与上一次请求间隔限制
    private static final int THIRTY_SECOND = 30*60*1000;

    // 虚拟下拉没有网络的时候toast延迟弹出时间
    private static final int FIVE_SECOND = 5000;

    /**
     * What-codes for handler: the network receiver sends REFRESH_DATA, loadAllPanelView posts
     * INIT_VIEW, and onCreateView posts INIT_DATA.
     */
    private static final int REFRESH_DATA = 100;

    private static final int INIT_VIEW = 101;

    private static final int INIT_DATA = 102;

    /**
     * Parsed model behind the panels; it survives view destruction through the MainActivity "home"
     * cache, see onDestroyView and restoreData.
     */
    private IndexPageData indexPageData;

    /**
     * Time in ms of the last request started by refreshIndexPageDataRetry or onRefresh. onRefresh
     * compares it with THIRTY_SECOND, and onPause zeroes it so the next pull always passes that
     * check. It is static, so all instances share it.
     */
    private static long refresh_interval = 0;

    private LinearLayout mContainerPanel;
    private Context mContext;

    /**
     * Last JSON read from disk or from the bundled default.
     */
    private JSONObject diskJson;

    /**
     * Set once local data is shown or a pull starts, and cleared when INIT_VIEW is handled. It is
     * passed on as needInitial so INIT_VIEW is posted even when no data could be parsed.
     */
    private boolean needInit = false;

    /** 接口请求是否超时或异常 */
    private int isTimeout = 0;

    /**
     * Set by onRefresh; when true, initAllViewPanel calls refresh() on the scroll view after
     * rebuilding.
     */
    private boolean refresh;

    /**
     * True from when local data is rendered in loadIndexData until the first 200 reply; it only
     * gates the "00_pre2pro_*" stats.
     */
    private boolean isShowLocalIndexData;

    /**
     * Set only by the REFRESH_DATA case, after refreshIndexPageData has cleared it. A 200 reply
     * with an unchanged version then calls update() on the scroll view instead of re-parsing.
     */
    private boolean isRefreshByNetworkAvailable;

    private static final int FROM_NETWORK = 110;

    /**
     * Either FROM_NETWORK or FROM_LOCAL_RESOURCE; REFRESH_DATA refetches only while the page shows
     * local data.
     */
    private int mDataSource = FROM_NETWORK;

    /** 本次加载的数据来源于本地资源 */
    private static final int FROM_LOCAL_RESOURCE = 120;

    /** 本地数据的ver */
    private String diskJsonVer = "";

    /** 如果本地数据不为空则取本地数据的ver，如果本地数据为空则取服务器的ver **/
    private String currentVer = "";

    /**
     * Until the first 200 reply, replies that are neither 200 nor 304 trigger a retry in the
     * callback.
     */
    private boolean isFirstLoadNetworkData = true;

    /**
     * Caps the callback's retries at 2 in total. retryCount is never reset in this class, so the
     * cap covers the fragment's lifetime.
     */
    private int maxRetryCount = 2;

    private int retryCount;

    /**
     * Created once in onCreate, with the callback registered on it; onDestroy unregisters the
     * callback only when the activity is finishing.
     */
    protected Api mApi;

    /**
     * Null until the first parse or a restore from the MainActivity cache.
     */
    public IndexPageData getIndexPageData() {
        return indexPageData;
    }

    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity serves as the context for Api, panels and toasts.
        mContext = getActivity();

        // The guard keeps it to one Api instance and one callback registration per fragment
        // instance.
        if(null == mApi){
        	mApi = new Api(mContext, BrivoViaApplication.getInstance().getCustomUA());
        	mApi.registerOnMainPageDataCallback(callback);
        }

        // Defaults to 1 when the preference is absent; it is only reported in stats here.
        isNewUser = Prefs.getSharedPreferences().getInt("pref_key_home_newuser", 1);
        // Registered on the activity here and unregistered in onDestroy, so the two calls stay
        // paired across the fragment's life.
        registerReceiver();
    }

    private void showNetworkErrorToast() {
        // Posted to the UI thread so it can be called from worker threads.
        TaskExecutor.runTaskOnUiThread(new Runnable() {

            @Override
            public void run() {
                Util.showToast(mContext, R.string.connect_failure);
            }
        });
    }

    /**
     * Picks the toast by the application's current network state: connect_failure when
     * unavailable, otherwise update_latest.
     */
    private void showNormalToast() {
        if (mContext != null) {
            NetworkState networkState = BrivoViaApplication.getInstance().getNetworkState();
            if (networkState == NetworkState.UNAVAILABLE) {
                Util.showToast(mContext, R.string.connect_failure);
            } else {
                Util.showToast(mContext, R.string.update_latest);
            }
        }
    }

    @SuppressLint("NewApi")
	@Override
    public void onResume() {
        super.onResume();
        if (mPageVisible) {
            mPanelScrollView.start(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mPageVisible = true;

    	mLayoutInflater = inflater;
    	mContainer = container;

        LogUtils.d("onCreateView!!!!!!!!!!!!!");

        // Runs before the root-view check so that a view recreated after onDestroyView can reuse
        // the cached indexPageData.
        restoreData();

        // The root view is inflated once and kept. The first time, the loading view is shown, the
        // scroll view is hidden until initAllViewPanel, and loading starts. Later calls reuse the
        // view and only restart the scroll view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.main_scroll_view, container, false);
            setLoadingViewVisible(View.VISIBLE);
            initNoNetworkView(mRootView);

            mPanelScrollView = (PanelScrollViewEnhance) mRootView.findViewById(R.id.main_scroll_view);
            mPanelScrollView.setVisibility(View.GONE);
            mPanelScrollView.setPanelScrollViewListener(this);

            mContainerPanel = (LinearLayout) mRootView.findViewById(R.id.main_container);

            // INIT_DATA reaches handler 200 ms later, after this method has returned the view, and
            // calls loadIndexData.
            handler.sendEmptyMessageDelayed(INIT_DATA, 200);

        } else {
            mPanelScrollView.start(false);
        }

        return mRootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stashes the data in MainActivity so restoreData can pick it up when the view is created
        // again.
        if (indexPageData != null) {
            LogUtils.d("data: save to MainActivity cache");
            MainActivity.getMainActivity().putDataCache("home", indexPageData);
        }
    }

    private void loadIndexData() {
        LogUtils.d("loadIndexData!!!!!!!!!!!!!");

        // Runs on a TaskExecutor worker because it reads files.
        TaskExecutor.executeTask(new Runnable() {

            @Override
            public void run() {
                BrivoViaApplication app = BrivoViaApplication.getInstance();
                diskJson = app.getHomeIndexDataHelper().readDiskJson();
                app.getHomeIndexDataHelper().startTimerTask();
                NetworkState networkState = app.getNetworkState();
                String state = networkState.getName();
                int noNetDelay = 0;
                // The bundled default is read here only when there is no disk copy and the device
                // is offline. A read failure is printed and leaves diskJson null, so nothing is
                // shown before the network request.
                if (diskJson == null && networkState == NetworkState.UNAVAILABLE) {
                    try {
                        diskJson = app.getHomeIndexDataHelper().readDefaultJson();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    app.addStat("btn_loaded_pre", state, Build.VERSION.RELEASE, Build.MODEL);
                }

                // Only a JSON with status 200 is shown. Example: a disk JSON with ver "7" sets
                // diskJsonVer and currentVer to "7". The next request then passes "7", and a 200
                // reply re-renders only when its ver is not "7".
                if (diskJson != null && 200 == diskJson.optInt("status")) {
                    BrivoViaApplication.getInstance().putDataCache("home_json", diskJson);
                    // 主页轮播图切图缓存下载的数目
                    int count = app.getHomeIndexDataHelper().getDiskBitmapCount();
                    app.addStat("00_home_pre_count", state, "", String.valueOf(count));
                    int status = Prefs.getSharedPreferences().getInt("pref_key_home_index_data", 0);
                    app.addStat("00_show_pre_done", state, String.valueOf(isNewUser), String.valueOf(status));

                    mDataSource = FROM_LOCAL_RESOURCE;
                    diskJsonVer = diskJson.optString("ver");
                    currentVer = diskJsonVer;
                    // Called directly on this worker thread; rendering still happens later through
                    // INIT_VIEW on handler.
                    loadAllPanelView(diskJson, false, 1);
                    needInit = true;
                    noNetDelay = 500;
                    // XXX 开始请求主页数据时已经显示预制数据
                    isShowLocalIndexData = true;
                }
                // The network request is always issued, with a 0 ms delay when nothing local was
                // shown and 500 ms after local data was rendered.
                refreshIndexPageDataRetry(noNetDelay);
            }
        });
    }

    /**
     * Moves parsing off the thread that delivered the result, such as the Api callback or the
     * AsyncTask's onPostExecute.
     */
    private void loadAllPanelViewAnysc(final JSONObject jsonObject, final boolean needInitial, final int fromNetwork) {
        TaskExecutor.executeTask(new Runnable() {

            @Override
            public void run() {
                loadAllPanelView(jsonObject, needInitial, fromNetwork);
            }
        });
    }


    private void loadAllPanelView(JSONObject jsonObject, boolean needInitial, int fromNetwork) {
        // Does nothing while the fragment has no activity.
        if (getActivity() != null) {
            try {
                LogUtils.d("loadAllPanelView!!!!!!!!!!!!!");
                // With no data yet, a 200 JSON is parsed. Anything else falls back to the bundled
                // default. If that read returns null or throws, the catch below shows the
                // no-network view instead.
                if (indexPageData == null) {
                    if (jsonObject != null && 200 == jsonObject.optInt("status")) {
                        isTimeout = 1;
                        indexPageData = IndexPageData.parse(jsonObject);
                    } else {
                        // 如果主页数据为空且本地缓冲也为空则选择读取安装包资源
                        diskJson = BrivoViaApplication.getInstance().getHomeIndexDataHelper().readDefaultJson();
                        diskJsonVer = diskJson.optString("ver");
                        currentVer = diskJsonVer;
                        indexPageData = IndexPageData.parse(diskJson);
                        BrivoViaApplication.getInstance().addStat("btn_loaded_pre",
                                BrivoViaApplication.getInstance().getNetworkState().getName(), Build.VERSION.RELEASE,
                                Build.MODEL);
                        mDataSource = FROM_LOCAL_RESOURCE;
                    }
                } else {
                    // With data already present, a non-200 JSON keeps the old indexPageData and
                    // only marks the source as local.
                    if (jsonObject != null && 200 == jsonObject.optInt("status")) {
                        isTimeout = 1;
                        indexPageData = IndexPageData.parse(jsonObject);
                    } else {
                        mDataSource = FROM_LOCAL_RESOURCE;
                    }
                }

                // The 100 ms delayed INIT_VIEW sends the rebuild through handler, whose
                // handleMessage calls initAllViewPanel.
                if (indexPageData != null || needInitial) {
                    handler.sendEmptyMessageDelayed(INIT_VIEW, 100);
                }
            } catch (Exception e) {
                // Any read or parse failure swaps the loading view for the no-network view and a
                // toast, on the UI thread.
                e.printStackTrace();
                TaskExecutor.runTaskOnUiThread(new Runnable() {
                    public void run() {
                        setLoadingViewVisible(View.GONE);
                        setNoNetworkVisible(View.VISIBLE);
                        showNetworkErrorToast();
                    }
                });
            }
        }
    }

    private void refreshIndexPageData() {
        isRefreshByNetworkAvailable = false;
        Message message = new Message();
        message.what = NORMAL_PULL_DOWN;
        // Replaces any pending NORMAL_PULL_DOWN. The callback never removes this message, so it
        // fires 30 s after the request whether or not a reply arrived. isTimeout then decides what
        // it does.
        timeoutHandler.removeMessages(NORMAL_PULL_DOWN);
        timeoutHandler.sendMessageDelayed(message, TIME_OUT_SECOND);
        // The reply arrives in callback, with currentVer passed along as the local version.
        mApi.getMainPageJson(mContext, 1, 10, currentVer, 1);
    }

    private void refreshIndexPageDataRetry(int delay) {
        LogUtils.d("refreshIndexPageDataRetry!!!!!!!!!!!");
        // Runs after delay ms on TaskExecutor. refresh_interval is stamped after the request, so
        // onRefresh's 30-minute window counts from here.
        TaskExecutor.scheduleTask(delay, new Runnable() {

            @Override
            public void run() {
                BrivoViaApplication app = BrivoViaApplication.getInstance();
                // Reports a stat only while local data is on screen.
                if (isShowLocalIndexData) {
                    int status = Prefs.getSharedPreferences().getInt("pref_key_home_index_data", 0);
                    app.addStat("00_pre2pro_request", app.getNetworkState().getName(),
                            String.valueOf(isNewUser), String.valueOf(status));
                }
                refreshIndexPageData();
                refresh_interval = System.currentTimeMillis();
            }
        });

    }

    private int isNewUser;

    private void initAllViewPanel() {

        LogUtils.d("initAllViewPanel!!!!!!!!!!!!!");
        // Copied into a final local so a later reassignment of the field cannot change the data
        // halfway through the build.
        final IndexPageData indexPageData = this.indexPageData;
        // Panels are built only when the fragment is attached and the data has status 200. The
        // code after this block still runs in every case, revealing the scroll view and hiding the
        // loading views.
        if (isAdded() && mContext != null && indexPageData != null && indexPageData.status == 200) {

            // The first BannerPanel or Daily3Panel added hides its top divider. Other panel types
            // also clear isFirst without hiding anything, so for portals [game "h", banner] the
            // banner keeps its divider.
            boolean isFirst = true;

            mPanelScrollView.removeAllPanel();

            setLoadingViewVisible(View.VISIBLE);

            // Top-level banner and daily3 data come before the portal list, so they always appear
            // above the portal panels.
            if (indexPageData.bannerData != null) {
                BannerData data = indexPageData.bannerData;
                BannerPanel bannerPanel = new BannerPanel(mContext);
                bannerPanel.bindData(data.banners);
                if(isFirst){
                    bannerPanel.showTopDivider(false);
                    isFirst = false;
                }
                addPanel(bannerPanel);
            }


            if (indexPageData.daily3Data != null) {
                Daily3Data data = indexPageData.daily3Data;
                Daily3Panel sportlightPanel = new Daily3Panel(mContext);
                sportlightPanel.bindData(data);
                if(isFirst){
                    sportlightPanel.showTopDivider(false);
                    isFirst = false;
                }
                addPanel(sportlightPanel);
            }


            if (mContext != null) {
                // Called on every successful rebuild.
                mApi.updateNewUserFlag(mContext);
            }


            if (isAdded() && mContext != null && indexPageData.portalData != null && indexPageData.portalData.portals != null) {
                // Portals become panels in list order. Null items, unknown types, and types whose
                // data is missing are skipped without a panel.
                for (int i = 0; i < indexPageData.portalData.portals.size(); i++) {
                    PortalDataItem item = indexPageData.portalData.portals.get(i);
                    if (item != null) {
                        if (item.type.equalsIgnoreCase(PortalDataItem.BANNER_TYPE) && item.bannerData != null) {
                            BannerData data = item.bannerData;
                            BannerPanel bannerPanel = new BannerPanel(mContext);
                            bannerPanel.bindData(data.banners);
                            if(isFirst){
                                isFirst = false;
                                bannerPanel.showTopDivider(false);
                            }
                            addPanel(bannerPanel);
                        } else if (item.type.equalsIgnoreCase(PortalDataItem.DAILY3_TYPE) && item.daily3Data != null) {
                            Daily3Data data = item.daily3Data;
                            Daily3Panel sportlightPanel = new Daily3Panel(mContext);
                            sportlightPanel.bindData(data);
                            if(isFirst){
                                isFirst = false;
                                sportlightPanel.showTopDivider(false);
                            }
                            addPanel(sportlightPanel);
                        } else if (item.type.equalsIgnoreCase(PortalDataItem.GAME_TYPE) && item.datas != null) {
                            // A liststyle of "h", in any letter case, gives a horizontal row; any
                            // other value gives a TopGamePanel that is handed the scroll view as
                            // its parent.
                            if(item.liststyle.equalsIgnoreCase("h")){
                                HorizontalAppsPanel horizontalAppsPanel = new HorizontalAppsPanel(mContext);
                                horizontalAppsPanel.bindData(item);
                                if(isFirst){
                                    isFirst = false;
                                }
                                addPanel(horizontalAppsPanel);
                            }else {
                                TopGamePanel panel = new TopGamePanel(mContext);
                                panel.setScrollViewParent(mPanelScrollView);
                                panel.bindData(item);
                                if(isFirst){
                                    isFirst = false;
                                }
                                addPanel(panel);
                            }
                        } else if (item.type.equalsIgnoreCase(PortalDataItem.FEATURE_TYPE) && item.datas != null) {
                            HorizontalFeaturedsPanel2 panel = new HorizontalFeaturedsPanel2(mContext);
                            panel.bindData(item);
                            if(isFirst){
                                isFirst = false;
                            }
                            addPanel(panel);
                        }else if (item.type.equalsIgnoreCase(PortalDataItem.SINGLEGAME_TYPE) && item.datas != null) {
                            SingleGamePanel1 panel = new SingleGamePanel1(mContext);
                            panel.bindData(item);
                            if(isFirst){
                                isFirst = false;
                            }
                            addPanel(panel);
                        }else if (item.type.equalsIgnoreCase(PortalDataItem.CATEGORY_TYPE) && item.datas != null) {
                    		GameCategoryPanel categoryPanel = new GameCategoryPanel(mContext);
                    		categoryPanel.bindData(item);
                    		if(isFirst){
                                isFirst = false;
                            }
                    		addPanel(categoryPanel);
                        }else if (item.type.equalsIgnoreCase(PortalDataItem.ROLLING_TYPE) && item.datas != null) {
                    		RollingAppPanel rollingPanel = new RollingAppPanel(mContext);
                    		rollingPanel.bindData(item);
                    		if(isFirst){
                                isFirst = false;
                            }
                    		addPanel(rollingPanel);
                        }else if (item.type.equalsIgnoreCase(PortalDataItem.GIFT_TYPE)
                                && indexPageData.extData != null && indexPageData.extData.giftItem != null) {
                    		GiftPanel giftPanel = new GiftPanel(mContext);
                    		// Gift and guide panels take their rows from indexPageData.extData,
                    		// not from the portal. item.datas is replaced with a fresh list each
                    		// time, so a rebuild refills it instead of appending to it.
                    		item.datas = new ArrayList<>();
                    		item.datas.addAll(indexPageData.extData.giftItem.gifts);
                    		giftPanel.bindData(item);
                    		if(isFirst){
                                isFirst = false;
                            }
                    		addPanel(giftPanel);
                        }else if (item.type.equalsIgnoreCase(PortalDataItem.GUIDE_TYPE)
                                && indexPageData.extData != null && indexPageData.extData.guildItem != null) {
                    		GameGuidePanel guidePanel = new GameGuidePanel(mContext);
                    		item.datas = new ArrayList<>();
                    		item.datas.addAll(indexPageData.extData.guildItem.guides);
                    		guidePanel.bindData(item);
                    		if(isFirst){
                                isFirst = false;
                            }
                    		addPanel(guidePanel);
                        }else if (item.type.equalsIgnoreCase(PortalDataItem.NAVIGATION_TYPE) && item.datas != null) {
                    		NavigationPanel navPanel = new NavigationPanel(mContext);
                    		navPanel.bindData(item);
                    		if(isFirst){
                                isFirst = false;
                            }
                    		addPanel(navPanel);
                        }
                    }
                }
            }
        }

        // Runs even when nothing was built, so invalid data ends with an empty, visible scroll
        // view rather than the loading view.
        mPanelScrollView.setVisibility(View.VISIBLE);

        if (refresh) {
            mPanelScrollView.refresh();
        }

        setLoadingViewVisible(View.GONE);
        setNoNetworkVisible(View.GONE);

        // The scroll view starts 500 ms later, on the UI thread, after the panels have been added.
        TaskExecutor.scheduleTaskOnUiThread(500, new Runnable() {
			@Override
			public void run() {
				mPanelScrollView.start(true);
			}
		});
        LogUtils.d("initAllViewPanel Over!!!!!!!!!!!!!");
    }

    /**
     * Panels fill the width, wrap their height and are appended, so their order on screen is the
     * order of the calls.
     */
    private void addPanel(View view) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);

        mContainerPanel.addView(view);
    }

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @SuppressLint("NewApi")
		@Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_DATA:
                    // Refetches only while local data is shown. The flag is set after the call
                    // because refreshIndexPageData clears it.
                    if (FROM_LOCAL_RESOURCE == mDataSource) {
                        // 刷新
                        refreshIndexPageData();
                        isRefreshByNetworkAvailable = true;
                    }
                    break;
                case INIT_VIEW:
                    // Cleared before the rebuild; stopRefresh ends any pull-to-refresh indicator
                    // that was still showing.
                    needInit = false;
                    if (mPanelScrollView != null) {
                    	mPanelScrollView.stopRefresh();
                    }
                    initAllViewPanel();
                    break;
                case INIT_DATA:
                    loadIndexData();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void refreshData() {
        if (isAdded() && mContext != null) {
            setNoNetworkVisible(View.GONE);
            setLoadingViewVisible(View.VISIBLE);
            isTimeout = 2;
            refreshIndexPageData();
        }
    }

    @SuppressLint("HandlerLeak")
    Handler timeoutHandler = new Handler() {
        @SuppressLint("NewApi")
		@Override
        public void handleMessage(Message msg) {
            // Each message, whatever its code, first ends the pull-to-refresh indicator.
            if (mPanelScrollView != null) {
                mPanelScrollView.stopRefresh();
            }

            switch (msg.what) {
                case VIRTUAL_PULL_DOWN:
                    showNormalToast();
                    break;
                case NORMAL_PULL_DOWN:
                    NetworkState networkState = BrivoViaApplication.getInstance().getNetworkState();
                    if (networkState == NetworkState.UNAVAILABLE) {
                        Util.showToast(mContext, R.string.connect_failure);
                    }

                    // isTimeout is 0 only if no 200 JSON has been parsed and no manual or pull
                    // refresh has run; then the bundled default is loaded. Values 2 and 3 give a
                    // status toast, and 1 stays silent.
                    if (isTimeout == 0) {
                        // Above API 10, the task runs on the thread pool executor; older releases
                        // use execute().
                        if (Build.VERSION.SDK_INT > 10) {
                            new GetDefaultDataAsync().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            new GetDefaultDataAsync().execute();
                        }
                    } else if (isTimeout != 1) {
                        showNormalToast();
                    }
                    break;
            }
        };
    };

    /**
     * Every reply first ends the refresh indicator. The reply's status then picks the path: 200
     * re-renders on a version change, 304 merges "ext", other statuses retry, and null falls back.
     */
    private Api.OnGetMainPageDataCallback callback = new Api.OnGetMainPageDataCallback() {

        @Override
        public void OnGetMainPageDataList(int error, JSONObject jsonObject, int page, int total) {
            if (mPanelScrollView != null) {
                mPanelScrollView.stopRefresh();
            }

            if (jsonObject != null) {
                int status = jsonObject.optInt("status");
                if (200 == status) {
                	mDataSource = FROM_NETWORK;
                    // XXX 第一次请求成功后会修改为false
                    isFirstLoadNetworkData = false;

                    if (isShowLocalIndexData) {
                        isShowLocalIndexData = false;
                        BrivoViaApplication app = BrivoViaApplication.getInstance();
                        int statusCode = Prefs.getSharedPreferences().getInt("pref_key_home_index_data", 0);
                        app.addStat("00_pre2pro_success", app.getNetworkState().getName(),
                                String.valueOf(isNewUser), String.valueOf(statusCode));
                    }
                    String tempVer = jsonObject.optString("ver");
                    if (!TextUtils.isEmpty(tempVer)) {
                    	// An empty ver keeps the previous currentVer.
                    	currentVer = tempVer;
                    }

                    LogUtils.w("ver-----" + currentVer);
                    LogUtils.w("disk-----" + diskJsonVer);

                    // 本地预制、KV、服务器端的version不同，执行此代码块
                    if (!diskJsonVer.equals(currentVer)) {
                        loadAllPanelViewAnysc(jsonObject, needInit, 1);
                        LogUtils.e("load volly json");
                    } else if (isRefreshByNetworkAvailable) {
                        mPanelScrollView.update();
                        LogUtils.d("PanelScrollView   update");
                    }
                    // The raw reply is cached under "home_json" so a later 304 can merge a new
                    // "ext" into it.
                    BrivoViaApplication.getInstance().putDataCache("home_json", jsonObject);
                } else if (304 == status) {
                    if (jsonObject.has("ext")) {
                        JSONObject extJsonObject = jsonObject.optJSONObject("ext");
                        if (extJsonObject != null) {
                            String ver = extJsonObject.optString("ver");
                            int statusExt = extJsonObject.optInt("status");
                            String cacheVer = "";

                            JSONObject cacheJson = (JSONObject) BrivoViaApplication.getInstance().getDataCache(
                                    "home_json");
                            if (cacheJson != null) {
                                if (cacheJson.has("ext")) {
                                    // Left as "" when the cached JSON has no "ext", so any
                                    // non-empty new ver counts as a change.
                                    cacheVer = cacheJson.optJSONObject("ext").optString("ver");
                                }

                                if (statusExt == 200 && !cacheVer.equals(ver)) {
                                    try {
                                        // Mutates the cached JSON in place, then re-renders from
                                        // it and stores it again.
                                        cacheJson.put("ext", extJsonObject);
                                        loadAllPanelViewAnysc(cacheJson, needInit, 1);
                                        Prefs.putObj("pre_key_home_ext_data_change", Boolean.valueOf(true));
                                        BrivoViaApplication.getInstance().putDataCache("home_json", cacheJson);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }
                } else if (isFirstLoadNetworkData) {
                    if (retryCount < maxRetryCount) {
                        retryCount++;
                        refreshIndexPageDataRetry(1000);
                    }
                }
            } else {
                // A null reply takes the fallback in loadAllPanelView: the bundled default when
                // nothing is shown yet, otherwise the current data is kept and marked local.
                loadAllPanelViewAnysc(jsonObject, needInit, 0);
            }
        }
    };

    /**
     * Reads the bundled default off the UI thread; onPostExecute runs on the UI thread.
     */
    private class GetDefaultDataAsync extends AsyncTask<Void, Void, JSONObject> {
        @Override
        protected void onPreExecute() {
        	super.onPreExecute();
        }

        @Override
        protected JSONObject doInBackground(Void... arg0) {
            JSONObject jsonObject = null;
            try {
                jsonObject = BrivoViaApplication.getInstance().getHomeIndexDataHelper().readDefaultJson();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return jsonObject;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            if (mPanelScrollView != null) {
            	mPanelScrollView.stopRefresh();
            }

            // Marks the page as local and syncs both versions, so a later 200 reply with a
            // different ver re-renders.
            if (result != null) {
                diskJson = result;
                mDataSource = FROM_LOCAL_RESOURCE;
                diskJsonVer = diskJson.optString("ver");
                currentVer = diskJsonVer;
                loadAllPanelViewAnysc(result, needInit, 0);
                BrivoViaApplication.getInstance().addStat("btn_loaded_pre",
                        BrivoViaApplication.getInstance().getNetworkState().getName(), Build.VERSION.RELEASE,
                        Build.MODEL);
            } else {
                // With no bundled data either, the user is left with the no-network view and a
                // toast.
                setNoNetworkVisible(View.VISIBLE);
                showNetworkErrorToast();
                setLoadingViewVisible(View.GONE);
            }

            super.onPostExecute(result);
        }
    }

    @SuppressLint("NewApi")
	@Override
    public void onPause() {
        // Zeroing the stamp lets the next pull after resuming bypass the 30-minute throttle.
        refresh_interval = 0;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The callback and pending messages are dropped only when the activity is finishing. The
        // receiver is unregistered and the scroll view stopped on every call.
        if (this.getActivity().isFinishing()) {
            mApi.unregisterOnMainPageDataCallbacks(callback);
            timeoutHandler.removeCallbacksAndMessages(null);
            handler.removeCallbacksAndMessages(null);
            isNewUser = 0;
        }
        unRegisterReceiver();
        mPanelScrollView.stop(true);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {
		// isTimeout 3 makes a later NORMAL_PULL_DOWN show a status toast unless a parse has set it
		// to 1.
		refresh = true;
		needInit = true;
		isTimeout = 3;
		Message message = new Message();
        // THIRTY_SECOND is 30*60*1000 = 1,800,000 ms. Example: with the last request at minute 0,
        // a pull at minute 10 gives 0 + 30 > 10, so no request is made and only a 5 s toast
        // follows. After onPause, the stamp is 0, so the check always passes.
        if (refresh_interval + THIRTY_SECOND < System.currentTimeMillis()) {
        	NetworkState networkState = BrivoViaApplication.getInstance().getNetworkState();
        	// When offline past the throttle, no request is made and only the delayed status toast
        	// is shown.
        	if (networkState == NetworkState.UNAVAILABLE) {
        		message.what = VIRTUAL_PULL_DOWN;
        		timeoutHandler.removeMessages(VIRTUAL_PULL_DOWN);
        		timeoutHandler.sendMessageDelayed(message, FIVE_SECOND);
        	}else {
        		// Unlike refreshIndexPageData, this path leaves isRefreshByNetworkAvailable
        		// unchanged.
        		mApi.getMainPageJson(mContext, 1, 10, currentVer, 1);
        		refresh_interval = System.currentTimeMillis();
        		message.what = NORMAL_PULL_DOWN;
        		timeoutHandler.removeMessages(NORMAL_PULL_DOWN);
        		timeoutHandler.sendMessageDelayed(message, TIME_OUT_SECOND);
        	}
        }else {
        	message.what = VIRTUAL_PULL_DOWN;
        	timeoutHandler.removeMessages(VIRTUAL_PULL_DOWN);
        	timeoutHandler.sendMessageDelayed(message, FIVE_SECOND);
        }
    }

    /**
     * 视图重建后从MainActivity缓存中恢复数据
     */
    public void restoreData() {
        // When data is already in memory, the stale cache entry is dropped. Otherwise the cached
        // model is taken and then removed, so it is consumed at most once.
        if (indexPageData != null) {

            MainActivity.getMainActivity().removeDataFromCache("home");
        } else {
            LogUtils.d("data: get from MainActivity cache");
            Object col = MainActivity.getMainActivity().getDataCache("home");
            if (col != null) {
                indexPageData = (IndexPageData) col;
                MainActivity.getMainActivity().removeDataFromCache("home");
            }
        }
    }

    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the state from the broadcast's context, not from the application's cached
            // state.
            NetworkState networkState = NetworkUtil.getNetworkState(context);
            // Any connectivity change that leaves some network available sends REFRESH_DATA, which
            // refetches only while local data is shown.
            if (networkState != NetworkState.UNAVAILABLE) {
                handler.sendEmptyMessage(REFRESH_DATA);
            }
        }
    };

    private void registerReceiver() {
        // Listens for the platform connectivity-change broadcast on the hosting activity.
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
        getActivity().registerReceiver(mNetworkReceiver, filter);
    }

    private void unRegisterReceiver() {
        getActivity().unregisterReceiver(mNetworkReceiver);
    }


}
