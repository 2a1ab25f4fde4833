/*
 * Shows one game guide fetched by id: its HTML body in a WebView, the game's name and icon, up to
 * three related guides and gifts, and a single button that downloads, pauses, resumes, installs or
 * opens the guide's game. onCreate reads the guide id and registers for package and download
 * messages, and onDestroy unregisters them. onActivityCreated restores saved state or requests the
 * detail. onResponseSuccess dispatches on the request type; the detail response flows into
 * initGuideDetailInfo, which fills the views, asks for the related lists, builds mAppBaseInfo and
 * calls initButtonState. initButtonState and updateViewForDownloadState set mButtonState and
 * mDownloadRecord, clickDownloadBtn acts on them, and pump messages filtered by package and
 * version code update them on the UI thread.
 */
package com.brivovia.gamecenter.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.db.BrivoViaDAO;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.model.AppDetailsBaseInfo;
import com.brivovia.gamecenter.model.GuideModel;
import com.brivovia.gamecenter.model.ObbRecord;
import com.brivovia.gamecenter.model.gift.GiftEntity;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.pojo.DownloadRecord;
import com.brivovia.gamecenter.pojo.NotificationsInfo;
import com.brivovia.gamecenter.requests.GetGuideDetailRequest;
import com.brivovia.gamecenter.requests.GetGuideListRequest;
import com.brivovia.gamecenter.requests.GiftListRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.service.DownloadService;
import com.brivovia.gamecenter.task.AppStateManager;
import com.brivovia.gamecenter.task.CheckAndInstall;
import com.brivovia.gamecenter.util.DialogUtil;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.NotificationUtil;
import com.brivovia.gamecenter.util.NpkDialogController;
import com.brivovia.gamecenter.util.RecommSysHelper;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.BrivoViaScrollView;
import com.brivovia.gamecenter.widget.PanelHeaderView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovia.gamecenter.widget.processbutton.SubmitProcessButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the callback for all three request types, the click listener for the action bar and the
 * download button, the receiver of records from the NPK download dialog, and the subscriber to the
 * application's message pump.
 */
