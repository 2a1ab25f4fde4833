/*
 * Shows the detail page for one game, whose id comes from the fragment arguments. It fetches the
 * game's base info and an editor's-choice list through Api callbacks, fills the header, and
 * manages the intro, comment, gift and guide tabs through FragmentHelper. A single progress button
 * is driven by mButtonState, which initButtonState and updateViewForDownloadState set and
 * clickDownloadBtn reads. Download and install events arrive from the message pump and are
 * filtered by package name (or name plus ".obb" for npk apps) and version code. They are then
 * posted to the UI thread to update mDownloadRecord. Listeners are registered in onCreate and
 * removed in onDestroy, and button logic runs only once mAppBaseInfo has been set by a successful
 * base-info callback.
 */
package com.brivovia.gamecenter.fragment;

import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.db.BrivoViaDAO;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.model.AppDetailsBaseInfo;
import com.brivovia.gamecenter.model.ObbRecord;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.pojo.DownloadRecord;
import com.brivovia.gamecenter.pojo.NotificationsInfo;
import com.brivovia.gamecenter.service.DownloadService;
import com.brivovia.gamecenter.task.AppStateManager;
import com.brivovia.gamecenter.task.CheckAndInstall;
import com.brivovia.gamecenter.util.DialogUtil;
import com.brivovia.gamecenter.util.FragmentHelper;
import com.brivovia.gamecenter.util.NotificationUtil;
import com.brivovia.gamecenter.util.NpkDialogController;
import com.brivovia.gamecenter.util.RecommSysHelper;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.DeleLineTextView;
import com.brivovia.gamecenter.widget.EditorItemView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.brivovia.gamecenter.widget.SmallRatingBar;
import com.brivovia.gamecenter.widget.horizontallistView.HListView;
import com.brivovia.gamecenter.widget.processbutton.SubmitProcessButton;

import java.util.HashMap;
import java.util.List;

/**
 * Acts as click listener for the tabs and the download button, as the npk dialog's download
 * callback, and as a message pump receiver for package and download events.
 */