public class GameGuideDetailFragment extends BaseFragment implements ResponseCallbackListener, View.OnClickListener,
        NpkDialogController.DialogDownloadCallback, MessageCallback {

    /**
     * Built in initActionBar with this fragment as its click listener, so the action bar's left
     * button reaches onClick and triggers onBackPressed.
     */
    private ActionBarController mActionBarController;

    /**
     * The guide on screen, or null until the detail response or a saved state supplies one.
     * onActivityCreated uses null to decide whether to request it, initMoreGuide compares titles
     * against it, and onSaveInstanceState saves nothing while it is null.
     */
    private GuideModel mGuide;

    private LinearLayout mContentLayout;

    private TextView tvGameName, tvGuideTitle, tvGuideTime;

    private WebView wvContent;

    private RoundedImageView ivGameIcon;

    /**
     * Related guides from the list response, kept after initMoreGuide has removed the current
     * guide from it, so that onSaveInstanceState can save the list.
     */
    private List<GuideModel> mGuideList;

    /**
     * Gifts parsed from the gift list response, kept so they can be saved and restored with the
     * page.
     */
    private List<GiftEntity> mGiftList;

    /**
     * Starts as the "guideid" argument, or 0 when there are no arguments. It is replaced when a
     * related guide is tapped, read by requestData and saved as "guideId".
     */
    private long guideId;

    /**
     * Copied from the loaded guide with its long narrowed to int. It has to be set before
     * requestGameGuide and requestGameGift run, because both send it, and it also serves as the
     * default stat value in addState.
     */
    private int gameId;

    // 下载相关
    private AppDetailsBaseInfo mAppBaseInfo;

    /**
     * The button states are written only by initButtonState and updateViewForDownloadState and
     * read by clickDownloadBtn. NONE means a click starts a download, using the isDownloadApkOnly
     * and isDownloadDataOnly flags to pick what is downloaded.
     */
    private static final int BUTTON_STATE_NONE = 0;

    /**
     * Set for a stopped download; the button shows "resume", and clicking it calls resumeTask.
     */
    private static final int BUTTON_STATE_STOP = 1;

    /**
     * Set while a download is waiting or running; the button shows "waiting" or "pause", and
     * clicking it calls pauseTask.
     */
    private static final int BUTTON_STATE_RESUME = 2;

    private static final int BUTTON_STATE_OPEN = 3;

    private static final int BUTTON_STATE_INSTALL = 4;

    private static final int BUTTON_STATE_ERROR = 5;

    /**
     * Set when there is no download URL or the package size is 0. Clicking only records a stat.
     */
    private static final int BUTTON_STATE_NO_APK = 6;

    private static final int BUTTON_STATE_MARKET = 7;

    /**
     * Button codes that addState sends as the stat key for the download, resume and pause clicks.
     */
    private static final String KEY_STATISTICS_DOWNLOAD_BUTTON_CODE = "btn_down";

    private static final String KEY_STATISTICS_RESUME_BUTTON_CODE = "btn_resume";

    private static final String KEY_STATISTICS_STOP_BUTTON_CODE = "btn_pause";

    /**
     * 按钮状态
     */
    private int mButtonState;

    /**
     * 下载进度条
     */
    private SubmitProcessButton appDownloadBtn;

    /**
     * 统计额外参数Map
     */
    private HashMap<String, String> mStatisticsMap = new HashMap<String, String>();

    /**
     * 是否只更数据包
     */
    private boolean isDownloadDataOnly;

    /**
     * 是否只更应用包
     */
    private boolean isDownloadApkOnly;

    /**
     * Scrolled back to the top each time a guide is shown, because tapping a related guide reloads
     * the page in place.
     */
    private BrivoViaScrollView pull_refresh_scrollview;

    /**
     * The download record that drives the button. In the NPK case it can be the apk record or the
     * record for pkg + ".obb", and the message handlers compare incoming package names against its
     * pkgName.
     */
    private DownloadRecord mDownloadRecord;

    /**
     * Taken once in onCreate from the application. It may be null; downloadApp, pauseTask and
     * resumeTask then start, pause or resume nothing.
     */
    private DownloadService mDownloadService;

    /**
     * Built from the hosting activity's intent in onCreate, then passed to NotificationUtil once
     * the guide detail has loaded.
     */
    private NotificationsInfo mNotificationsInfo;

    /**
     * Reads arguments and subscribes to messages before any view exists. onReceiveMessage
     * therefore checks that the activity and mAppBaseInfo are present before it acts.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the bundle lacks "guideid", getLong returns 0 and requestData asks for guide 0.
        Bundle bundle = getBundleArguments();
        if (bundle != null) {
            guideId = bundle.getLong("guideid");
        }
        // The service is fetched now, so a service bound later is not seen by this fragment.
        mDownloadService = BrivoViaApplication.getInstance().getBoundDownloadService();
        LogUtils.d("================guideId:" + guideId);
        // Paired with unRegistListener in onDestroy; if either list changes, the other must change
        // with it, or the pump keeps a reference to a destroyed fragment.
        registListener();

        // 获取通知菜单栏点击对应的数据(几id和开启类型)
        mNotificationsInfo = NotificationUtil.addNotificationClickState(getActivity().getIntent());
    }

    /**
     * Unregisters every type that registListener subscribed, in the same order.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegistListener();
    }

    /**
     * Subscribes to ten message types: install and uninstall, plus eight download lifecycle
     * events. Not every type has a case in onReceiveMessage, so some pass its filters and then do
     * nothing.
     */
    private void registListener() {
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_INSTALLED, this);
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_UNINSTALLED, this);

        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_CANCEL, this);
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_COMPLETE, this);
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_ERROR, this);
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_PAUSE, this);
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_PREPARE, this);
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_RESUME, this);
        BrivoViaApplication.getInstance().getMessagePump()
                .register(Message.Type.PACKAGE_DOWNLOAD_PROGRESS_UPDATE, this);
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_RECV_LENGTH, this);

    }

    /**
     * Mirrors registListener type for type, so no pump subscription outlives the fragment.
     */
    private void unRegistListener() {
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_INSTALLED, this);
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_UNINSTALLED, this);

        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_CANCEL, this);
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_COMPLETE, this);
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_ERROR, this);
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_PAUSE, this);
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_PREPARE, this);
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_RESUME, this);
        BrivoViaApplication.getInstance().getMessagePump()
                .unregister(Message.Type.PACKAGE_DOWNLOAD_PROGRESS_UPDATE, this);
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_RECV_LENGTH, this);

    }

    /**
     * Inflates the page and resolves all views here, because restoreInstanceState and the response
     * callbacks write to these fields later.
     */
    @Override
    public void createView(LayoutInflater inflater, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.guide_detail_page, null, false);
        initView(mRootView);

    }

    /**
     * Restoration runs first. If it restored a guide, mGuide is no longer null, the network
     * request is skipped and no loading view is shown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        restoreInstanceState(savedInstanceState);

        // A null guide after restoration means a first start or a state saved before any detail
        // arrived, so the detail is requested.
        if (mGuide == null) {
            requestData();
            setLoadingViewVisible(View.VISIBLE);
        }

    }

    /**
     * Caches every view that later steps update. appDownloadBtn gets this fragment as its
     * listener, and its clicks arrive in onClick under R.id.app_download_btn.
     */
    private void initView(View root) {
        mContentLayout = (LinearLayout) root.findViewById(R.id.guide_content_layout);
        tvGameName = (TextView) root.findViewById(R.id.tvGameName);
        tvGuideTitle = (TextView) root.findViewById(R.id.tvGuideTitle);
        tvGuideTime = (TextView) root.findViewById(R.id.tvGuideTime);
        wvContent = (WebView) root.findViewById(R.id.wvContent);

        // Guide HTML may need scripts. SimpleWebViewClient keeps link taps out of this WebView.
        wvContent.getSettings().setJavaScriptEnabled(true);
        wvContent.setWebViewClient(new SimpleWebViewClient());

        ivGameIcon = (RoundedImageView) root.findViewById(R.id.ivGameIcon);

        // 下载按钮
        appDownloadBtn = (SubmitProcessButton) root.findViewById(R.id.app_download_btn);
        pull_refresh_scrollview = (BrivoViaScrollView) root.findViewById(R.id.pull_refresh_scrollview);

        appDownloadBtn.setOnClickListener(this);

        initActionBar();

    }

    /**
     * Hides the home logo and shows the fixed "guides" title. The controller also gets the
     * activity.
     */
    private void initActionBar() {
        mActionBarController = new ActionBarController(mRootView, R.id.llTopNav, this);
        mActionBarController.setHomeLogoVisible(View.GONE);
        mActionBarController.setBaseTitle(R.string.guides);
        mActionBarController.setActivity(getActivity());

    }

    /**
     * Text views and the WebView change only when the new guide has a non-empty value, so when a
     * related guide lacks a field, the previous guide's value stays visible.
     */
    private void initGuideDetailInfo(GuideModel mGuide) {
        if (!TextUtils.isEmpty(mGuide.getPicUrl())) {
            VolleyImageLoaderUtil.getInstance().load(ivGameIcon, mGuide.getPicUrl(), R.drawable.app_icon_default);
        }

        if (!TextUtils.isEmpty(mGuide.getTitle())) {
            tvGuideTitle.setText(mGuide.getTitle());
        }

        if (!TextUtils.isEmpty(mGuide.getCreateTime())) {
            tvGuideTime.setText(mGuide.getCreateTime());
        }
        if (!TextUtils.isEmpty(mGuide.getGameName())) {
            tvGameName.setText(mGuide.getGameName());
        }

        if (!TextUtils.isEmpty(mGuide.getContent())) {
            // Loads the HTML string with an empty base URL and an empty history URL. Relative
            // links have no base to resolve against.
            wvContent.loadDataWithBaseURL("", mGuide.getContent(), "text/html", "UTF-8", "");
        }

        // gameId must be set here, before the related-list requests below, because both requests
        // send it.
        gameId = (int) mGuide.getGameId();
        pull_refresh_scrollview.scrollTo(0, 0);

        // A related section stays GONE until its list has filled it. After initMoreGuide or
        // initMoreGift makes a section visible, later guides in the same page do not request that
        // list again.
        if (mRootView.findViewById(R.id.vi_more_guide).getVisibility() == View.GONE) {
            requestGameGuide();
        }
        if (mRootView.findViewById(R.id.vi_more_gift).getVisibility() == View.GONE) {
            requestGameGift();
        }

        // 下面是设置下载按钮相关
        if (mAppBaseInfo == null) {
            // The app info object is reused from guide to guide; it is created only once.
            mAppBaseInfo = new AppDetailsBaseInfo();
        }
        // Like the views, string fields change only when the new value is non-empty, while the
        // numeric fields below are always overwritten.
        if (!TextUtils.isEmpty(mGuide.getPackageName())) {
            mAppBaseInfo.setAppId(mGuide.getPackageName());
        }
        if (!TextUtils.isEmpty(mGuide.getDownloadAddress())) {
            mAppBaseInfo.setDownloadUrl(mGuide.getDownloadAddress());
        }

        mAppBaseInfo.setGameId((int) mGuide.getGameId());
        if (!TextUtils.isEmpty(mGuide.getGameName())) {
            mAppBaseInfo.setAppName(mGuide.getGameName());
        }
        if (!TextUtils.isEmpty(mGuide.getmVersionName())) {
            mAppBaseInfo.setVersionName(mGuide.getmVersionName());
        }
        mAppBaseInfo.setVersionCode(mGuide.getmVersionCode());

        mAppBaseInfo.setPackageSize(mGuide.getmPackageSize());
        // The NPK flag and the data size feed isNpk, which splits initButtonState and downloadApp
        // into the apk-plus-data path and the plain apk path.
        mAppBaseInfo.setHasNpk(mGuide.getHasNpk());
        mAppBaseInfo.setNpkdataSize(mGuide.getNpkdataSize());

        // Must come last, because the button state is derived from the URL, package size and app
        // id set just above.
        initButtonState();

    }

    /**
     * Null or empty input returns early and leaves the gift section hidden. Otherwise the section
     * is shown and up to three row layouts are filled in list order.
     */
    private void initMoreGift(final List<GiftEntity> giftEntities) {
        if (giftEntities == null || giftEntities.size() == 0)
            return;
        mRootView.findViewById(R.id.vi_more_gift).setVisibility(View.VISIBLE);
        PanelHeaderView mHeaderView = (PanelHeaderView) mRootView.findViewById(R.id.gift_detail_more_header);
        mHeaderView.setTitle(getActivity().getResources().getString(R.string.gift_more_title));
        mHeaderView.setOnMoreClickListener(new PanelHeaderView.OnMoreClickListener() {

            @Override
            public void onMoreClick(View v) {
                // Opens the game's detail page with the gift tab selected, using the gameId in
                // effect when the header is tapped.
                openAppDetailWithGiftTab(gameId);

            }
        });

        // Three parallel id arrays, one entry per row. The loop bound of 3 keeps index i within
        // all three.
        final int[] tvGiftItems = new int[] {
                R.id.llGiftDetailMoreLayout1, R.id.llGiftDetailMoreLayout2, R.id.llGiftDetailMoreLayout3
        };
        final int[] tvGiftTitle = new int[] {
                R.id.tvGiftMoreTitle1, R.id.tvGiftMoreTitle2, R.id.tvGiftMoreTitle3
        };
        final int[] tvGiftDetails = new int[] {
                R.id.tvGiftMoreDetailContent1, R.id.tvGiftMoreDetailContent2, R.id.tvGiftMoreDetailContent3
        };

        // For example, five gifts fill rows 1 to 3, and two gifts fill rows 1 and 2, with row 3
        // left as the layout defines it.
        for (int i = 0; i < giftEntities.size() && i < 3; i++) {
            final GiftEntity gift = giftEntities.get(i);

            mRootView.findViewById(tvGiftItems[i]).setVisibility(View.VISIBLE);
            ((TextView) mRootView.findViewById(tvGiftTitle[i])).setText(gift.getTitle());
            ((TextView) mRootView.findViewById(tvGiftDetails[i])).setText(gift.getSummary());

            // Each row's click hands the gift detail page the tapped gift and a copy of the whole
            // list without it.
            mRootView.findViewById(tvGiftItems[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("giftItem", gift);
                    ArrayList<GiftEntity> others = new ArrayList<GiftEntity>();
                    others.addAll(giftEntities);
                    // List.remove(Object) drops the first element equal to the tapped gift, so the
                    // original list passed in stays unchanged.
                    others.remove(gift);
                    bundle.putSerializable("otherItems", others);
                    bundle.putString("from", "client");
                    if (mAppBaseInfo != null) {
                        // The app info goes along only when it exists, so the gift page can offer
                        // the same download.
                        bundle.putParcelable("appBaseInfo", mAppBaseInfo);
                    }
                    PageSwitcher.switchToSubPage(getActivity(), FragmentFactory.FRAGMENT_TYPE_GIFT_DETAIL, false, bundle,
                            Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Records the tap with the game id and the gift id as stat values.
                    BrivoViaApplication.getInstance().addStat("btn_gift", "guidedetail",
                            String.valueOf(gameId), String.valueOf(gift.getId()));
                }
            });

        }

    }

    /**
     * Drops the first guide whose title equals the current guide's title. It removes from the
     * passed list itself, so mGuideList, as saved later, no longer contains the current guide.
     */
    private void initMoreGuide(List<GuideModel> guideModels) {
        if (guideModels == null)
            return;
        // The break right after remove ends the loop before the iterator is used again on the
        // changed list.
        for (GuideModel g : guideModels) {
            if (g.getTitle().equals(mGuide.getTitle())) {
                guideModels.remove(g);
                break;
            }
        }
        // If the current guide was the only entry, nothing is left and the section stays hidden.
        if (guideModels.size() == 0)
            return;
        mRootView.findViewById(R.id.vi_more_guide).setVisibility(View.VISIBLE);
        PanelHeaderView mHeaderView = (PanelHeaderView) mRootView.findViewById(R.id.gift_detail_raiders_header);
        mHeaderView.setTitle(getActivity().getResources().getString(R.string.guides_more));
        mHeaderView.setOnMoreClickListener(new PanelHeaderView.OnMoreClickListener() {

            @Override
            public void onMoreClick(View v) {
                openAppDetailWithGuideTab(gameId);
            }
        });

        // Row containers and their title views, indexed in parallel. requestGameGuide asks for
        // four guides, so after the current one is dropped there can still be three rows.
        final int[] tvGuideItems = new int[] {
                R.id.gift_detail_raiders_layout1, R.id.gift_detail_raiders_layout2, R.id.gift_detail_raiders_layout3
        };
        final int[] tvGuideTitles = new int[] {
                R.id.gift_raiders1, R.id.gift_raiders2, R.id.gift_raiders3
        };

        final List<GuideModel> giftEntities = guideModels;
        for (int i = 0; i < giftEntities.size() && i < 3; i++) {
            final GuideModel guide = giftEntities.get(i);

            mRootView.findViewById(tvGuideItems[i]).setVisibility(View.VISIBLE);
            // Tapping a related guide replaces guideId and reloads through refreshData in this
            // same fragment. The stat sent afterwards therefore carries the new guide id.
            mRootView.findViewById(tvGuideItems[i]).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    guideId = guide.getId();

                    refreshData();
                    BrivoViaApplication.getInstance().addStat("btn_guide", "guidedetail",
                            String.valueOf(gameId), String.valueOf(guideId));
                }
            });
            ((TextView) mRootView.findViewById(tvGuideTitles[i])).setText(guide.getTitle());
        }

    }

    /**
     * Sets "primary" in the shared stats map, which addState also sends, and opens the game's
     * detail page on its guide tab.
     */
    private void openAppDetailWithGuideTab(int gameId) {

        mStatisticsMap.put("primary", "guidedetail");

        Util.openAppDetails(getActivity(), gameId, mStatisticsMap, "", R.id.tabGuide);
    }

    /**
     * Same as openAppDetailWithGuideTab, but the gift tab is selected.
     */
    private void openAppDetailWithGiftTab(int gameId) {
        mStatisticsMap.put("primary", "guidedetail");
        Util.openAppDetails(getActivity(), gameId, mStatisticsMap, "", R.id.tabBtnGift);
    }

    /**
     * Undoes the failure layout from onResponseFailure, showing the content and hiding the
     * no-network view, before it requests the detail for the current guideId.
     */
    @Override
    public void refreshData() {

        mContentLayout.setVisibility(View.VISIBLE);
        setNoNetworkVisible(View.GONE);
        requestData();

    }

    /**
     * The response arrives in onResponseSuccess or onResponseFailure, with the request object as
     * tag; the loading view is hidden in both.
     */
    private void requestData() {
        GetGuideDetailRequest request = GetGuideDetailRequest.createRequest(getActivity(), guideId, this);
        request.sendRequest();
        setLoadingViewVisible(View.VISIBLE);
    }

    /**
     * Signed-out users are sent with an empty session id and uid 0. The page size of 3 matches the
     * three gift rows initMoreGift can fill.
     */
    private void requestGameGift() {
        Map<String, Object> reqParams = new HashMap<String, Object>();
        reqParams.put("gameid", gameId);
        if (AccountManager.getInstance().getAccount() == null) {
            reqParams.put("sessionid", "");
            reqParams.put("uid", 0);
        } else {
            reqParams.put("sessionid", AccountManager.getInstance().getAccount().getSessionId());
            reqParams.put("uid", AccountManager.getInstance().getAccount().getUID());
        }
        reqParams.put("pageindex", 1);
        reqParams.put("pagesize", 3);
        GiftListRequest request = GiftListRequest.createRequest(getActivity(), reqParams, this);
        request.sendRequest();
    }

    /**
     * Asks for the first four guides of gameId. One may be the guide on screen, and initMoreGuide
     * removes it before filling up to three rows.
     */
    private void requestGameGuide() {
        int pageIndex = 1;
        int pageSize = 4;
        GetGuideListRequest request = GetGuideListRequest.createRequest(getActivity(), gameId, pageIndex, pageSize,
                this);
        request.sendRequest();

    }

    /**
     * Responses that arrive after the fragment has been detached are ignored. The loading view is
     * hidden for every response type, including the two list responses.
     */
    @Override
    public void onResponseSuccess(Object response, Object tag, boolean isCache) {
        if (getActivity() == null)
            return;
        setLoadingViewVisible(View.GONE);
        // The branches are separate ifs, and each tests the tag's request type, so a single
        // response runs at most one branch.
        if (tag instanceof GetGuideDetailRequest) {
            // A null detail response leaves the page as it was, with the loading view already
            // hidden.
            if (response == null) {
                return;
            }
            mGuide = (GuideModel) response;
            initGuideDetailInfo(mGuide);
            // 添加相关消息
            NotificationUtil.addNotificationDisplayState(mNotificationsInfo);
        }
        if (tag instanceof GetGuideListRequest) {
            // An empty list returns before initMoreGuide, so the section stays hidden while the
            // empty list is still kept for saving.
            mGuideList = (List<GuideModel>) response;
            if (mGuideList.size() == 0) {
                return;
            }
            initMoreGuide(mGuideList);
        }
        if (tag instanceof GiftListRequest) {
            // The gift request returns raw JSON, which is parsed here rather than by the request.
            JSONObject datas = (JSONObject) response;
            mGiftList = parseGiftData(datas);
            initMoreGift(mGiftList);
        }
    }

    /*
     * 加载Gift数据
     */
    private List<GiftEntity> parseGiftData(JSONObject datas) {
        // Returns an empty list when "gifts" is missing, and initMoreGift then does nothing. The
        // opt getters fill absent keys with 0 or an empty string, so a partial entry still
        // produces a GiftEntity.
        List<GiftEntity> entities;
        GiftEntity entity;
        entities = new ArrayList<GiftEntity>();
        JSONArray gifts = datas.optJSONArray("gifts");
        if (gifts != null) {
            for (int i = 0; i < gifts.length(); i++) {
                JSONObject object = gifts.optJSONObject(i);
                entity = new GiftEntity();
                entity.setId(object.optLong("kaid"));
                entity.setValidTimeBegin(object.optLong("exchangeStarttime"));
                entity.setValidTimeEnd(object.optLong("exchangeEndtime"));
                // The "gamename" value becomes the title shown in a gift row, and "content"
                // becomes the summary line beneath it.
                entity.setTitle(object.optString("gamename"));
                entity.setPickupType(object.optInt("state"));
                entity.setSummary(object.optString("content"));
                entity.setGiftName(object.optString("name"));
                entity.setInstruction(object.optString("instruction"));
                entity.setGiftCode(object.optString("instancecode"));
                entity.setGameId(object.optInt("gameid"));
                entity.setIconUrl(object.optString("gamelogourl"));
                entities.add(entity);
            }
        }
        return entities;
    }

    /**
     * Only a failed detail request swaps in the no-network view. A failed list request just hides
     * the loader and leaves its section hidden.
     */
    @Override
    public void onResponseFailure(VolleyError error, Object tag) {
        if (getActivity() == null)
            return;
        setLoadingViewVisible(View.GONE);
        if (tag instanceof GetGuideDetailRequest) {
            setNoNetworkVisible(View.VISIBLE);
            mContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returning true stops the WebView from loading a tapped link itself. The link opens in the
     * app's web view activity while attached and is dropped otherwise.
     */
    private class SimpleWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (getActivity() != null) {
                Util.openWebViewActivity(getActivity(), url, null);
            }
            return true;
        }
    }

    /**
     * Handles the action bar's back button and the download button. The button does nothing until
     * a guide has created mAppBaseInfo.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_bar_left:
                onBackPressed();
                break;
            case R.id.app_download_btn:// 下载
                if (mAppBaseInfo != null) {
                    clickDownloadBtn();
                }
                break;
        }

    }

    /**
     * 初始化下载、安装按钮状态
     */
    private void initButtonState() {
        // The checks run in order: a missing URL, a market URL, a zero package size, a known
        // upgrade, then the NPK tree or the plain tree. The first match sets the text and
        // mButtonState.
        String url = mAppBaseInfo.getDownloadUrl();
        // Resets the button's look before a new state is chosen, so the previous guide's progress
        // does not carry over.
        appDownloadBtn.setNormalState();
        if (TextUtils.isEmpty(url)) {
            setDownloadBtnText(R.string.coming_soon);
            mButtonState = BUTTON_STATE_NO_APK;
        } else {
            if (url.startsWith("market://")) {
                setDownloadBtnText(R.string.fastdownload);
                mButtonState = BUTTON_STATE_MARKET;
            } else {
                setDownloadBtnText(R.string.fastdownload);
                // A normal URL with a reported size of 0 is treated the same as a missing URL and
                // shows "coming soon".
                if (mAppBaseInfo.getPackageSize() == 0) {
                    setDownloadBtnText(R.string.coming_soon);
                    mButtonState = BUTTON_STATE_NO_APK;
                } else {
                    // 未安装,检查是否升级
                    AppStateManager.AppState appState = AppStateManager.getInstance(mApp).getAppStateByPkg(mAppBaseInfo.getAppId());
                    // 缓存中有，进行升级检查
                    if (appState != null && appState.isUpgradable()) {
                        // 显示升级
                        setDownloadBtnText(R.string.upgrade);
                        // With this flag set, downloadApp starts the apk download directly and
                        // skips the NPK dialog.
                        isDownloadApkOnly = true;
                        mButtonState = BUTTON_STATE_NONE;
                    } else {
                        String pkg = mAppBaseInfo.getAppId();
                        BrivoViaDAO dao = BrivoViaApplication.getInstance().getBrivoViaDAO();
                        // An NPK game has an apk record under pkg and a data record under pkg +
                        // ".obb". The tree below combines the state of both records with whether
                        // the app is installed.
                        if (isNpk()) {
                            // The install check below needs the activity, so a detached fragment
                            // leaves the button as just reset.
                            if (getActivity() == null)
                                return;
                            DownloadRecord downloadRecord = dao.getDownloadRecordByPkgName(pkg);
                            DownloadRecord dataDownloadRecord = dao.getDownloadRecordByPkgName(pkg + ".obb");

                            /*
                             * ”下载——>安装-->打开“流程,打开按钮的状态改为“打开”. 当安装包下载完成,
                             * 数据包下载未完成,或数据包被删除, apk已经安装时,状态改为"下载数据".
                             */

                            boolean isApkInstall = isAppInstall();
                            boolean isApkDownloadComplete = (downloadRecord != null && downloadRecord.state == DownloadRecord.STATE_COMPLETE);

                            // Example: the apk record is complete, the data record is complete,
                            // and the app is not installed, so the button shows "install".
                            if (isApkDownloadComplete) {
                                if (dataDownloadRecord != null) {
                                    if (dataDownloadRecord.state == DownloadRecord.STATE_COMPLETE) {
                                        if (isApkInstall) {
                                            mButtonState = BUTTON_STATE_OPEN;
                                            setDownloadBtnText(R.string.open);
                                        } else {
                                            mButtonState = BUTTON_STATE_INSTALL;
                                            setDownloadBtnText(R.string.install);
                                        }
                                    } else {
                                        // Apk done but data unfinished: the button tracks the data
                                        // record, showing its progress and a pause or resume
                                        // action.
                                        mDownloadRecord = dataDownloadRecord;
                                        updateViewForDownloadState();
                                    }
                                } else {

                                    // With no data download record, the obb record in the database
                                    // decides whether the data is already in place, giving "open"
                                    // or a data-only download.
                                    if (dao.getObbRecordStateByPkg(pkg) == ObbRecord.STATE_COMPLETE) {
                                        mButtonState = BUTTON_STATE_OPEN;
                                        setDownloadBtnText(R.string.open);
                                    } else {
                                        mButtonState = BUTTON_STATE_NONE;
                                        setDownloadBtnText(R.string.download_data);
                                        isDownloadDataOnly = true;
                                    }
                                }
                            } else {
                                // The apk record is missing or incomplete but the app is
                                // installed, so the data package decides the state.
                                if (isApkInstall) {
                                    if (dataDownloadRecord != null) {
                                        if (dataDownloadRecord.state == DownloadRecord.STATE_COMPLETE) {
                                            mButtonState = BUTTON_STATE_OPEN;
                                            setDownloadBtnText(R.string.open);
                                        } else {
                                            mDownloadRecord = dataDownloadRecord;
                                            updateViewForDownloadState();
                                        }

                                    } else {
                                        // Installed with no data record but an unfinished apk
                                        // record: that record's progress is shown.
                                        if (downloadRecord != null) {
                                            mDownloadRecord = downloadRecord;
                                            updateViewForDownloadState();
                                        } else {
                                            // Installed, with no record of either download: the
                                            // only step left is fetching the data, so the
                                            // data-only flag is set.
                                            mButtonState = BUTTON_STATE_NONE;
                                            setDownloadBtnText(R.string.download_data);
                                            isDownloadDataOnly = true;
                                        }

                                    }

                                } else {
                                    // Not installed and the apk has a record: its state drives the
                                    // button.
                                    if (downloadRecord != null) {
                                        mDownloadRecord = downloadRecord;
                                        updateViewForDownloadState();
                                    } else {
                                        // Not installed and no apk record, but the data is
                                        // complete: only the apk is still needed.
                                        if (dataDownloadRecord != null) {
                                            if (dataDownloadRecord.state == DownloadRecord.STATE_COMPLETE) {
                                                mButtonState = BUTTON_STATE_NONE;
                                                setDownloadBtnText(R.string.fastdownload);
                                                isDownloadApkOnly = true;
                                            } else {
                                                mDownloadRecord = dataDownloadRecord;
                                                updateViewForDownloadState();
                                            }
                                        } else {
                                            // Neither record exists: both flags are cleared, so a
                                            // click opens the NPK dialog for a full download.
                                            mButtonState = BUTTON_STATE_NONE;
                                            isDownloadDataOnly = false;
                                            isDownloadApkOnly = false;
                                            setDownloadBtnText(R.string.fastdownload);
                                        }
                                    }
                                }
                            }
                        } else {
                            // A plain apk game shows "open" when installed, its stored download
                            // record when one exists, or a fresh download.
                            if (isAppInstall()) {
                                mButtonState = BUTTON_STATE_OPEN;
                                setDownloadBtnText(R.string.open);
                            } else {
                                mDownloadRecord = dao.getDownloadRecordByPkgName(pkg);
                                if (mDownloadRecord == null) {
                                    mButtonState = BUTTON_STATE_NONE;
                                    setDownloadBtnText(R.string.fastdownload);
                                } else {
                                    updateViewForDownloadState();
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * 更新视图
     */
    private void updateViewForDownloadState() {
        // Maps the tracked record's state to the button text, the progress and mButtonState.
        // Waiting and running map to BUTTON_STATE_RESUME, where a click pauses; stopped maps to
        // BUTTON_STATE_STOP, where a click resumes.
        if (mDownloadRecord == null) {
            return;
        }
        if (getActivity() == null) {
            return;
        }

        switch (mDownloadRecord.state) {
            case DownloadRecord.STATE_PREPARE:

                // A task that is only waiting shows an empty bar.
                appDownloadBtn.setProgress(0);
                setDownloadBtnText(R.string.waitting);
                mButtonState = BUTTON_STATE_RESUME;
                break;
            case DownloadRecord.STATE_DOWNLOADING:
                // Progress comes from the record's byte counts, and setProgress turns them into a
                // percentage.
                setProgress(mDownloadRecord.getTotalDownloadedBytes(), mDownloadRecord.getTotalFileLength());
                setDownloadBtnText(R.string.pause);
                mButtonState = BUTTON_STATE_RESUME;
                break;
            case DownloadRecord.STATE_STOP:
                setProgress(mDownloadRecord.getTotalDownloadedBytes(), mDownloadRecord.getTotalFileLength());
                setDownloadBtnText(R.string.resume);
                mButtonState = BUTTON_STATE_STOP;
                break;
            case DownloadRecord.STATE_COMPLETE:
                // A completed download shows "open" only if the installed app's versionCode equals
                // the downloaded one. A different version, a failed lookup or no install at all
                // shows "install".
                appDownloadBtn.setProgress(100);
                if (Util.isAppInstalled(getActivity(), mDownloadRecord.pkgName)) {
                    try {
                        PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(mDownloadRecord.pkgName, 0);
                        if (packageInfo.versionCode == mDownloadRecord.versionCode) {
                            setDownloadBtnText(R.string.open);
                            mButtonState = BUTTON_STATE_OPEN;
                        } else {
                            setDownloadBtnText(R.string.install);
                            mButtonState = BUTTON_STATE_INSTALL;
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        setDownloadBtnText(R.string.install);
                        mButtonState = BUTTON_STATE_INSTALL;
                    }
                } else {
                    setDownloadBtnText(R.string.install);
                    mButtonState = BUTTON_STATE_INSTALL;
                }

                break;
            case DownloadRecord.STATE_ERROR:
                // A progress of -1 is passed to the button to mark an error, and the text offers a
                // retry.
                appDownloadBtn.setProgress(-1);
                setDownloadBtnText(R.string.retry);
                mButtonState = BUTTON_STATE_ERROR;
                break;
        }
    }

    /**
     * Skips the update when the fragment is detached or not added, because getResources needs the
     * activity; the old text then stays.
     */
    private void setDownloadBtnText(int strId) {

        if (getActivity() != null && isAdded()) {
            appDownloadBtn.setText(getActivity().getResources().getString(strId));
        }
    }

    /**
     * Computes an integer percentage in long arithmetic, so large files do not overflow before the
     * division. For example, 25,000,000 of 100,000,000 bytes gives 25. A total of 0 or less shows
     * 0, which avoids dividing by zero.
     */
    private void setProgress(long downloadProgress, long totalSize) {
        if (totalSize > 0) {
            appDownloadBtn.setProgress((int) (downloadProgress * 100 / totalSize));
        } else {
            appDownloadBtn.setProgress(0);
        }

    }

    /**
     * 判断该游戏是否安安装
     * 
     * @return 如果安装返回true，否则返回false
     */
    private boolean isAppInstall() {
        // Reports "not installed" when detached, because the check needs a Context.
        if (getActivity() == null) {
            return false;
        }
        return Util.isAppInstalled(getActivity(), mAppBaseInfo.getAppId());
    }

    private boolean isNpk() {
        // The NPK decision is delegated to Util, which is given the whole app info.
        return Util.isNpkApp(mAppBaseInfo);
    }

    /**
     * 点击事件控制
     */
    private void clickDownloadBtn() {
        if (mAppBaseInfo == null)
            return;
        String url = mAppBaseInfo.getDownloadUrl();
        if (!TextUtils.isEmpty(url)) {
            if (url.startsWith("market://")) {
                addState(KEY_STATISTICS_DOWNLOAD_BUTTON_CODE);
                Util.openMarketUrl(getActivity(), url, null);
                return;
            }
        }
        // Each case carries out the action the button currently offers and records a stat for it.
        switch (mButtonState) {
            case BUTTON_STATE_NONE: // 下载
                // A new download. downloadApp chooses between the direct apk download and the NPK
                // dialog.
                downloadApp(mAppBaseInfo);
                break;
            case BUTTON_STATE_STOP: // 继续
                addState(KEY_STATISTICS_RESUME_BUTTON_CODE);
                resumeTask();
                break;
            // The download is waiting or running, so this click pauses it.
            case BUTTON_STATE_RESUME: // 停止
                pauseTask();
                addState(KEY_STATISTICS_STOP_BUTTON_CODE);
                break;
            case BUTTON_STATE_OPEN: // 打开
                addState("btn_open");
                Util.startApp(getActivity(), mAppBaseInfo.getAppId());
                break;
            // Installs from the tracked record's stored path. When no record is tracked, the click
            // only records the stat.
            case BUTTON_STATE_INSTALL: // 安装
                addState("btn_open");
                if (mDownloadRecord != null) {
                    CheckAndInstall.checkAndInstall(getActivity(), mDownloadRecord.pkgName, mDownloadRecord.appDestPath);
                }

                break;
            case BUTTON_STATE_ERROR: // 重试
                addState("btn_retry");
                resumeTask();
                break;
            // No package is available, so the click only records the stat.
            case BUTTON_STATE_NO_APK:
                addState(KEY_STATISTICS_DOWNLOAD_BUTTON_CODE);
                break;
            case BUTTON_STATE_MARKET:
                addState(KEY_STATISTICS_DOWNLOAD_BUTTON_CODE);
                Util.openMarketUrl(getActivity(), mAppBaseInfo.getDownloadUrl(), null);
                break;

            default:
                break;
        }

    }

    /**
     * 下载游戏
     * 
     * @param baseInfo
     */
    private void downloadApp(AppDetailsBaseInfo baseInfo) {
        // The category score is updated and the stat is sent before the network check, so both are
        // recorded even when no download can start.
        RecommSysHelper.putCategoryScore(baseInfo.getCategory(), "score_app_download");

        addState(KEY_STATISTICS_DOWNLOAD_BUTTON_CODE);

        com.brivovia.gamecenter.network.NetworkState networkState = BrivoViaApplication.getInstance().getNetworkState();
        if (networkState == com.brivovia.gamecenter.network.NetworkState.UNAVAILABLE) {
            Util.showToast(getActivity(), R.string.toast_msg_no_network_tip);
        } else {
            BrivoViaApplication.getInstance().addStat("btn_down_detailpage", mStatisticsMap);
            // Past the offline check, a null service means the click does nothing more.
            if (mDownloadService != null) {

                String appName = baseInfo.getAppName();
                String pkgName = baseInfo.getAppId();
                String versionName = baseInfo.getVersionName();
                int versionCode = baseInfo.getVersionCode();
                String sourceAppURL = baseInfo.getDownloadUrl();
                String iconUrl = baseInfo.getIconUrl();
                String signMd5 = baseInfo.getSignature();
                // An NPK game downloads the apk directly only when the apk alone is missing.
                // Otherwise the dialog chooses, and its record comes back through
                // onDownloadCallback.
                if (isNpk()) {
                    if (isDownloadApkOnly) {
                        mDownloadRecord = mDownloadService.startDownloadTask(appName, pkgName, versionName, versionCode, sourceAppURL, iconUrl,
                                signMd5, gameId, 0, 0, null, false);
                    } else {
                        showNpkDialog();
                    }
                } else {
                    // The returned record is kept, so later progress messages can be matched
                    // against its pkgName.
                    mDownloadRecord = mDownloadService.startDownloadTask(appName, pkgName, versionName, versionCode, sourceAppURL, iconUrl,
                            signMd5, gameId, 0, 0, null, false);
                }
            }
        }

    }

    private void showNpkDialog() {

        // isDownloadDataOnly is passed so the dialog knows only the data package is needed, as set
        // by initButtonState.
        new NpkDialogController(getActivity(), mAppBaseInfo).showDialog(isDownloadDataOnly).setDialogDownloadCallback(this);

    }

    @Override
    public void onDownloadCallback(DownloadRecord downloadRecord, boolean showProgress) {
        if (downloadRecord != null) {
            mDownloadRecord = downloadRecord;
            if (showProgress) {
                initButtonState();
            }
        }

    }

    private void addState(String btn) {
        // Because a missing key also makes get return null, the test holds whenever "value" is
        // absent. The game id is therefore stored once, and later calls keep that first value.
        if (!mStatisticsMap.containsKey("value") && TextUtils.isEmpty(mStatisticsMap.get("value"))) {
            mStatisticsMap.put("value", String.valueOf(gameId));
        }
        // The map is shared with the open-detail helpers and the download stat, so every stat sent
        // from here carries "primary" as "guidedetail".
        mStatisticsMap.put("primary", "guidedetail");
        BrivoViaApplication.getInstance().addStat(btn, mStatisticsMap);
    }

    // -------------------------------------------------------------------------

    /**
     * 下载进度更新，提示文字
     */
    private void onPrepareUI(final String pkg, final int versionCode) {
        // Pump messages may arrive on another thread, so the work is posted to the UI thread and
        // the filters run there.
        TaskExecutor.runTaskOnUiThread(new Runnable() {

            @Override
            public void run() {

                if (mAppBaseInfo == null) {
                    return;
                }
                String appPkg = mAppBaseInfo.getAppId();
                // Accepts the app's own package, or, for NPK games only, the data package. For
                // example, with appPkg "a.b", "a.b.obb" passes only when isNpk is true.
                if (!pkg.equals(appPkg) && !(isNpk() && pkg.equals(appPkg + ".obb"))) {
                    return;
                }
                // Messages for another version of the same package are ignored.
                if (versionCode != mAppBaseInfo.getVersionCode()) {
                    return;
                }

                BrivoViaDAO dao = BrivoViaApplication.getInstance().getBrivoViaDAO();
                if (mDownloadRecord == null) {
                    mDownloadRecord = dao.getDownloadRecordByPkgName(pkg);
                }
                // If the tracked record belongs to the other package of an NPK pair, the record
                // for the message's package is loaded in its place.
                if (mDownloadRecord != null && !mDownloadRecord.pkgName.equals(pkg)) {
                    mDownloadRecord = dao.getDownloadRecordByPkgName(pkg);
                }
                if (mDownloadRecord != null) {
                    // 当前已经开始下载
                    mDownloadRecord.state = DownloadRecord.STATE_PREPARE;
                    updateViewForDownloadState();
                }
            }
        });

    }

    /**
     * Filters against the tracked record's package rather than the app's, so progress for
     * whichever package the button follows is applied.
     */
    private void onProgressUI(final String pkg, final int versionCode, final int state, final long receivedByte,
            final long totalByte) {
        TaskExecutor.runTaskOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mDownloadRecord == null || mAppBaseInfo == null) {
                    return;
                }
                // 检查是否同步
                String downloadPkg = mDownloadRecord.pkgName;
                // Besides an exact match, a tracked record named pkg + ".obb" is accepted for NPK
                // games.
                if (!downloadPkg.equals(pkg) && !(isNpk() && downloadPkg.equals(pkg + ".obb"))) {
                    return;
                }

                if (versionCode != mAppBaseInfo.getVersionCode()) {
                    return;
                }
                // The counts from the message overwrite the record in memory, and
                // updateViewForDownloadState then redraws progress, text and state from it.
                mDownloadRecord.state = state;
                mDownloadRecord.setTotalFileLength(totalByte);
                mDownloadRecord.setTotalDownloadedBytes(receivedByte);
                updateViewForDownloadState();

            }
        });

    }

    /**
     * After a matching cancel, the tracked record is dropped and initButtonState rebuilds the
     * button from the database.
     */
    private void onCancelUI(final String pkg, final int versionCode) {
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDownloadRecord == null || mAppBaseInfo == null) {
                    return;
                }
                // 检查是否同步
                String downloadPkg = mDownloadRecord.pkgName;
                if (!downloadPkg.equals(pkg) && !(isNpk() && downloadPkg.equals(pkg + ".obb"))) {
                    return;
                }

                if (versionCode != mAppBaseInfo.getVersionCode()) {
                    return;
                }

                mDownloadRecord = null;
                initButtonState();

            }
        });

    }

    /**
     * Writes the raw state value from onReceiveMessage into the tracked record.
     * updateViewForDownloadState then matches that value against the DownloadRecord state
     * constants.
     */
    private void postUIForDownloadState(final String pkg, final int versionCode, final int state) {
        TaskExecutor.runTaskOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDownloadRecord == null || mAppBaseInfo == null) {
                    return;
                }
                // 检查是否同步
                String downloadPkg = mDownloadRecord.pkgName;
                if (!downloadPkg.equals(pkg) && !(isNpk() && downloadPkg.equals(pkg + ".obb"))) {
                    return;
                }

                if (versionCode != mAppBaseInfo.getVersionCode()) {
                    return;
                }

                mDownloadRecord.state = state;
                updateViewForDownloadState();
            }
        });

    }

    /**
     * 暂停任务
     */
    private void pauseTask() {

        // Pauses the task under the tracked record's package, which is the data package when the
        // button follows an NPK data download.
        if (mDownloadService != null && mDownloadRecord != null) {
            mDownloadService.pauseDownloadTask(mDownloadRecord.pkgName, mAppBaseInfo.getVersionCode());
        }
    }

    /**
     * 重新开始下载任务
     */
    private void resumeTask() {
        // Offline shows a toast. On Wi-Fi the task resumes at once when a record is tracked. On
        // any other network a confirmation dialog is shown, naming the tracked package or, with no
        // record, the app id.
        NetworkState networkState = BrivoViaApplication.getInstance().getNetworkState();
        if (networkState == com.brivovia.gamecenter.network.NetworkState.UNAVAILABLE) {
            Util.showToast(getActivity(), R.string.toast_msg_no_network_tip);
        } else if (networkState == com.brivovia.gamecenter.network.NetworkState.WIFI) {
            if (mDownloadService != null && mAppBaseInfo != null && mDownloadRecord != null) {
                mDownloadService.resumeDownloadTask(mDownloadRecord.pkgName, mAppBaseInfo.getVersionCode());
            }
        } else {
            // 显示3G对话框，

            if (mDownloadService != null) {
                DialogUtil.showConfirmContinueDlg(getActivity(), mDownloadService,
                        mDownloadRecord != null ? mDownloadRecord.pkgName : mAppBaseInfo.getAppId(),
                        mAppBaseInfo.getVersionCode());
            }
        }
    }

    /**
     * Nothing is saved until a guide has loaded. The class loader is set before each Parcelable is
     * put, and the two lists are saved as ArrayLists.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        if (mGuide != null) {
            outState.setClassLoader(GuideModel.class.getClassLoader());
            outState.putParcelable("guide", mGuide);
            outState.putLong("guideId", guideId);

            outState.setClassLoader(GuideModel.class.getClassLoader());
            outState.putParcelableArrayList("guideList", (ArrayList<GuideModel>) mGuideList);

            outState.setClassLoader(GiftEntity.class.getClassLoader());
            outState.putParcelableArrayList("giftList", (ArrayList<GiftEntity>) mGiftList);

        }
    }

    /**
     * Restores the guide first, so initGuideDetailInfo sets gameId and mAppBaseInfo before the
     * related lists are shown again.
     */
    public void restoreInstanceState(Bundle savedInstanceState) {

        if (savedInstanceState != null) {

            // The class loader must be set before getParcelable, so the GuideModel class can be
            // found when the bundle is read.
            savedInstanceState.setClassLoader(GuideModel.class.getClassLoader());
            mGuide = savedInstanceState.getParcelable("guide");
            guideId = savedInstanceState.getLong("guideId");
            if (mGuide != null) {
                initGuideDetailInfo(mGuide);
            }

            savedInstanceState.setClassLoader(GuideModel.class.getClassLoader());
            mGuideList = savedInstanceState.getParcelableArrayList("guideList");
            // initMoreGuide drops the current guide's title again; since the saved list no longer
            // contains it, nothing more is removed.
            if (mGuideList != null) {
                initMoreGuide(mGuideList);
            }

            savedInstanceState.setClassLoader(GiftEntity.class.getClassLoader());
            mGiftList = savedInstanceState.getParcelableArrayList("giftList");
            if (mGiftList != null) {
                initMoreGift(mGiftList);
            }
        }
    }

    @Override
    public void onReceiveMessage(Message message) {
        if (getActivity() == null) {
            return;
        }
        Bundle bundle = (Bundle) message.data;
        // A Bundle without "pkg" leaves an empty string, which matches no package in the filter
        // below.
        String pkg = "";
        if (bundle.containsKey("pkg")) {
            pkg = bundle.getString("pkg");
        }

        if (mAppBaseInfo == null) {
            return;
        }

        String appPkg = mAppBaseInfo.getAppId();
        // Uses the same apk-or-obb filter as onPrepareUI, so other apps' messages stop here before
        // any Bundle field is read.
        if (!pkg.equals(appPkg) && !(isNpk() && pkg.equals(appPkg + ".obb"))) {
            return;
        }

        // Missing fields default to 0. A message without "versioncode" then fails the version
        // check in the UI handlers unless the app's version code is also 0.
        int versionCode = 0;
        if (bundle.containsKey("versioncode")) {
            versionCode = bundle.getInt("versioncode");
        }
        long totalFileLength = 0;
        if (bundle.containsKey("filelength")) {
            totalFileLength = bundle.getLong("filelength");
        }
        long downloadedBytes = 0;
        if (bundle.containsKey("downloadlength")) {
            downloadedBytes = bundle.getLong("downloadlength");
        }

        // Install and uninstall rebuild the whole button. Cancel, prepare and progress have their
        // own handlers, and the other four pass a fixed state value to postUIForDownloadState.
        // Message types without a case do nothing after the filters.
        switch (message.type) {
            case PACKAGE_INSTALLED:
            case PACKAGE_UNINSTALLED:
                // 游戏安装
                initButtonState();
                break;
            case PACKAGE_DOWNLOAD_CANCEL:
                onCancelUI(pkg, versionCode);
                break;
            case PACKAGE_DOWNLOAD_COMPLETE:
                postUIForDownloadState(pkg, versionCode, 3);
                break;
            case PACKAGE_DOWNLOAD_ERROR:
                postUIForDownloadState(pkg, versionCode, 4);
                break;
            case PACKAGE_DOWNLOAD_PAUSE:
                postUIForDownloadState(pkg, versionCode, 2);
                break;
            case PACKAGE_DOWNLOAD_PREPARE:
                onPrepareUI(pkg, versionCode);
                break;
            case PACKAGE_DOWNLOAD_RESUME:
                postUIForDownloadState(pkg, versionCode, 0);
                break;
            case PACKAGE_DOWNLOAD_PROGRESS_UPDATE:
                // Progress messages always carry state value 1, with the byte counts read above;
                // onProgressUI copies them into the tracked record.
                onProgressUI(pkg, versionCode, 1, downloadedBytes, totalFileLength);
                break;
        }
    }
}