public class AppDetailsFragment extends BaseFragment implements
		View.OnClickListener, NpkDialogController.DialogDownloadCallback, MessageCallback {
		

	/**
	 * Button modes kept in mButtonState and switched on in clickDownloadBtn. STOP means the task
	 * is paused and a click resumes it. RESUME means the task is waiting or running and a click
	 * pauses it.
	 */
	private static final int BUTTON_STATE_NONE = 0;
	private static final int BUTTON_STATE_STOP = 1;
	private static final int BUTTON_STATE_RESUME = 2;
	private static final int BUTTON_STATE_OPEN = 3;
	private static final int BUTTON_STATE_INSTALL = 4;
	private static final int BUTTON_STATE_ERROR = 5;
	private static final int BUTTON_STATE_NO_APK = 6;
	private static final int BUTTON_STATE_MARKET = 7;

	/**
	 * Progress button whose text, progress and mode follow the tracked download; initView stores
	 * appDownloadBtnHandler in its tag.
	 */
	private SubmitProcessButton appDownloadBtn;

	protected FragmentHelper mFragmentHelper;
	/**
	 * Download record the button currently reflects. For npk apps it is either the apk record or
	 * the data record whose package name ends in ".obb"; null means no task is tracked.
	 */
	private DownloadRecord mDownloadRecord;

	/**
	 * Replaced in onCreate by the "statistics" argument and so may be null. It is sent with
	 * download and button stats, addState may add a "value" entry to it, and onDestroy clears it.
	 */
	private HashMap<String, String> mStatisticsMap = new HashMap<String, String>();

	private RoundedImageView icon;
	private DownloadService mDownloadService;

	private int mButtonState;

	private AppDetailsBaseInfo mAppBaseInfo;

	/**
	 * Game id from the "gameid" argument, 0 when absent; used for both Api requests and every stat
	 * sent from this page.
	 */
	private int gameId;

	private boolean isDaily3App;// 是否可以显示推荐

	private Api mApi;

	/**
	 * Set by initButtonState when only the apk is needed for an npk app (upgrade, or data already
	 * complete). downloadApp then starts the apk task directly instead of opening the npk dialog.
	 * Only the branch where neither record exists resets it to false.
	 */
	private boolean isDownloadApkOnly;

	/**
	 * Set when the npk apk is in place but its data is not; passed to the npk dialog by
	 * showNpkDialog.
	 */
	private boolean isDownloadDataOnly;
	
	/**
	 * Non-null when the page was opened from a notification. It selects the "pushservice"
	 * recommendation score keys and the notification stat source.
	 */
	private NotificationsInfo mNotificationsInfo;

	/**
	 * Guards setIntroInfo so the intro fragment receives base data only once, after both the
	 * fragment and the data are ready.
	 */
	private boolean isSetIntroInfo;
	
	/**
	 * Tab view ids in a fixed order: 0 intro, 1 comment, 2 gift button, 3 guide. The fragments for
	 * each tab are registered under the id at the matching index.
	 */
	int[] tabId;

	private Fragment currentFragment;

	/**
	 * When true, the first click on the gift tab sends no extra "btn_detail_tab" stat. initView
	 * sets it when the page opens on that tab, because addTabStat already reports that case.
	 */
	private boolean isGiftTabSelected = false;
	
	private boolean isGuideTabSelected = false;

	/**
	 * View id of the tab to open first, from the "openTabId" argument; 0 means the default intro
	 * tab.
	 */
	private int openTabId = 0;

	/**
	 * Any message posted to this handler performs a download click counted as coming from a
	 * dialog, so the stat source becomes "successdialog".
	 */
	private Handler appDownloadBtnHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			clickDownloadBtn(true);
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentPage = "gamedetail";
		lastTab = "intro";
		Bundle bundle = getBundleArguments();
		// A missing bundle is replaced by an empty one, so gameId and openTabId fall back to 0 and
		// from to null.
		if (bundle == null) {
			bundle = new Bundle();
		}
		gameId = bundle.getInt("gameid");
		
		from = bundle.getString("from");
		openTabId = bundle.getInt("openTabId");
		mStatisticsMap = (HashMap<String, String>) bundle
				.getSerializable("statistics");
		if (bundle.containsKey("daily3")) {
			isDaily3App = bundle.getBoolean("daily3");
		} else {
			isDaily3App = false;
		}
		// check notification
		mNotificationsInfo = NotificationUtil.addNotificationClickState(getActivity().getIntent());
		if (mNotificationsInfo != null) {
			String statfrom = "msg";
			if (mNotificationsInfo.fromGcm == 1) {
				statfrom = "gcm";
			}
			BrivoViaApplication.getInstance().addStat("btn_click",statfrom, String.valueOf(gameId), String.valueOf(mNotificationsInfo.code));
		}
		
		mApi = new Api(getActivity(), BrivoViaApplication.getInstance().getCustomUA());
		// May be null; every download, pause and resume path checks it before use.
		mDownloadService = BrivoViaApplication.getInstance().getBoundDownloadService();
		// Must run after mApi is created, since it registers the two Api callbacks on it.
		registListener();
	}

	private void initActionbar() {
		ActionBarController actionBarController = new ActionBarController(
				mRootView, R.id.actionbar, this);
		actionBarController.setActivity(getActivity());
	}

	/**
	 * Runs once, when the root view is first inflated. Intro and comment fragments are always
	 * registered; gift and guide fragments are registered here only when openTabId asks for them,
	 * otherwise later by the base-info callback. The mAppBaseInfo checks cover the usual case
	 * where base info has not arrived yet.
	 */
	private void initView() {
		initActionbar();
		tabId = new int[] { R.id.intro,
				R.id.comment, R.id.tabBtnGift, R.id.tabGuide };

		mFragmentHelper = new FragmentHelper(getChildFragmentManager(),R.id.fragment_container);
		mFragmentHelper.addFragmentItem(new FragmentHelper.OperationInfo(getActivity(),
				tabId[0], AppIntroFragment.class));

		Bundle commentBundle = new Bundle();
		commentBundle.putInt("gameid", gameId);
		mFragmentHelper.addFragmentItem(new FragmentHelper.OperationInfo(getActivity(),
				tabId[1], AppCommentFragment.class, commentBundle));

		// The gift tab uses separate ids: tabBtnGift is the clickable button and tabGift is the
		// container that is shown or hidden. The guide tab uses tabGuide for both.
		for (int i = 0; i < tabId.length; i++) {
			mRootView.findViewById(tabId[i]).setOnClickListener(this);
		}
		// Gift and guide tabs can appear, and openTabId is honoured, only when
		// GlobalVars.currentVersion equals 17. In every other case both tabs are hidden and intro
		// is shown.
		if (GlobalVars.currentVersion == 17) {
			mRootView.findViewById(R.id.tabGift).setVisibility(View.GONE);
			mRootView.findViewById(R.id.tabGuide).setVisibility(View.GONE);
			if (openTabId != 0) {
				int id = openTabId;
				// A requested gift tab is shown and its fragment registered even before base info
				// is known. In that case the coming-soon flag passed to GiftFragment is 0.
				if(id == R.id.tabBtnGift) {
					isGiftTabSelected = true;		
					if (mAppBaseInfo != null) {
						// 预告tab，也显示礼包
						mAppBaseInfo.setHasGift(1);						
					}
					mRootView.findViewById(R.id.tabGift).setVisibility(View.VISIBLE);
					int hasCommingSoon = 0;
					if (mAppBaseInfo != null) {
						hasCommingSoon = mAppBaseInfo.hasGiftComingSoon;
					}
					Bundle bundle = new Bundle();
					bundle.putInt("gameid", gameId);
					bundle.putInt("commingSoonTips", hasCommingSoon);
					mFragmentHelper.addFragmentItem(new FragmentHelper.OperationInfo(
							getActivity(), tabId[2], GiftFragment.class,bundle));
					
				} else if (mAppBaseInfo != null && (mAppBaseInfo.getHasGift() == 1 || mAppBaseInfo.getHasGiftComingSoon() == 1)) {
					isGiftTabSelected = true;
					mRootView.findViewById(R.id.tabGift).setVisibility(View.VISIBLE);
					int hasCommingSoon = 0;
					if (mAppBaseInfo != null) {
						hasCommingSoon = mAppBaseInfo.hasGiftComingSoon;
					}
					Bundle bundle = new Bundle();
					bundle.putInt("commingSoonTips", hasCommingSoon);
					bundle.putInt("gameid", gameId);
					mFragmentHelper.addFragmentItem(new FragmentHelper.OperationInfo(
							getActivity(), tabId[2], GiftFragment.class,bundle));
				}
				
				// The guide tab is shown when it was requested or when base info already reports a
				// guide. Its id is sent as a long, unlike the other tabs.
				if (id== R.id.tabGuide || (mAppBaseInfo != null && mAppBaseInfo.getHasGuide() == 1)) {
					isGuideTabSelected = true;
					if (mAppBaseInfo != null) {
						mAppBaseInfo.setHasGuide(1);
					}
					mRootView.findViewById(R.id.tabGuide).setVisibility(View.VISIBLE);
					Bundle bundle = new Bundle();
					bundle.putLong("gameid", gameId);
					mFragmentHelper.addFragmentItem(new FragmentHelper.OperationInfo(
							getActivity(), tabId[3], AppDetailGuideFragment.class,bundle));
				}
				
				
				
				// Opens whichever tab id was requested; this can also be intro or comment, which
				// are always registered.
				switchFragment( id);
				mRootView.findViewById(id).setSelected(true);
			} else {
				switchFragment( tabId[0]);
				mRootView.findViewById(tabId[0]).setSelected(true);

			}

			
			
			// The gift badge stays visible until the first gift tab click stores 1 under
			// "giftFirstClick".
			int firstClick = Prefs.getSharedPreferences().getInt("giftFirstClick", 0);
			if (firstClick == 0) {
				mRootView.findViewById(R.id.ivGiftBadge).setVisibility(View.VISIBLE);
			}
		} else {
			mRootView.findViewById(R.id.tabGift).setVisibility(View.GONE);
			mRootView.findViewById(R.id.tabGuide).setVisibility(View.GONE);
			mRootView.findViewById(R.id.intro).setSelected(true);
			int id = R.id.intro;
			switchFragment( id);
		}

		initNoNetworkView(mRootView);

		icon = (RoundedImageView) mRootView.findViewById(R.id.app_image);
		appDownloadBtn = (SubmitProcessButton) mRootView.findViewById(R.id.app_download_btn);
		// Storing the handler as the tag lets holders of the button trigger a dialog-sourced
		// download click.
		appDownloadBtn.setTag(appDownloadBtnHandler);
		appDownloadBtn.setOnClickListener(this);
		
		addTabStat();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept and reused, so initView does not run again on later calls.
		// Without base info, both requests are sent and the loading view is shown; with it, only
		// the button state is recomputed from the stored info.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.app_detail_fragment, container,false);
			initView();
		}

		if (mAppBaseInfo == null) {
			mApi.getAppBaseInfo(getActivity(), gameId);
			mApi.getFeatureDetails(getActivity(), 1, 15, "editorchoice", "");
			setLoadingViewVisible(View.VISIBLE);
		} else {
			initButtonState();
		}

		return super.onCreateView(inflater, container, savedInstanceState);
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegistListener();
		Util.releaseImageDrawable(icon);
		if (mAppBaseInfo != null) {
			if(mNotificationsInfo != null){
				RecommSysHelper.putCategoryScore(mAppBaseInfo.getCategory(), "score_pushservice_app_detail_exit");
			}else{
				RecommSysHelper.putCategoryScore(mAppBaseInfo.getCategory(), "score_app_detail_exit");
			}
			
		}
		if (mStatisticsMap != null) {
			mStatisticsMap.clear();
		}
	}

	/**
	 * Subscribes to all ten package and download event types handled in onReceiveMessage;
	 * unRegistListener removes the same ten.
	 */
	private void registListener() {
		mApi.registerOnGetAppBaseInfoCallback(onGetAppBaseInfoCallback);
		mApi.registerOnGetFeatureDeatialsCallback(onGetAppCommonInfoCallback);
		BrivoViaApplication.getInstance().getMessagePump().register(com.brivovia.gamecenter.message.Message.Type.PACKAGE_INSTALLED, this);
		BrivoViaApplication.getInstance().getMessagePump().register(com.brivovia.gamecenter.message.Message.Type.PACKAGE_UNINSTALLED, this);
		BrivoViaApplication.getInstance().getMessagePump().register(com.brivovia.gamecenter.message.Message.Type.PACKAGE_DOWNLOAD_CANCEL, this);
		BrivoViaApplication.getInstance().getMessagePump().register(com.brivovia.gamecenter.message.Message.Type.PACKAGE_DOWNLOAD_COMPLETE, this);
		BrivoViaApplication.getInstance().getMessagePump().register(com.brivovia.gamecenter.message.Message.Type.PACKAGE_DOWNLOAD_ERROR, this);
		BrivoViaApplication.getInstance().getMessagePump().register(com.brivovia.gamecenter.message.Message.Type.PACKAGE_DOWNLOAD_PAUSE, this);
		BrivoViaApplication.getInstance().getMessagePump().register(com.brivovia.gamecenter.message.Message.Type.PACKAGE_DOWNLOAD_PREPARE, this);
		BrivoViaApplication.getInstance().getMessagePump().register(com.brivovia.gamecenter.message.Message.Type.PACKAGE_DOWNLOAD_RESUME, this);
		BrivoViaApplication.getInstance().getMessagePump().register(com.brivovia.gamecenter.message.Message.Type.PACKAGE_DOWNLOAD_PROGRESS_UPDATE, this);
		BrivoViaApplication.getInstance().getMessagePump().register(com.brivovia.gamecenter.message.Message.Type.PACKAGE_DOWNLOAD_RECV_LENGTH, this);
	}

	private void unRegistListener() {
		// The Api part runs at most once because mApi is set to null afterwards.
		if (mApi != null) {
			mApi.unregisterOnGetAppBaseInfoCallback(onGetAppBaseInfoCallback);
			mApi.unregisterOnGetFeatureDeatialsCallback(onGetAppCommonInfoCallback);
			mApi.setNullable(null);
			mApi = null;
		}

		BrivoViaApplication.getInstance().getMessagePump().unregister(com.brivovia.gamecenter.message.Message.Type.PACKAGE_INSTALLED, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(com.brivovia.gamecenter.message.Message.Type.PACKAGE_UNINSTALLED, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(com.brivovia.gamecenter.message.Message.Type.PACKAGE_DOWNLOAD_CANCEL, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(com.brivovia.gamecenter.message.Message.Type.PACKAGE_DOWNLOAD_COMPLETE, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(com.brivovia.gamecenter.message.Message.Type.PACKAGE_DOWNLOAD_ERROR, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(com.brivovia.gamecenter.message.Message.Type.PACKAGE_DOWNLOAD_PAUSE, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(com.brivovia.gamecenter.message.Message.Type.PACKAGE_DOWNLOAD_PREPARE, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(com.brivovia.gamecenter.message.Message.Type.PACKAGE_DOWNLOAD_RESUME, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(com.brivovia.gamecenter.message.Message.Type.PACKAGE_DOWNLOAD_PROGRESS_UPDATE, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(com.brivovia.gamecenter.message.Message.Type.PACKAGE_DOWNLOAD_RECV_LENGTH, this);
	}

	
	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Makes the editor-choice area visible and shows the tab's fragment. setIntroInfo runs 200 ms
	 * later because it only delivers data to a fragment that reports isAdded.
	 */
	private void switchFragment( int id) {

		mRootView.findViewById(R.id.editor_choice_layout).setVisibility(View.VISIBLE);
		currentFragment = mFragmentHelper.show(id, true);
		TaskExecutor.scheduleTaskOnUiThread(200L, new Runnable() {
			@Override
			public void run() {
				setIntroInfo();
			}
		});
	}
	
	/**
	 * Delivers base info to the intro fragment only when it is the added current fragment and the
	 * data exists. It is called both after a tab switch and after base info arrives, so whichever
	 * happens second succeeds.
	 */
	private void setIntroInfo(){
		if (!isSetIntroInfo) {
			if (currentFragment != null && currentFragment.isAdded()
					&& currentFragment instanceof AppIntroFragment) {
				AppIntroFragment fragment = (AppIntroFragment) currentFragment;
				if (mAppBaseInfo != null) {
					fragment.setBaseData(mAppBaseInfo);
					isSetIntroInfo = true;
				}
			}
		}
	}

	/**
	 * Ignored once the fragment has no activity. Loading is hidden for any code; code 1 stops
	 * there, and code 0 with a non-null result fills the page. Any other code does nothing
	 * further.
	 */
	private Api.OnGetAppBaseInfoCallback onGetAppBaseInfoCallback = new Api.OnGetAppBaseInfoCallback() {

		@Override
		public void onGetAppBaseInfo(int code, AppDetailsBaseInfo result) {
			if (getActivity() != null) {
				setLoadingViewVisible(View.GONE);
				// The no-network view is shown whenever the network is unavailable, whatever the
				// response code.
				if (BrivoViaApplication.getInstance().getNetworkState() == NetworkState.UNAVAILABLE) {
					setNoNetworkVisible(0);
				}
				if (code == 1) {
					return;
				} else if (code == 0) {
					if (result != null) {
						mAppBaseInfo = result;

						if (mNotificationsInfo != null) {
							RecommSysHelper.putCategoryScore(mAppBaseInfo.getCategory(), "score_pushservice_app_detail_enter");
						}else {
							RecommSysHelper.putCategoryScore(mAppBaseInfo.getCategory(), "socre_app_detail_enter");
						}

						// Runs before the header is filled, so the button reflects install and
						// download state as soon as the data exists.
						initButtonState();
						// The editor reason block appears only for pages opened with daily3 true
						// and a non-empty brief.
						if (isDaily3App
								&& !TextUtils.isEmpty(mAppBaseInfo.getBrief())) {
							mRootView.findViewById(R.id.editor_rason_layout).setVisibility(View.VISIBLE);
							setTextViewtext(R.id.editor_rason,mAppBaseInfo.getBrief());
						} 						
						SmallRatingBar srAppRating = (SmallRatingBar) mRootView.findViewById(R.id.srAppRating);
						srAppRating.setRating(mAppBaseInfo.getRate());
						DeleLineTextView separate = (DeleLineTextView) mRootView.findViewById(R.id.app_status);
						double price = mAppBaseInfo.getOfficialPrice();
						// A price of 0 shows the free text. Otherwise the unit and the double
						// value are joined and struck through, e.g. unit "USD" and price 2 give
						// "USD 2.0 ".
						if (price == 0) {
							separate.setText(getString(R.string.free));
						} else {
							
							separate.setText(mAppBaseInfo.getOfficialPriceUnit()+ " " +  price + " ");
							separate.showLine(true);
						}
						setTextViewtext(R.id.tvAppName,  result.getAppName());
						mRootView.findViewById(R.id.tvAppName).setTag(mAppBaseInfo);
						
						setTextViewtext(R.id.tvDownloadCount, Util.getDownloadCountStr(result.getDownloadCount()));
						String appSize;
						// A package size of 0 or less is shown as ">1M".
						if (result.getPackageSize() > 0) {
							appSize = Util.getFileSizeStr(result.getPackageSize());
						} else {
							appSize = ">1M";
						}
						setTextViewtext(R.id.tvAppSize, appSize);

						setIntroInfo();

						VolleyImageLoaderUtil.getInstance().load(icon,result.getIconUrl());
						NotificationUtil.addNotificationDisplayState(mNotificationsInfo);

						
						 // Shows the gift tab when there is a gift or one coming soon. The
						 // fragment is registered only when getFragmentItem returns null for it,
						 // so it is not added twice after initView.
						 if (mAppBaseInfo.getHasGift() == 1 || mAppBaseInfo.getHasGiftComingSoon() == 1) {
							 mRootView.findViewById(R.id.tabGift).setVisibility(View.VISIBLE);
							Bundle bundle = new Bundle();
							bundle.putInt("commingSoonTips", mAppBaseInfo.getHasGiftComingSoon());
							bundle.putInt("gameid", gameId);
							FragmentHelper.OperationInfo giftInfo = new FragmentHelper.OperationInfo(getActivity(), tabId[2], GiftFragment.class,bundle);
							FragmentHelper.OperationInfo operationInfo = mFragmentHelper.getFragmentItem(giftInfo);
							if (operationInfo == null) {
								mFragmentHelper.addFragmentItem(giftInfo);	
							}
						}
						 if (mAppBaseInfo.getHasGuide()==1) {
							mRootView.findViewById(R.id.tabGuide).setVisibility(View.VISIBLE);
							Bundle bundle = new Bundle();
							bundle.putLong("gameid", gameId);
							FragmentHelper.OperationInfo operationInfo = new FragmentHelper.OperationInfo(
									getActivity(), tabId[3], AppDetailGuideFragment.class,bundle);
							if (mFragmentHelper.getFragmentItem(operationInfo) == null) {
								mFragmentHelper.addFragmentItem(operationInfo);			
							}
						}

						 // Broadcasts FRAGMENT_DISCUSS_SHOW with the forum id so receivers can
						 // show the discussion tab.
						 if (mAppBaseInfo.getHasDiscuss() == 1) {// 显示热议tab
							BrivoViaApplication.getInstance().getMessagePump().broadcastMessage(com.brivovia.gamecenter.message.Message.Type.FRAGMENT_DISCUSS_SHOW,mAppBaseInfo.getFid());
						}

						try {
							// Only when no gift exists yet but one is coming soon, the flag value
							// (always 1 here) is broadcast as FRAGMENT_GIFT_COMMING_SOON.
							if (mAppBaseInfo.getHasGift() == 0&& mAppBaseInfo.getHasGiftComingSoon() == 1) {
								Object object = mAppBaseInfo.getHasGiftComingSoon();
								BrivoViaApplication
										.getInstance()
										.getMessagePump()
										.broadcastMessage(	com.brivovia.gamecenter.message.Message.Type.FRAGMENT_GIFT_COMMING_SOON,object);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	};

	/**
	 * Code 0 with a list builds a new adapter for the horizontal editor's-choice list. In
	 * right-to-left layouts the last item is selected so the list opens at that end.
	 */
	private Api.OnGetFeatureDeatialsCallback onGetAppCommonInfoCallback = new Api.OnGetFeatureDeatialsCallback() {
		@SuppressLint("NewApi")
		@Override
		public void onGetFeatureDeatials(int code, List<App> result, int page, int count, String url, String picUrl, String desc,String title, String ctype) {
			if (getActivity() != null) {
				if (code == 1) {
					return;
				} else if (code == 0
						&& result != null) {
					HListView hListView = (HListView) mRootView.findViewById(R.id.editor_choice_horizontal_view);
					AppDetailHorizScrollViewAdapter adapter = new AppDetailHorizScrollViewAdapter(result);
					hListView.setAdapter(adapter);
					if (Util.isRTL() && hListView.getAdapter() != null) {
						hListView.setSelection(adapter.getCount() - 1);
					}
					
				}

			}
		}
	};

	/**
	 * 初始化状态
	 */
	private void initButtonState() {
		String url = mAppBaseInfo.getDownloadUrl();


		// Resets the button's look before new text and mode are applied.
		appDownloadBtn.setNormalState();
		if (TextUtils.isEmpty(url)) {
			setDownloadBtnText(R.string.coming_soon);
			mButtonState = BUTTON_STATE_NO_APK;
		} else if (url.startsWith("market://")) {
			setDownloadBtnText(R.string.fastdownload);
			mButtonState = BUTTON_STATE_MARKET;
		} else {
			setDownloadBtnText(R.string.fastdownload);

			if (mAppBaseInfo.getPackageSize() == 0 ) {
				setDownloadBtnText(R.string.coming_soon);
				mButtonState = BUTTON_STATE_NO_APK;
			} else {
				AppStateManager.AppState appState = AppStateManager.getInstance(
						mApp).getAppStateByPkg(mAppBaseInfo.getAppId());
				if (appState != null && appState.isUpgradable()) {// 有更新
					setDownloadBtnText(R.string.upgrade);
					isDownloadApkOnly = true;
					mButtonState = BUTTON_STATE_NONE;
				} else {
					String pkg = mAppBaseInfo.getAppId();
					BrivoViaDAO dao = BrivoViaApplication.getInstance().getBrivoViaDAO();
					// 针对npk应用的处理
					if (isNpk()) { 
						// Without an activity nothing is set, and mButtonState keeps its previous
						// value.
						if (getActivity() != null) {
							DownloadRecord downloadRecord = dao.getDownloadRecordByPkgName(pkg);
							DownloadRecord dataDownloadRecord = dao.getDownloadRecordByPkgName(pkg + ".obb");
							boolean isApkInstall = isAppInstall();

							// Example: apk record complete and no data record, but the obb record
							// state is complete, so the button shows open. If the obb state is
							// anything else, the button offers a data-only download.
							boolean isApkDownloadComplete = downloadRecord != null && downloadRecord.state == DownloadRecord.STATE_COMPLETE;
							if (isApkDownloadComplete) {// apk下载完成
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
										mDownloadRecord = dataDownloadRecord;
										updateViewForDownloadState();
									}
								} else {
									if (dao.getObbRecordStateByPkg(pkg) == ObbRecord.STATE_COMPLETE) {
										mButtonState = BUTTON_STATE_OPEN;
										setDownloadBtnText(R.string.open);
									} else {
										mButtonState = BUTTON_STATE_NONE;
										setDownloadBtnText(R.string.download_data);
										isDownloadDataOnly = true;
									}
								}
							} else {// apk没下载完成
								// Apk not fully downloaded but installed: complete data means
								// open; incomplete data is tracked. With no data record, an apk
								// record is tracked if one exists, otherwise a data-only download
								// is offered.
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
										if (downloadRecord != null) {
											mDownloadRecord = downloadRecord;
											updateViewForDownloadState();
										} else {
											mButtonState = BUTTON_STATE_NONE;
											setDownloadBtnText(R.string.download_data);
											isDownloadDataOnly = true;
										}
									}
								} else {
									// Not installed: an unfinished apk record is tracked first.
									// Complete data then offers an apk-only download, and
									// incomplete data is tracked. With neither record, a full
									// download is offered with both flags cleared.
									if (downloadRecord != null) {
										mDownloadRecord = downloadRecord;
										updateViewForDownloadState();
									} else {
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
											mButtonState = BUTTON_STATE_NONE;
											isDownloadDataOnly = false;
											isDownloadApkOnly = false;
											setDownloadBtnText(R.string.fastdownload);
										}
									}
								}
							}
						}
					} else {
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

	

	/**
	 * Silently skipped when the root view is not yet inflated.
	 */
	private void setTextViewtext(int resId, String text) {
		if (mRootView != null) {
			TextView tv = (TextView) mRootView.findViewById(resId);
			tv.setText(text);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_left:
			onBackPressed();
			break;
		case R.id.app_download_btn:
			clickDownloadBtn(false);
			break;
		case R.id.intro:
			tabSelected(v.getId());
			logAction("intro");
			break;
		case R.id.comment:
			tabSelected(v.getId());
			logAction("comment");
			break;
		case R.id.tabBtnGift:
			// The first gift tab click hides the badge and stores 1 so the badge never returns.
			int firstClick = Prefs.getSharedPreferences().getInt("giftFirstClick", 0);
			if (firstClick == 0) {
				mRootView.findViewById(R.id.ivGiftBadge).setVisibility(View.GONE);
				Prefs.putObj("giftFirstClick", 1);
			}
			
			tabSelected(v.getId());
			logAction("gift");

			if (!isGiftTabSelected) {
				BrivoViaApplication.getInstance().addStat("btn_detail_tab", "gamedetail", String.valueOf(gameId), "gift");
				isGiftTabSelected = true;
			}
			break;
		case R.id.tabGuide:
			tabSelected(v.getId());
			logAction("guide");

			if (!isGuideTabSelected) {
				BrivoViaApplication.getInstance().addStat("btn_detail_tab", "gamedetail", String.valueOf(gameId), "guide");
				isGuideTabSelected = true;
			}
			break;
		}

	}



	/**
	 * Records a tab transition. Example: from intro to comment sends ("btn_tab",
	 * "appdetail.comment", "", "intro"), then lastTab becomes "comment".
	 */
	private void logAction(String tab) {
		currentTab = tab;
		BrivoViaApplication.getInstance().addStat("btn_tab", "appdetail." + tab,"", lastTab);
		lastTab = tab;
	}

	/**
	 * Shows the fragment and marks only the clicked tab as selected among the four ids.
	 */
	private void tabSelected(int id) {
		switchFragment( id);
		for (int tab : tabId) {
			if (tab == id) {
				mRootView.findViewById(tab).setSelected(true);
			} else {
				mRootView.findViewById(tab).setSelected(false);
			}
		}
	}

	/**
	 * 点击下载事件
	 */
	private void clickDownloadBtn(boolean fromDialog) {
		if (mAppBaseInfo != null) {
			String url = mAppBaseInfo.getDownloadUrl();
			if (!TextUtils.isEmpty(url) && url.startsWith("market://")) {
				if (fromDialog) {
					BrivoViaApplication.getInstance().addStat("btn_down", "successdialog", ""+ gameId,"");
				} else {
					addState("btn_down");
				}
				Util.openMarketUrl(getActivity(), url, null);
			} else {
				switch (mButtonState) {
				case BUTTON_STATE_NONE:
					if (fromDialog) {
						BrivoViaApplication.getInstance().addStat("btn_down", "successdialog", ""+ gameId,"");
					} else {
						addState("btn_down");
					}
					// Starts the download flow; for npk apps it may open the data dialog instead.
					downloadApp(mAppBaseInfo);
					break;
				case BUTTON_STATE_STOP:
					addState("btn_resume");
					resumeTask();
					break;
				case BUTTON_STATE_RESUME:
					pauseTask();
					addState("btn_pause");
					break;
				case BUTTON_STATE_OPEN:
					addState("btn_open");
					Util.startApp(getActivity(), mAppBaseInfo.getAppId());
					break;
				// Installs from the tracked record's path; with no record the click only sends the
				// stat.
				case BUTTON_STATE_INSTALL:
					addState("btn_open");
					if (mDownloadRecord != null) {
						CheckAndInstall.checkAndInstall(getActivity(),mDownloadRecord.pkgName, mDownloadRecord.appDestPath);
					}
					break;
				case BUTTON_STATE_ERROR:
					addState("btn_retry");
					resumeTask();
					break;
				// Coming-soon apps only report the click.
				case BUTTON_STATE_NO_APK:
					if (fromDialog) {
						BrivoViaApplication.getInstance().addStat("btn_down", "successdialog", ""+ gameId,"");
					} else {
						addState("btn_down");
					}
					break;
				case BUTTON_STATE_MARKET:
					if (fromDialog) {
						BrivoViaApplication.getInstance().addStat("btn_down", "successdialog", ""+ gameId,"");
					} else {
						addState("btn_down");
					}
					Util.openMarketUrl(getActivity(),mAppBaseInfo.getDownloadUrl(), null);
					break;
				}
			}
		}
	}

	/** 下载 **/
	private void downloadApp(AppDetailsBaseInfo appBaseInfo) {
		if (mNotificationsInfo != null) {
			RecommSysHelper.putCategoryScore(appBaseInfo.getCategory(), "score_pushservice_app_download");
		}else {
			RecommSysHelper.putCategoryScore(appBaseInfo.getCategory(), "score_app_download");
		}

		
		NetworkState networkState = BrivoViaApplication.getInstance().getNetworkState();
		if (networkState == NetworkState.UNAVAILABLE) {// 未连接网络
			Util.showToast(getActivity(), R.string.toast_msg_no_network_tip);
		} else {
			BrivoViaApplication.getInstance().addStat("btn_down_detailpage",mStatisticsMap);
			if (mDownloadService != null) {
				String appName = appBaseInfo.getAppName();
				String pkgName = appBaseInfo.getAppId();
				String versionName = appBaseInfo.getVersionName();
				int versionCode = appBaseInfo.getVersionCode();
				String appUrl = appBaseInfo.getDownloadUrl();
				String iconUrl = appBaseInfo.getIconUrl();
	
				String signature = appBaseInfo.getSignature();
				if (isNpk()) {
					if (isDownloadApkOnly) {
						mDownloadRecord = mDownloadService.startDownloadTask(appName, pkgName, versionName, versionCode,
										appUrl, iconUrl, signature, gameId, 0L, 0L, null, false);
					} else {
						showNpkDialog();
					}

				} else {// 直接下载安装包
					mDownloadRecord = mDownloadService.startDownloadTask(appName, pkgName, versionName, versionCode,
								appUrl, iconUrl, signature, gameId, 0L, 0L, null, false);
				}
			}
		}
	}

	/**
	 * Opens the npk download dialog, data-only when isDownloadDataOnly is set, and registers this
	 * fragment for its result.
	 */
	private void showNpkDialog() {
		NpkDialogController controller = new NpkDialogController(getActivity(), mAppBaseInfo);
		controller.showDialog(isDownloadDataOnly).setDialogDownloadCallback(this);
	}

	

	

	/**
	 * Adds "value" set to gameId only when the map has no such key. A null map is passed to
	 * addStat as is.
	 */
	private void addState(String action) {
		if (mStatisticsMap != null) {
			if (!mStatisticsMap.containsKey("value") && TextUtils.isEmpty(mStatisticsMap.get("value"))) {
				mStatisticsMap.put("value",String.valueOf(gameId));
			}
		}
		
		BrivoViaApplication.getInstance().addStat(action,mStatisticsMap);
	}

	@Override
	public void refreshData() {
		if (getActivity() != null) {
			mApi.getAppBaseInfo(getActivity(), gameId);
			mApi.getFeatureDetails(getActivity(), 1, 15, "editorchoice", "");
		}
	}

	

	/**
	 * Pauses by the tracked record's package name, so for npk data this pauses the ".obb" task.
	 */
	private void pauseTask() {
		if (mDownloadService != null && mDownloadRecord != null) {
			mDownloadService.pauseDownloadTask(mDownloadRecord.pkgName,mAppBaseInfo.getVersionCode());
		}
	}

	/**
	 * On Wi-Fi the task resumes directly; with no network a toast is shown. On other networks a
	 * confirm dialog is shown for the record's package, or for the app id when no record is
	 * tracked.
	 */
	private void resumeTask() {
		NetworkState networkState = BrivoViaApplication.getInstance().getNetworkState();
		if (networkState == NetworkState.UNAVAILABLE) {// 未连接网络
			Util.showToast(getActivity(), R.string.toast_msg_no_network_tip);
		} else if (networkState == NetworkState.WIFI) {
			if (mDownloadService != null && mAppBaseInfo != null&& mDownloadRecord != null) {
				mDownloadService.resumeDownloadTask(mDownloadRecord.pkgName,mAppBaseInfo.getVersionCode());
			}
		} else {
			if (mDownloadService != null) {
				DialogUtil.showConfirmContinueDlg(getActivity(),mDownloadService, mDownloadRecord != null ? mDownloadRecord.pkgName : mAppBaseInfo.getAppId(),mAppBaseInfo.getVersionCode());
			}
		}
	}

	/**
	 * Runs on the UI thread for events about this app or its ".obb" data with the same version
	 * code. If no record is tracked, or the tracked one belongs to the other package, it reloads
	 * the record from the DAO before marking it as preparing.
	 */
	private void onPrepareUI(final String pkg, final int versionCode) {
		TaskExecutor.runTaskOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mAppBaseInfo != null) {
					String pn = mAppBaseInfo.getAppId();
					if ((pkg.equals(pn) || (isNpk() && pkg.equals(pn+ ".obb")))&& versionCode == mAppBaseInfo.getVersionCode()) {
						BrivoViaDAO dao = BrivoViaApplication.getInstance().getBrivoViaDAO();
						if (mDownloadRecord == null) {
							mDownloadRecord = dao.getDownloadRecordByPkgName(pkg);
						}
						if (mDownloadRecord != null&& !mDownloadRecord.pkgName.equals(pkg)) {
							mDownloadRecord = dao.getDownloadRecordByPkgName(pkg);
						}

						if (mDownloadRecord != null) {
							mDownloadRecord.state = DownloadRecord.STATE_PREPARE;
							updateViewForDownloadState();
						}
					}
				}

			}
		});
	}

	/**
	 * Updates state, size and downloaded bytes of the tracked record only. Unlike onPrepareUI it
	 * never loads a record, so progress is ignored until one is tracked.
	 */
	private void onProgressUI(final String pkg, final int versionCode,
			final int state, final long downloadedBytes, final long totalSize) {
		TaskExecutor.runTaskOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mDownloadRecord != null && mAppBaseInfo != null) {
					String dpn = mDownloadRecord.pkgName;
					if ((dpn.equals(pkg) || (isNpk() && dpn.equals(pkg+ ".obb")))&& versionCode == mAppBaseInfo.getVersionCode()) {
						mDownloadRecord.state = state;
						mDownloadRecord.setTotalFileLength(totalSize);
						mDownloadRecord.setTotalDownloadedBytes(downloadedBytes);
						updateViewForDownloadState();
					}
				}

			}
		});
	}

	/**
	 * Drops the tracked record and recomputes the button from stored records, so a cancelled task
	 * falls back to its pre-download mode.
	 */
	private void onCancelUI(final String pkg, final int versionCode) {
		TaskExecutor.runTaskOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mDownloadRecord != null && mAppBaseInfo != null) {
					String dpn = mDownloadRecord.pkgName;
					if ((dpn.equals(pkg) || (isNpk() && dpn.equals(pkg+ ".obb")))&& versionCode == mAppBaseInfo.getVersionCode()) {
						mDownloadRecord = null;
						initButtonState();
					}
				}

			}
		});
	}

	// 一些通过下载记录就可以直接设置界面的状态
	private void postUIForDownloadState(final String pkg,
			final int versionCode, final int state) {
		TaskExecutor.runTaskOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mDownloadRecord != null && mAppBaseInfo != null) {
					String dpn = mDownloadRecord.pkgName;
					if ((dpn.equals(pkg) || (isNpk() && dpn.equals(pkg+ ".obb")))&& versionCode == mAppBaseInfo.getVersionCode()) {
						mDownloadRecord.state = state;
						updateViewForDownloadState();
					}
				}

			}
		});
	}

	/**
	 * Percent done. Example: 30,000,000 of 120,000,000 bytes gives 25. The multiply runs in long
	 * before the divide, and a total of 0 or less shows 0 instead of dividing.
	 */
	private void setProgress(long downloadBytes, long totalSize) {
		if (totalSize > 0) {
			int progress = (int) (downloadBytes * 100 / totalSize);
			appDownloadBtn.setProgress(progress);
		} else {
			appDownloadBtn.setProgress(0);
		}
	}

	
	
	/**
	 * Skipped when detached, so the text can lag behind mButtonState, which callers still set.
	 */
	private void setDownloadBtnText(int msgResid) {
		if (getActivity() != null && this.isAdded()) {
			this.appDownloadBtn.setText(getActivity().getResources().getString(msgResid));
		}
	}

	private boolean isNpk() {
		return Util.isNpkApp(mAppBaseInfo);
	}

	/**
	 * Maps the tracked record's state to button text, progress and mode. A record that is complete
	 * counts as installed only when the installed versionCode equals the record's; a different
	 * version or a failed lookup shows install.
	 */
	private void updateViewForDownloadState() {
		if (mDownloadRecord != null && getActivity() != null) {
			switch (mDownloadRecord.state) {
			case DownloadRecord.STATE_PREPARE:
				appDownloadBtn.setProgress(0);
				setDownloadBtnText(R.string.waitting);
				mButtonState = BUTTON_STATE_RESUME;
				break;
			case DownloadRecord.STATE_DOWNLOADING:
				setProgress(mDownloadRecord.getTotalDownloadedBytes(),mDownloadRecord.getTotalFileLength());
				setDownloadBtnText(R.string.pause);
				mButtonState = BUTTON_STATE_RESUME;
				break;
			case DownloadRecord.STATE_STOP:
				setProgress(mDownloadRecord.getTotalDownloadedBytes(),mDownloadRecord.getTotalFileLength());
				setDownloadBtnText(R.string.resume);
				mButtonState = BUTTON_STATE_STOP;
				break;
			case DownloadRecord.STATE_COMPLETE:
				appDownloadBtn.setProgress(100);
				if (Util.isAppInstalled(getActivity(), mDownloadRecord.pkgName)) {
					try {
						int versionCode = getActivity().getPackageManager().getPackageInfo(mDownloadRecord.pkgName, 0).versionCode;
						if (versionCode == mDownloadRecord.versionCode) {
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
				// The error case passes -1 to the progress button.
				appDownloadBtn.setProgress(-1);
				setDownloadBtnText(R.string.retry);
				mButtonState = BUTTON_STATE_ERROR;
				break;
			}
		}

	}

	/**
	 * False when detached; reads mAppBaseInfo, so it requires base info.
	 */
	private boolean isAppInstall() {
		return getActivity() != null&& Util.isAppInstalled(getActivity(), mAppBaseInfo.getAppId());
	}

	@Override
	public void onDownloadCallback(DownloadRecord _downloadRecord,boolean isWifiLater) {
		if (getActivity() != null && _downloadRecord != null) {
			mDownloadRecord = _downloadRecord;
			if (isWifiLater) {
				initButtonState();
			}
		}
	}

	@Override
	public void onReceiveMessage(com.brivovia.gamecenter.message.Message message) {
		if (getActivity() != null) {
			int versionCode = 0;
			String pkgName = "";
			long filelength = 0;
			long downloadlength = 0;

			Bundle bl = (Bundle)message.data;

			if (bl.containsKey("pkg")) {
				pkgName = bl.getString("pkg");
			}

			if (mAppBaseInfo != null) {
				String appId = mAppBaseInfo.getAppId();
				if (pkgName.equals(appId) || (isNpk() && pkgName.equals(appId + ".obb"))) {
					if (bl.containsKey("versioncode")) {
						versionCode = bl.getInt("versioncode");
					}
					if (bl.containsKey("filelength")) {
						filelength = bl.getLong("filelength");
					}
					if (bl.containsKey("downloadlength")) {
						downloadlength = bl.getLong("downloadlength");
					}

					switch (message.type) {
					case PACKAGE_DOWNLOAD_PREPARE:
						onPrepareUI(pkgName, versionCode);
						break;
					case PACKAGE_DOWNLOAD_PROGRESS_UPDATE:
						onProgressUI(pkgName, versionCode,1, downloadlength,filelength);
						break;
					case PACKAGE_DOWNLOAD_COMPLETE:
						postUIForDownloadState(pkgName, versionCode,3);
						break;
					case PACKAGE_DOWNLOAD_PAUSE:
						postUIForDownloadState(pkgName, versionCode,2);
						break;
					case PACKAGE_DOWNLOAD_RESUME:
						postUIForDownloadState(pkgName, versionCode,0);
						break;
					case PACKAGE_DOWNLOAD_ERROR:
						postUIForDownloadState(pkgName, versionCode,4);
						break;
					case PACKAGE_DOWNLOAD_CANCEL:
						onCancelUI(pkgName, versionCode);
						break;
					case PACKAGE_INSTALLED:
					// Install and uninstall change which branch initButtonState takes, so the
					// whole button state is rebuilt.
					case PACKAGE_UNINSTALLED:
						initButtonState();
						break;
					default:
						break;
					}
				}
			}
		}
	}
	
	/**
	 * Null until the first successful base-info response.
	 */
	public AppDetailsBaseInfo getAppDetails() {
		return mAppBaseInfo;
	}

	/**
	 * Feeds the editor's-choice list; each row is an EditorItemView bound to one App.
	 */
	private class AppDetailHorizScrollViewAdapter extends BaseAdapter {
		List<App> app;

		public AppDetailHorizScrollViewAdapter(List<App> app) {
			this.app = app;
		}

		@Override
		public int getCount() {
			return app == null ? 0 : app.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			// Views are recycled, but the app, stats map and click callback are set again for each
			// position.
			if (convertView == null) {
				convertView = new EditorItemView(getActivity());
			}
			((EditorItemView) convertView).setApp(app.get(position));
			
			// Per-row stats: "primary" is editor, "value" is the shown game and "secondary" is
			// this page's game. A click opens that game's detail page and logs the same map.
			final HashMap<String, String> statisticsMap = new HashMap<String, String>();
			statisticsMap.put("primary","editor");
			statisticsMap.put("value",String.valueOf(app.get(position).getGameId()));
			statisticsMap.put("secondary", String.valueOf(gameId));
			((EditorItemView) convertView).setStatisticsMap(statisticsMap);
			((EditorItemView) convertView).setClickCallback(new EditorItemView.OnClickCallback() {
				@Override
				public void onClick(App app) {
					if (app != null) {
						Util.openAppDetails(getActivity(),app.getGameId(), statisticsMap,"");
						BrivoViaApplication.getInstance().addStat("btn_click",statisticsMap);
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * 添加Tab统计
	 */
	private void addTabStat() {
		// Reports a gift or guide tab opened through openTabId, only when the arguments carried a
		// statistics map with a "primary" entry.
		if (mStatisticsMap != null && mStatisticsMap.containsKey("primary")) {
			if(this.openTabId != 0) {
				int id = this.openTabId;
				if (id == R.id.tabBtnGift) {
					BrivoViaApplication.getInstance().addStat("btn_detail_tab", mStatisticsMap.get("primary"), String.valueOf(gameId), "gift");
				} else if (id == R.id.tabGuide) {
					BrivoViaApplication.getInstance().addStat("btn_detail_tab", mStatisticsMap.get("primary"), String.valueOf(gameId), "guide");
				}
			}
		}
	}
	
	@Override
	public boolean goBack() {
		if (!BrivoViaApplication.getInstance().isMainActivityStart) {
			if (TextUtils.isEmpty(from) || !from.equals("hotgames")) {
				Util.openMainActivity(getActivity(), "popup");
				getActivity().finish();
			}
		}
		return super.goBack();
	}

}
