/*
 * Shows one game gift on a detail page, as a list with a header (gift code and whether it was
 * picked up), a description, up to three more gifts of the same game, guides and gifts from other
 * games, plus one button that downloads, installs, resumes or opens the game. The gift comes
 * either straight from the arguments or from a gift list request, whose response picks the gift
 * whose id matches. After that, a guide request runs, and its success or failure always chains
 * into the other-games request; an app detail request runs when no package name is known.
 * Responses return through onResponseSuccess and onResponseFailure and are routed by the type of
 * the request tag. Download, install and account events from the application's message pump keep
 * mDownloadRecord and mButtonState, and with them the button, up to date; the subscriptions are
 * registered in onCreate and dropped in onDestroy.
 */
package com.brivovia.gamecenter.fragment;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.adapter.GiftDetailListAdapter;
import com.brivovia.gamecenter.db.BrivoViaDAO;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.Message.Type;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.model.AppDetailsBaseInfo;
import com.brivovia.gamecenter.model.GuideModel;
import com.brivovia.gamecenter.model.ObbRecord;
import com.brivovia.gamecenter.model.gift.GiftDetailEntity;
import com.brivovia.gamecenter.model.gift.GiftDetailItemEntity;
import com.brivovia.gamecenter.model.gift.GiftEntity;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.pojo.DownloadRecord;
import com.brivovia.gamecenter.pojo.NotificationsInfo;
import com.brivovia.gamecenter.requests.GetGuideListRequest;
import com.brivovia.gamecenter.requests.GiftDetailAPPDetailRequest;
import com.brivovia.gamecenter.requests.GiftDetailOtherGameListRequest;
import com.brivovia.gamecenter.requests.GiftListRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.service.DownloadService;
import com.brivovia.gamecenter.task.AppStateManager;
import com.brivovia.gamecenter.task.CheckAndInstall;
import com.brivovia.gamecenter.util.DialogUtil;
import com.brivovia.gamecenter.util.NotificationUtil;
import com.brivovia.gamecenter.util.NpkDialogController;
import com.brivovia.gamecenter.util.RecommSysHelper;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.GiftGetSuccessDialog;
import com.brivovia.gamecenter.widget.processbutton.SubmitProcessButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the response listener for every request it creates, as the subscriber to the
 * application's message pump, and as the callback of the data-pack download dialog.
 */
public class GiftDetailFragment extends BaseFragment implements
		ResponseCallbackListener, MessageCallback, NpkDialogController.DialogDownloadCallback {
	/**
	 * Set by each constructor call, so getInstance returns the fragment created most recently;
	 * this class never clears it, including after onDestroy.
	 */
	private static GiftDetailFragment instance;

	/**
	 * These values are stored in mButtonState by initButtonState and updateViewForDownloadState,
	 * and clickDownloadBtn switches on them to pick the action for a tap. RESUME covers a waiting
	 * or running download, so a tap pauses it; STOP is a paused download, so a tap resumes it.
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
	 * Gifts of the same game other than the one shown. formData refills it from the gift list, and
	 * changeToOtherGift swaps entries in place.
	 */
	private ArrayList<GiftEntity> others;
	/**
	 * Id of the gift being shown; formData selects, from the returned list, the entry whose id
	 * equals this value.
	 */
	private long kaid;
	private int gameId;
	private GiftEntity giftItem;
	/**
	 * Always 1 in this class; it is used as the page number for the gift, guide and other-games
	 * requests.
	 */
	private int pageindex = 1;
	/**
	 * Page size for the guide and other-games requests, and it matches the three slots each of
	 * those sections shows.
	 */
	private int pagesize = 3;
	/**
	 * Page size for the gift list request; a nonzero "totalCount" argument replaces the default of
	 * 11.
	 */
	private int pageGiftSize = 11;
	/**
	 * Package name of the game. When it is empty, sendLinkDetailRequest also asks for app details
	 * so that it can be filled in.
	 */
	private String pkg;
	private ListView giftDetailList;
	private GiftDetailListAdapter adapter;
	private SubmitProcessButton appDownloadBtn;
	/**
	 * Stays null until it arrives as "appBaseInfo" in the arguments or from the app detail
	 * response; the button and download paths check it before use.
	 */
	AppDetailsBaseInfo appInfo;
	Bundle data;
	/**
	 * Starts as true and is set to false once appInfo is known and the package is not installed.
	 * While false, a tap on the button goes to clickDownloadBtn instead of launching the game.
	 */
	private boolean isAppDownload = true;
	/**
	 * Download record the button currently reflects. For split apps it can be the APK record or
	 * the data record stored under the package name plus ".obb".
	 */
	private DownloadRecord mDownloadRecord;
	private int mButtonState;
	private DownloadService mDownloadService;
	private HashMap<String, String> mStatisticsMap = new HashMap<String, String>();
	/**
	 * Guide and other-games list sections built from their responses. They are kept so that
	 * initDataFormClient can add them again when it rebuilds the list.
	 */
	private GiftDetailItemEntity itemGuide;
	private GiftDetailItemEntity itemOther;
	/**
	 * Set by initButtonState. isDownloadDataOnly is passed to the split-app dialog, and
	 * isDownloadApkOnly makes downloadApp start the APK task directly without that dialog.
	 */
	private boolean isDownloadDataOnly;// 是否是单独下数据
	private boolean isDownloadApkOnly;// 是否是单独下APK
	/**
	 * List model handed to the adapter; each call to initDataFormClient replaces it with a new
	 * one.
	 */
	private GiftDetailEntity detail;
	/**
	 * True when the arguments carry a nonempty "pkg". It switches back navigation to the main page
	 * and stops the success dialog and the state broadcast.
	 */
	public boolean fromSDK = false;

	protected BrivoViaApplication mApp;
	/**
	 * Public and only ever reset to false in this class; while it is true, ACCOUNT_UNLOGIN shows
	 * the invalid-gift layout.
	 */
	public boolean isPageSrartLogin = false;// 蒙版页是否已进入未登录状态
	/**
	 * Set when a gift is picked up outside an SDK launch; onDestroy then broadcasts
	 * GIFT_STATE_CHANGE.
	 */
	public boolean isGiftStatusChange = false;// 礼包的数据变更
	/**
	 * Non-null when the page was opened from a notification. It is assigned after initData in
	 * onCreateView, so the first initDataFormClient call there still sees the earlier value.
	 */
	private NotificationsInfo mNotificationsInfo;// 通知栏跳转需要标记

	/**
	 * Records itself as the shared instance, which other code reaches through getInstance to post
	 * to giftGetSuccessHandler.
	 */
	public GiftDetailFragment() {
		instance = this;
	}

	public static GiftDetailFragment getInstance() {
		return instance;
	}

	/**
	 * Subscribes to the message pump before any view exists; every download handler checks appInfo
	 * before touching the views. The bound download service can be null, and the download methods
	 * check it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 注册消息中心
		registMsg();
		mApp = BrivoViaApplication.getInstance();
		mDownloadService = mApp.getBoundDownloadService();
	}

	/**
	 * initView must run before initData because initData writes to the button and the list;
	 * fromSDK must be set before initView because it picks the home icon.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.gift_activity, container, false);
		data = getBundleArguments();
		String from = "";
		// Only a nonempty "pkg" marks an SDK launch; a present but empty value leaves fromSDK
		// false.
		if (data.containsKey("pkg")) {
			from = data.getString("pkg");
			if (!TextUtils.isEmpty(from))
				fromSDK = true;
		}
		// A "totalCount" of 0 is ignored, so the page size stays at 11; any other value replaces
		// it.
		if (data.containsKey("totalCount")) {
			if (data.getInt("totalCount") != 0) {
				pageGiftSize = data.getInt("totalCount");
			}
		}
		initView();
		initData(data);

		// 通知栏点击状态更新
		mNotificationsInfo = NotificationUtil.addNotificationClickState(getActivity().getIntent());
		return mRootView;
	}

	/**
	 * Builds the action bar, whose left button goes to the main page for SDK launches and
	 * otherwise acts like back, and wires the single game button.
	 */
	private void initView() {
		ActionBarController actionBar = new ActionBarController(mRootView,
				R.id.giftDetailActionBar, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.action_bar_left:
							if (fromSDK) {
								toMainPage();
							} else {
								onBackPressed();
							}
							break;
						case R.id.action_bar_right:
							break;
						default:
							break;
						}
					}
				});
		if (fromSDK) {
			actionBar.setActionBarLeftBtnRes(R.drawable.sdk_home_icon);
		}
		actionBar.setActivity(getActivity());
		giftDetailList = (ListView) mRootView.findViewById(R.id.gift_list);
		appDownloadBtn = (SubmitProcessButton) mRootView
				.findViewById(R.id.gift_detail_btn_play);
		appDownloadBtn.setOnClickListener(new View.OnClickListener() {

			// Chooses in order: an SDK gift launches pkg; no app info shows a toast; a package not
			// installed goes through the download state machine; otherwise the game is launched.
			@Override
			public void onClick(View arg0) {
				// detail.fromSDK is true only when initDataFromSDK ran with a nonempty pkg, which
				// happens on the gift list path.
				if (detail != null && detail.fromSDK) {
					appDownloadBtn.setProgress(-1);
					Util.startApp(getActivity(), pkg);
				} else {
					if (appInfo == null) {
						Toast.makeText(getActivity(),
								R.string.gift_app_no_install,
								Toast.LENGTH_SHORT).show();
					} else if (!isAppDownload) {
						clickDownloadBtn();
					} else {
						appDownloadBtn.setProgress(-1);
						Util.startApp(getActivity(), pkg);
					}

				}
			}
		});
	}

	/**
	 * A "from" value equal to "client" (any case) means the caller already passed the gift entity.
	 * Any other value means only ids are known, and the gift list must be fetched.
	 */
	private void initData(Bundle data) {
		if (data.containsKey("from")
				&& data.getString("from").equalsIgnoreCase("client")) {

			initDataFormClient(data);
			// 礼包搜索跳转
			appInfo = data.getParcelable("appBaseInfo");
			// Without app info, both the package and the button state are unknown, so app details
			// and guides are requested together.
			if (appInfo == null) {
				requestAppDetail();
				sendGuidesRequest();
			} else {
				// initButtonState reads appInfo directly, so it can run before pkg is assigned.
				initButtonState();
				pkg = appInfo.getAppId();
				if (!Util.isAppInstalled(getActivity(), appInfo.getAppId())) {
					isAppDownload = false;
				}
				sendLinkDetailRequest();
			}
		} else {
			setLoadingViewVisible(View.VISIBLE);
			// 普通跳转
			kaid = data.getLong("giftid");
			// The game id arrives as a long and is narrowed to an int for the requests and the
			// stats.
			gameId = (int) data.getLong("gameid");
			try {
				pkg = data.getString("pkg");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// true sends the session id and uid when a user is logged in; the gift's pickup state
			// depends on that user.
			sendGiftDetailRequest(true);
		}

	}

	/**
	 * Sends the game id as a string; the response is handled by the GiftDetailAPPDetailRequest
	 * branch of onResponseSuccess.
	 */
	private void requestAppDetail() {
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("gameId", String.valueOf(gameId));
		GiftDetailAPPDetailRequest request = GiftDetailAPPDetailRequest
				.createRequest(getActivity(), reqParams, this);
		request.sendRequest();
	}

	/**
	 * Reached through giftGetSuccessHandler with FLAG_COPY_GIFT_CODE; it uses the text-only
	 * clipboard API and confirms with a toast.
	 */
	private void copyGiftCode(String giftCode) {
		ClipboardManager cmb = (ClipboardManager) getActivity()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		cmb.setText(giftCode);
		Toast.makeText(getActivity(),
				getResources().getString(R.string.gift_code_copy_success),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * The dialog receives the negation of insideGame and the install flag. Its use button launches
	 * the game, or records a stat and starts the download when the game is not installed.
	 */
	private void showGiftGetSuccessDialog(boolean insideGame, String giftCode) {
		DialogUtil.showSuccessDialog(getActivity(), !insideGame, isAppDownload,
				giftCode, new GiftGetSuccessDialog.ItemClickListener() {

					@Override
					public void onItemClick(View view, int index) {
						switch (view.getId()) {
						case R.id.gift_success_dialog_use_btn:
							// SDK gifts launch the package directly, whatever the install flag
							// says.
							if (detail.fromSDK) {
								Util.startApp(getActivity(), pkg);
							} else {
								if (isAppDownload) {
									if (appInfo == null) {
										Toast.makeText(getActivity(),
												R.string.gift_app_no_install,
												Toast.LENGTH_SHORT).show();
									} else {
										Util.startApp(getActivity(), pkg);
									}
								} else {
									BrivoViaApplication.getInstance().addStat("btn_down", "successdialog",
											gameId + "", "");
									downloadApp(appInfo);
								}
							}
							break;

						default:
							break;
						}
					}
				});

	}

	/**
	 * The loading view may be missing from the layout, so a lookup that returns null is ignored.
	 */
	@Override
	protected void setLoadingViewVisible(int visiblable) {
		View v = mRootView.findViewById(R.id.loading_view);
		if (v != null)
			v.setVisibility(visiblable);
	}

	/**
	 * position indexes others. The chosen gift is removed and the current one is appended, so the
	 * list keeps its size: with others [A,B,C], current G and position 1, B is shown and others
	 * becomes [A,C,G]. The same list object goes into the bundle.
	 */
	public void changeToOtherGift(int position) {
		Bundle changeBundle = new Bundle();
		changeBundle.putSerializable("giftItem", others.get(position));
		others.remove(position);
		others.add(giftItem);
		changeBundle.putSerializable("otherItems", others);
		// initDataFormClient creates a new detail with fromSDK set to false, so the flag is saved
		// and written back to keep SDK behaviour after the switch.
		final boolean tempSDKFlag = detail.fromSDK;
		initDataFormClient(changeBundle);
		detail.fromSDK = tempSDKFlag;
	}

	/**
	 * Used after a gift list response. With a known package, the button reads Open and the rebuilt
	 * detail is marked as an SDK gift, so taps launch the package.
	 */
	private void initDataFromSDK(Bundle data) {
		initDataFormClient(data);
		if (!TextUtils.isEmpty(pkg)) {
			appDownloadBtn.setText(R.string.open);
			detail.fromSDK = true;
		}
	}

	/**
	 * Rebuilds the whole list in the order header (type 0), info (1), more gifts (2), guides (3)
	 * and other games (4). When there is no gift entity, it only shows the invalid layout and
	 * leaves the old detail and adapter in place.
	 */
	private void initDataFormClient(Bundle data) {
		giftItem = (GiftEntity) data.getSerializable("giftItem");
		if (giftItem == null) {
			mRootView.findViewById(R.id.gift_detail_invalid_layout)
					.setVisibility(View.VISIBLE);
		} else {
			kaid = giftItem.getId();
			gameId = giftItem.getGameId();
			if (mNotificationsInfo != null) {
				BrivoViaApplication.getInstance().addStat("btn_gift", "giftdetail", gameId + "",
						kaid + "");
			}
			// A missing "otherItems" leaves others null, and the more-gifts section is then
			// skipped.
			others = (ArrayList<GiftEntity>) data.getSerializable("otherItems");
			detail = new GiftDetailEntity();
			detail.fromSDK = false;
			detail.gameId = giftItem.getGameId();
			detail.giftId = giftItem.getId();
			detail.gameName = giftItem.getTitle();
			// 头部信息
			GiftDetailItemEntity itemHeader = new GiftDetailItemEntity();
			itemHeader.itemType = 0;
			itemHeader.header = (GiftDetailItemEntity.HeaderEntity) itemHeader
					.getEntityInstance(0);
			itemHeader.header.appName = giftItem.getTitle();
			itemHeader.header.iconUrl = giftItem.getIconUrl();
			itemHeader.header.giftName = giftItem.getGiftName();
			itemHeader.header.giftCode = giftItem.getGiftCode();
			// The pickup state comes from the server's "state" field (see formData); the success
			// handler sets it to 1 once a gift is received.
			itemHeader.header.isReceived = giftItem.getPickupType();
			// Any nonzero distribute type counts as a gift used inside the game.
			itemHeader.header.getInsideGame = giftItem.getDistributeType() != 0 ? true
					: false;
			detail.list.add(itemHeader);
			// 礼包详细介绍
			GiftDetailItemEntity itemInfo = new GiftDetailItemEntity();
			itemInfo.itemType = 1;
			itemInfo.info = (GiftDetailItemEntity.InfoEntity) itemHeader
					.getEntityInstance(1);
			itemInfo.info.giftInfo = giftItem.getSummary();
			itemInfo.info.useMethod = giftItem.getInstruction();
			// Both timestamps use the same pattern and are joined with " - " into a single
			// begin-to-end string.
			itemInfo.info.validityTime = Util.timestamp2Date(giftItem
					.getValidTimeBegin(), "yyyy-MM-dd HH:mm")
					+ " - "
					+ Util.timestamp2Date(giftItem.getValidTimeEnd(),
							"yyyy-MM-dd HH:mm");
			detail.list.add(itemInfo);
			// 相关礼包
			if (others != null && others.size() > 0) {
				GiftDetailItemEntity itemMore = new GiftDetailItemEntity();
				itemMore.itemType = 2;
				itemMore.moreGifts = new ArrayList<GiftDetailItemEntity.MoreEntity>();
				for (int i = 0; i < 3; i++) {
					GiftDetailItemEntity.MoreEntity more = (GiftDetailItemEntity.MoreEntity) itemHeader
							.getEntityInstance(2);
					if (i < others.size()) {
						more.giftId = others.get(i).getId();
						more.giftName = others.get(i).getGiftName();
						more.giftInfo = others.get(i).getSummary();
						more.layoutVisible = true;
					} else {
						more.layoutVisible = false;
					}
					itemMore.moreGifts.add(more);
				}
				detail.list.add(itemMore);
			}
			// 攻略
			if (itemGuide != null && itemGuide.guides != null
					&& itemGuide.guides.size() > 0) {
				detail.list.add(itemGuide);
			}
			// 其它游戏礼包
			if (itemOther != null && itemOther.others != null
					&& itemOther.others.size() > 0) {
				detail.list.add(itemOther);
			}
			// A new adapter is created on every rebuild, so the list shows the new detail even
			// though the old adapter still points to the previous one.
			adapter = new GiftDetailListAdapter(getActivity(), mRootView,
					detail);
			giftDetailList.setAdapter(adapter);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * The checks are separate ifs, but each tag is a single request type, so one branch runs per
	 * response.
	 */
	@Override
	public void onResponseSuccess(Object response, Object tag, boolean cache) {
		if (tag instanceof GiftListRequest) {
			try {
				NotificationUtil.addNotificationDisplayState(mNotificationsInfo);
				setLoadingViewVisible(View.GONE);
				// The cached sections are cleared after the list is parsed, so the rebuild shows
				// no stale guides or other-games entries. The requests that follow fill them in
				// again.
				formData((JSONObject) response);
				itemGuide = null;
				itemOther = null;
				Bundle bundle = new Bundle();
				bundle.putSerializable("giftItem", giftItem);
				bundle.putSerializable("otherItems", others);
				initDataFromSDK(bundle);
				// Exceptions anywhere in this branch are only printed; by then the loading view is
				// already hidden.
				sendLinkDetailRequest();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Builds three guide slots and hides the ones the response cannot fill. The section is
		// appended to the current list only when a detail exists; otherwise it waits for the next
		// rebuild.
		if (tag instanceof GetGuideListRequest) {
			if (response != null) {
				ArrayList<GuideModel> models = (ArrayList<GuideModel>) response;
				if (models != null && models.size() > 0) {
					itemGuide = new GiftDetailItemEntity();
					itemGuide.itemType = 3;
					itemGuide.guides = new ArrayList<GiftDetailItemEntity.GuideEntity>();
					for (int i = 0; i < 3; i++) {
						GiftDetailItemEntity.GuideEntity entity = (GiftDetailItemEntity.GuideEntity) itemGuide
						.getEntityInstance(3);
						if (i < models.size()) {
							entity.gameId = (int) models.get(i).getGameId();
							entity.guideId = models.get(i).getId();
							entity.guideInfo = models.get(i).getTitle();
							entity.layoutVisible = true;
						} else {
							entity.layoutVisible = false;
						}
						itemGuide.guides.add(entity);
					}
					if (itemGuide.guides.size() == 0) {
						itemGuide = null;
					} else if (detail != null) {
						detail.list.add(itemGuide);
						adapter.notifyDataSetChanged();
					}
				}
			}
			// Runs whether or not guides came back, and onResponseFailure does the same, so the
			// other-games section always gets requested.
			sendOtherGiftRequest();
		}
		// A returned app takes over pkg and sets the button state. A null result only sets the
		// text to Open. The install check then decides whether a tap downloads or launches.
		if (tag instanceof GiftDetailAPPDetailRequest) {
			appInfo = GiftDetailAPPDetailRequest
					.formAppBaseInfo((JSONObject) response);
			if (appInfo != null) {
				pkg = appInfo.getAppId();
				initButtonState();
			} else {
				appDownloadBtn.setText(R.string.open);
			}
			if (appInfo != null)
				if (!Util.isAppInstalled(getActivity(), appInfo.getAppId())) {
					isAppDownload = false;
				}
		}
		// Prefixes each icon path with "imgdomain" and fills up to three slots. An entry whose
		// parsing throws is skipped without a placeholder, so the section can hold fewer than
		// three entries.
		if (tag instanceof GiftDetailOtherGameListRequest) {
			try {
				String imgDomain = ((JSONObject) response)
						.optString("imgdomain");
				JSONArray gifts = ((JSONObject) response).optJSONArray("data");
				if (gifts != null && gifts.length() > 0) {
					itemOther = new GiftDetailItemEntity();
					itemOther.itemType = 4;
					itemOther.others = new ArrayList<GiftDetailItemEntity.OtherEntify>();
					for (int i = 0; i < 3; i++) {
						if (i < gifts.length()) {
							try {
								GiftDetailItemEntity.OtherEntify entity = (GiftDetailItemEntity.OtherEntify) itemOther
								.getEntityInstance(4);
								JSONObject object = gifts.optJSONObject(i);
								entity.gameId = object.optInt("gameId");
								entity.giftName = object.optString("name");
								entity.iconUrl = imgDomain
										+ object.optString("iconurl");
								entity.appName = object.optString("gamename");
								entity.layoutVisible = true;
								itemOther.others.add(entity);
							} catch (Exception e) {
							}
						} else {
							GiftDetailItemEntity.OtherEntify entity = (GiftDetailItemEntity.OtherEntify) itemOther
							.getEntityInstance(4);
							entity.layoutVisible = false;
							itemOther.others.add(entity);
						}

					}
					if (itemOther.others.size() == 0) {
						itemOther = null;
					} else {
						detail.list.add(itemOther);
						adapter.notifyDataSetChanged();
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Splits the returned gifts by id. With kaid 42 and ids [40,42,43], giftItem becomes 42 and
	 * others [40,43]. Repeated matching ids leave the last one as giftItem and the rest out of
	 * others.
	 */
	private void formData(JSONObject datas) {
		giftItem = null;
		others = null;
		if (others == null) {
			others = new ArrayList<GiftEntity>();
		}
		JSONArray gifts = datas.optJSONArray("gifts");
		if (gifts != null) {
			for (int i = 0; i < gifts.length(); i++) {
				JSONObject object = gifts.optJSONObject(i);
				GiftEntity entity = new GiftEntity();
				entity.setId(object.optLong("kaid"));
				entity.setValidTimeBegin(object.optLong("exchangeStarttime"));
				entity.setValidTimeEnd(object.optLong("exchangeEndtime"));
				entity.setTitle(object.optString("gamename"));
				entity.setPickupType(object.optInt("state"));
				entity.setSummary(object.optString("content"));
				entity.setGiftName(object.optString("name"));
				entity.setInstruction(object.optString("instruction"));
				entity.setGiftCode(object.optString("instancecode"));
				entity.setGameId(object.optInt("gameid"));
				entity.setIconUrl(object.optString("gamelogourl"));
				if (entity.getId() == kaid) {
					giftItem = entity;
				} else {
					others.add(entity);
				}
			}
			// The invalid layout is toggled only when "gifts" exists. When it is absent, giftItem
			// stays null, and initDataFormClient then shows that layout itself.
			if (giftItem == null) {
				mRootView.findViewById(R.id.gift_detail_invalid_layout)
						.setVisibility(View.VISIBLE);
			} else {
				mRootView.findViewById(R.id.gift_detail_invalid_layout)
				.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * A gift list error whose message equals "INVALID_AUTHFAIL" (any case) is retried without
	 * session credentials. Any other error hides the loading view and shows the invalid-gift
	 * layout.
	 */
	@Override
	public void onResponseFailure(VolleyError error, Object tag) {
		if (tag instanceof GiftListRequest) {
			if (error != null && error.getMessage() != null && error.getMessage().equalsIgnoreCase("INVALID_AUTHFAIL")) {
				isPageSrartLogin = false;
				sendGiftDetailRequest(false);
			} else {
				setLoadingViewVisible(View.GONE);
				mRootView.findViewById(R.id.gift_detail_invalid_layout).setVisibility(View.VISIBLE);
			}
		}
		// A failed guide request still moves on to the other-games request.
		if (tag instanceof GetGuideListRequest) {
			sendOtherGiftRequest();
		}
	}

	/**
	 * Credentials are sent only when a user is logged in and isNeedLogin is true; otherwise the
	 * session is empty and uid is 0.
	 */
	private void sendGiftDetailRequest(boolean isNeedLogin) {
		Map<String, Object> reqParams = new HashMap<String, Object>();
		reqParams.put("gameid", gameId);
		if (AccountManager.getInstance().isLogined() && isNeedLogin) {
			reqParams.put("sessionid", AccountManager.getInstance().getAccount()
					.getSessionId());
			reqParams.put("uid", AccountManager.getInstance().getAccount()
					.getUID());
		} else {
			reqParams.put("sessionid", "");
			reqParams.put("uid", 0);
		}
		reqParams.put("pageindex", pageindex);
		reqParams.put("pagesize", pageGiftSize);
		GiftListRequest request = GiftListRequest.createRequest(getActivity(),
				reqParams, this);
		request.sendRequest();
	}

	/**
	 * Guides are always requested; app details only when the package name is still empty.
	 */
	private void sendLinkDetailRequest() {
		sendGuidesRequest();
		if (TextUtils.isEmpty(pkg))
			requestAppDetail();
	}

	/**
	 * Asks for the first page of three guides for gameId; the response fills the three guide
	 * slots.
	 */
	private void sendGuidesRequest() {
		GetGuideListRequest request = GetGuideListRequest.createRequest(
				getActivity(), gameId, pageindex, pagesize, this);
		request.sendRequest();
	}

	/**
	 * Asks for the first page of three entries from a fixed column, with an empty version value.
	 */
	private void sendOtherGiftRequest() {
		Map<String, String> reqParams = new HashMap<String, String>();
		reqParams.put("ver", "");
		reqParams.put("page", pageindex + "");
		reqParams.put("pagesize", pagesize + "");
		reqParams.put("colmid", "editorchoice-gift");
		GiftDetailOtherGameListRequest request = GiftDetailOtherGameListRequest
				.createRequest(getActivity(), reqParams, this);
		request.sendRequest();

	}

	@Override
	public void refreshData() {

	}

	/**
	 * Twelve message types; unRegistMsg lists the same twelve, so any type added here must also be
	 * added there.
	 */
	private void registMsg() {
		BrivoViaApplication.getInstance().getMessagePump().register(
				Type.PACKAGE_INSTALLED, this);
		BrivoViaApplication.getInstance().getMessagePump().register(
				Type.PACKAGE_UNINSTALLED, this);
		BrivoViaApplication.getInstance().getMessagePump().register(
				Type.ACCOUNT_CHANGE, this);
		BrivoViaApplication.getInstance().getMessagePump().register(
				Type.ACCOUNT_UNLOGIN, this);
		BrivoViaApplication.getInstance().getMessagePump().register(
				Type.PACKAGE_DOWNLOAD_CANCEL, this);
		BrivoViaApplication.getInstance().getMessagePump().register(
				Type.PACKAGE_DOWNLOAD_COMPLETE, this);
		BrivoViaApplication.getInstance().getMessagePump().register(
				Type.PACKAGE_DOWNLOAD_ERROR, this);
		BrivoViaApplication.getInstance().getMessagePump().register(
				Type.PACKAGE_DOWNLOAD_PAUSE, this);
		BrivoViaApplication.getInstance().getMessagePump().register(
				Type.PACKAGE_DOWNLOAD_PREPARE, this);
		BrivoViaApplication.getInstance().getMessagePump().register(
				Type.PACKAGE_DOWNLOAD_RESUME, this);
		BrivoViaApplication.getInstance().getMessagePump().register(
				Type.PACKAGE_DOWNLOAD_PROGRESS_UPDATE, this);
		BrivoViaApplication.getInstance().getMessagePump().register(
				Type.PACKAGE_DOWNLOAD_RECV_LENGTH, this);
	}

	/**
	 * Called from onDestroy; without it the pump would keep calling a destroyed fragment.
	 */
	private void unRegistMsg() {
		BrivoViaApplication.getInstance().getMessagePump().unregister(
				Type.PACKAGE_INSTALLED, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(
				Type.PACKAGE_UNINSTALLED, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(
				Type.ACCOUNT_CHANGE, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(
				Type.ACCOUNT_UNLOGIN, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(
				Type.PACKAGE_DOWNLOAD_CANCEL, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(
				Type.PACKAGE_DOWNLOAD_COMPLETE, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(
				Type.PACKAGE_DOWNLOAD_ERROR, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(
				Type.PACKAGE_DOWNLOAD_PAUSE, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(
				Type.PACKAGE_DOWNLOAD_PREPARE, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(
				Type.PACKAGE_DOWNLOAD_RESUME, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(
				Type.PACKAGE_DOWNLOAD_PROGRESS_UPDATE, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(
				Type.PACKAGE_DOWNLOAD_RECV_LENGTH, this);
		
			
	}
	/**
	 * Values that senders put in msg.arg1 for giftGetSuccessHandler.
	 */
	public static final int FLAG_GIFT_GET_SUCCESS = 10;
	public static final int FLAG_GIFT_GET_FAIL = 11;
	public static final int FLAG_COPY_GIFT_CODE = 12;
	/**
	 * Public, so other code reaches it through getInstance. It runs on the looper of the thread
	 * that created the fragment.
	 */
	public Handler giftGetSuccessHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			Bundle data = msg.getData();
			switch (msg.arg1) {
				case FLAG_GIFT_GET_SUCCESS:
					// 礼包领取成功（使用SDK或者通知进入）
					GiftEntity entity = (GiftEntity) data.get("GiftEntity");
					giftItem.setPickupType(1);
					giftItem.setDistributeType(entity.getDistributeType());
					giftItem.setGiftCode(entity.getGiftCode());
					detail.list.get(0).header.isReceived = 1;
					detail.list.get(0).header.giftCode = entity.getGiftCode();
					detail.list.get(0).header.getInsideGame = entity.getDistributeType() != 0 ? true
							: false;
					adapter.notifyDataSetChanged();
					// Outside an SDK launch, a success marks the change for the broadcast in
					// onDestroy, shows the success dialog and asks the received-gifts page to
					// refresh.
					if (!fromSDK) {
						isGiftStatusChange = true;
						showGiftGetSuccessDialog(detail.list.get(0).header.getInsideGame, entity.getGiftCode());
						GiftReceivedFragment.needRefreshPage = true;
					}
					break;
				case FLAG_COPY_GIFT_CODE:
					copyGiftCode(data.getString("GiftCode"));
					break;
			}
		};
	};

	/**
	 * The updated gift is broadcast only for non-SDK, non-notification launches where the status
	 * changed. Errors are swallowed, so unRegistMsg always runs.
	 */
	@Override
	public void onDestroy() {
		try {
			if (!fromSDK && mNotificationsInfo == null && isGiftStatusChange) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("giftItem", giftItem);
				BrivoViaApplication
						.getInstance()
						.getMessagePump()
						.broadcastMessage(
								com.brivovia.gamecenter.message.Message.Type.GIFT_STATE_CHANGE,
								bundle);
			}
		} catch (Exception e) {
		}
		unRegistMsg();

		super.onDestroy();
	}

	/**
	 * Reads package, version and byte counts with defaults (empty, 0), then routes by type. The
	 * local pkg hides the field. Download events act only when the package equals appInfo's app
	 * id.
	 */
	@Override
	public void onReceiveMessage(Message message) {
		Bundle data = (Bundle) message.data;
		String pkg = "";
		int versionCode = 0;
		long fileLength = 0;
		long downloadedBytes = 0;
		if (data.containsKey("pkg")) {
			pkg = data.getString("pkg");
		}
		if (data.containsKey("versioncode")) {
			versionCode = data.getInt("versioncode");
		}
		if (data.containsKey("filelength")) {
			fileLength = data.getLong("filelength");
		}
		if (data.containsKey("downloadlength")) {
			downloadedBytes = data.getLong("downloadlength");
		}
		switch (message.type) {
		// Reloads the gift list with the new account's credentials and shows the loading view
		// until it returns.
		case ACCOUNT_CHANGE:
			isPageSrartLogin = false;
			setLoadingViewVisible(View.VISIBLE);
			sendGiftDetailRequest(true);
			break;
		case ACCOUNT_UNLOGIN:
			if (isPageSrartLogin) {
				mRootView.findViewById(R.id.gift_detail_invalid_layout)
				.setVisibility(View.VISIBLE);
			}
			isPageSrartLogin = false;
			break;
		case PACKAGE_INSTALLED:
			if (appInfo != null)
				if (appInfo.getAppId().equals(pkg)) {
					initButtonState();
				}
			break;
		// Marks the game as not installed, so the next tap starts a download, and then recomputes
		// the button.
		case PACKAGE_UNINSTALLED:
			if (appInfo != null)
				if (appInfo.getAppId().equals(pkg)) {
					isAppDownload = false;
					initButtonState();
				}
			break;
		// State 1 is written into the record as a progress update and interpreted by
		// updateViewForDownloadState.
		case PACKAGE_DOWNLOAD_PROGRESS_UPDATE:
			if (appInfo != null)
				if (appInfo.getAppId().equals(pkg)) {
					onProgressUI(pkg, versionCode, 1,
							downloadedBytes, fileLength);
				}
			break;
		case PACKAGE_DOWNLOAD_RECV_LENGTH:
			if (appInfo != null)
				if (appInfo.getAppId().equals(pkg)) {
				}
			break;
		case PACKAGE_DOWNLOAD_CANCEL:
			if (appInfo != null)
				if (appInfo.getAppId().equals(pkg)) {
					onCancelUI(pkg, versionCode);
				}
			break;
		case PACKAGE_DOWNLOAD_COMPLETE:
			if (appInfo != null)
				if (appInfo.getAppId().equals(pkg)) {
					// These calls pass fixed state codes that postUIForDownloadState writes into
					// mDownloadRecord.state, and updateViewForDownloadState then switches on them.
					postUIForDownloadState(pkg, versionCode, 3);
				}
			break;
		case PACKAGE_DOWNLOAD_ERROR:
			if (appInfo != null)
				if (appInfo.getAppId().equals(pkg)) {
					postUIForDownloadState(pkg, versionCode, 4);
				}
			break;
		case PACKAGE_DOWNLOAD_PAUSE:
			if (appInfo != null)
				if (appInfo.getAppId().equals(pkg)) {
					postUIForDownloadState(pkg, versionCode, 2);
				}
			break;
		case PACKAGE_DOWNLOAD_PREPARE:
			if (appInfo != null)
				if (appInfo.getAppId().equals(pkg)) {
					onPrepareUI(pkg, versionCode);
				}
			break;
		case PACKAGE_DOWNLOAD_RESUME:
			if (appInfo != null)
				if (appInfo.getAppId().equals(pkg)) {
					postUIForDownloadState(pkg, versionCode, 0);
				}
			break;
		}

	}

	/**
	 * Picks the button text and state from appInfo. No URL or a package size of 0 means coming
	 * soon; a market URL means MARKET; an upgradable install means upgrade with an APK-only
	 * download. Otherwise, split apps check their APK and data records, and plain apps check
	 * install status and their download record.
	 */
	private void initButtonState() {
		if (appInfo != null) {
			String url = appInfo.getDownloadUrl();
			// Resets the button before new text is set, so no progress from an earlier state stays
			// visible.
			appDownloadBtn.setNormalState();
			if (TextUtils.isEmpty(url)) {
				setDownloadBtnText(R.string.coming_soon);
				mButtonState = BUTTON_STATE_NO_APK;
			} else if (url.startsWith("market://")) {
				setDownloadBtnText(R.string.fastdownload);
				mButtonState = BUTTON_STATE_MARKET;
			} else {
				setDownloadBtnText(R.string.fastdownload);
				if (appInfo.getPackageSize() == 0) {
					setDownloadBtnText(R.string.coming_soon);
					mButtonState = BUTTON_STATE_NO_APK;
				} else {
					AppStateManager.AppState appState = AppStateManager.getInstance(mApp)
							.getAppStateByPkg(appInfo.getAppId());
					if (appState != null && appState.isUpgradable()) {
						setDownloadBtnText(R.string.upgrade);
						isDownloadApkOnly = true;
						mButtonState = BUTTON_STATE_NONE;
						return;
					} else {
						String pkg = appInfo.getAppId();
						BrivoViaDAO dao = BrivoViaApplication.getInstance()
								.getBrivoViaDAO();
						// Split apps have two records: the APK under the package name and the data
						// file under the package name plus ".obb". Both must be complete before
						// Open.
						if (isNpk()) {
							if (this != null) {
								DownloadRecord downloadRecord = dao
										.getDownloadRecordByPkgName(pkg);
								DownloadRecord dataDownloadRecord = dao
										.getDownloadRecordByPkgName(pkg
												+ ".obb");

								boolean isApkInstall = isAppInstall();
								boolean isApkDownloadComplete = downloadRecord != null
										&& downloadRecord.state == DownloadRecord.STATE_COMPLETE;
								// With the APK downloaded, the data side decides: complete data
								// opens or reinstalls, data still downloading shows its progress,
								// and with no data record the stored data state chooses between
								// Open and a data-only download.
								if (isApkDownloadComplete) {
									if (dataDownloadRecord != null) {
										if (dataDownloadRecord.state == DownloadRecord.STATE_COMPLETE) {
											if (isApkInstall) {
												mButtonState = BUTTON_STATE_OPEN;
												setDownloadBtnText(R.string.open);
											} else {// APK与数据文件都下载完成，重新安装APK
												mButtonState = BUTTON_STATE_INSTALL;
												setDownloadBtnText(R.string.install);
											}
										} else {// 显示数据下载状况
											mDownloadRecord = dataDownloadRecord;
											updateViewForDownloadState();
										}
									} else {
										int state = dao
												.getObbRecordStateByPkg(pkg);
										if (state == ObbRecord.STATE_COMPLETE) {// 已经下载了数据
											mButtonState = BUTTON_STATE_OPEN;
											setDownloadBtnText(R.string.open);
										} else {
											// 只下载数据
											mButtonState = BUTTON_STATE_NONE;
											setDownloadBtnText(R.string.download_data);
											isDownloadDataOnly = true;
										}
									}
								} else {
									// An APK that is installed but not completely downloaded still
									// shows the data record's progress, or the APK record's
									// progress, or offers a data-only download.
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
										if (downloadRecord != null) {
											mDownloadRecord = downloadRecord;
											updateViewForDownloadState();
										} else {
											// Data is complete but there is no APK record, so only
											// the APK is offered.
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
												// Neither record exists, so both flags are cleared
												// and a full download is offered.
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
								mDownloadRecord = dao
										.getDownloadRecordByPkgName(pkg);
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
	 * Maps the record's state onto the button. Waiting and downloading both become RESUME, so a
	 * tap pauses; stopped becomes STOP; error becomes retry. A completed record opens only when
	 * the installed version code equals the record's, and installs otherwise. States not listed
	 * leave the button unchanged.
	 */
	private void updateViewForDownloadState() {
		if (mDownloadRecord != null)
			if (this != null) {
				switch (mDownloadRecord.state) {
				case DownloadRecord.STATE_PREPARE:
					appDownloadBtn.setProgress(0);
					setDownloadBtnText(R.string.waitting);
					mButtonState = BUTTON_STATE_RESUME;
					break;
				case DownloadRecord.STATE_DOWNLOADING:
					setProgress(mDownloadRecord.getTotalDownloadedBytes(),
							mDownloadRecord.getTotalFileLength());
					setDownloadBtnText(R.string.pause);
					mButtonState = BUTTON_STATE_RESUME;
					break;
				case DownloadRecord.STATE_STOP:
					setProgress(mDownloadRecord.getTotalDownloadedBytes(),
							mDownloadRecord.getTotalFileLength());
					setDownloadBtnText(R.string.resume);
					// 暂停状态时应该显示继续下载
					mButtonState = BUTTON_STATE_STOP;
					break;
				case DownloadRecord.STATE_COMPLETE:
					appDownloadBtn.setProgress(100);
					if (Util.isAppInstalled(getActivity(),
							mDownloadRecord.pkgName)) {
						try {
							int versionCode = getActivity()
									.getPackageManager().getPackageInfo(
											mDownloadRecord.pkgName, 0).versionCode;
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
						// file download complete
						mButtonState = BUTTON_STATE_INSTALL;
					}
					break;
				case DownloadRecord.STATE_ERROR:
					appDownloadBtn.setProgress(-1);
					setDownloadBtnText(R.string.retry);
					mButtonState = BUTTON_STATE_ERROR;
					break;
				}
			}
	}

	/**
	 * Looks up the string itself, so a fragment that is not attached cannot call it.
	 */
	private void setDownloadBtnText(int stringId) {
		appDownloadBtn.setText(getResources().getString(stringId));
	}

	/**
	 * The multiplication happens in long before the division: 3,000,000 of 12,000,000 bytes gives
	 * 25. A total of zero or less shows 0, which avoids a division by zero.
	 */
	private void setProgress(long downloadedLength, long totalLength) {
		if (totalLength > 0) {
			appDownloadBtn.setProgress((int) (100 * downloadedLength / totalLength));
		} else {
			appDownloadBtn.setProgress(0);
		}
	}

	/**
	 * Requires appInfo to be non-null.
	 */
	private boolean isAppInstall() {
		return this != null
				&& Util.isAppInstalled(getActivity(), appInfo.getAppId());
	}

	private boolean isNpk() {
		return Util.isNpkApp(appInfo);
	}

	/**
	 * A market URL always opens the store, whatever the button state. Otherwise the state picks
	 * the action. INSTALL with no record and NO_APK only record a stat.
	 */
	private void clickDownloadBtn() {
		if (appInfo != null) {
			String url = appInfo.getDownloadUrl();
			if (!TextUtils.isEmpty(url) && url.startsWith("market://")) {
				addState("btn_down");
				Util.openMarketUrl(getActivity(), url, null);
			} else {
				switch (mButtonState) {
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
					Util.startApp(getActivity(), appInfo.getAppId());
					break;
				case BUTTON_STATE_INSTALL:
					addState("btn_open");
					if (mDownloadRecord != null)
						CheckAndInstall.checkAndInstall(getActivity(),
								mDownloadRecord.pkgName,
								mDownloadRecord.appDestPath);
					break;
				case BUTTON_STATE_ERROR:
					addState("btn_retry");
					resumeTask();
					break;
				case BUTTON_STATE_NO_APK:
					addState("btn_down");
					break;
				case BUTTON_STATE_MARKET:
					addState("btn_down");
					Util.openMarketUrl(getActivity(), appInfo.getDownloadUrl(), null);
					break;
				case BUTTON_STATE_NONE:
					addState("btn_down");
					downloadApp(appInfo);
					break;
				}
			}
		}
	}

	/**
	 * Records a category score first, even when offline. Split apps go through the dialog unless
	 * only the APK is needed. The returned record is stored so that later progress messages can
	 * match it. Nothing starts when the service is null.
	 */
	private void downloadApp(AppDetailsBaseInfo baseInfo) {
		RecommSysHelper.putCategoryScore(baseInfo.getCategory(),
				"score_app_download");
		NetworkState state = BrivoViaApplication.getInstance()
				.getNetworkState();
		if (state == NetworkState.UNAVAILABLE) {
			Util.showToast(getActivity(), R.string.toast_msg_no_network_tip);
		} else {
			BrivoViaApplication.getInstance().addStat(
					"btn_down_detailpage", mStatisticsMap);
			if (mDownloadService != null) {
				String name = baseInfo.getAppName();
				String pkg = baseInfo.getAppId();
				String versionName = baseInfo.getVersionName();
				int versionCode = baseInfo.getVersionCode();
				String appUrl = baseInfo.getDownloadUrl();
				String iconUrl = baseInfo.getIconUrl();
				String signature = baseInfo.getSignature();
				if (isNpk()) {
					if (isDownloadApkOnly) {
						mDownloadRecord = mDownloadService
								.startDownloadTask(name, pkg, versionName,
										versionCode, appUrl, iconUrl,
										signature, gameId, 0, 0, null, false);
					} else {
						showNpkDialog();
					}
				} else {
					mDownloadRecord = mDownloadService.startDownloadTask(name,
							pkg, versionName, versionCode, appUrl, iconUrl,
							signature, gameId, 0, 0, null, false);
				}
			}
		}
	}

	/**
	 * The dialog reports the record it starts through onDownloadCallback.
	 */
	private void showNpkDialog() {
		new NpkDialogController(getActivity(), appInfo).showDialog(
				isDownloadDataOnly).setDialogDownloadCallback(this);
	}

	/**
	 * 下载APK或数据包回调
	 */
	@Override
	public void onDownloadCallback(
			DownloadRecord downloadRecord, boolean wifiLater) {
		// When a download is deferred to Wi-Fi, the button is recomputed from the stored records
		// instead of showing progress.
		if (downloadRecord != null) {
			mDownloadRecord = downloadRecord;
			if (wifiLater) {
				initButtonState();
			}
		}

	}

	/* 添加统计点 */
	private void addState(String action) {
		// The value is filled with the game id only while the key is absent, so later calls keep
		// the first id. The same map also goes into the download stat.
		if (!mStatisticsMap.containsKey("value")
				&& TextUtils.isEmpty(mStatisticsMap.get("value"))) {
			mStatisticsMap.put("value", String.valueOf(gameId));
		}
		mStatisticsMap.put("primary", "giftdetail");
		BrivoViaApplication.getInstance().addStat(action, mStatisticsMap);
	}

	/**
	 * Runs on the UI thread. It accepts the APK package or, for split apps, the data package, and
	 * only at appInfo's version. The record is loaded again from the DAO when none is cached or
	 * the cached one belongs to another package.
	 */
	private void onPrepareUI(final String pkg, final int versionCode) {
		TaskExecutor.runTaskOnUiThread(new Runnable() {
			public void run() {
				if (appInfo != null) {
					String appId = appInfo.getAppId();
					if (pkg.equals(appId) || (isNpk() && pkg.equals(appId + ".obb"))) {
						if (versionCode == appInfo.getVersionCode()) {
							BrivoViaDAO dao = BrivoViaApplication
									.getInstance().getBrivoViaDAO();
							if (mDownloadRecord == null) {
								mDownloadRecord = dao
										.getDownloadRecordByPkgName(pkg);
							}
							if (mDownloadRecord != null) {
								if (!mDownloadRecord.pkgName.equals(pkg)) {
									mDownloadRecord = dao
											.getDownloadRecordByPkgName(pkg);
								}
							}
							if (mDownloadRecord != null) {
								mDownloadRecord.state = DownloadRecord.STATE_PREPARE;
								updateViewForDownloadState();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Needs a cached record. The match runs against the record's package, so a record stored under
	 * the data name also matches its base package.
	 */
	private void onProgressUI(final String pkg, final int versionCode,
			final int state, final long downloadedBytes, final long fileLength) {
		TaskExecutor.runTaskOnUiThread(new Runnable() {
			public void run() {
				if (mDownloadRecord != null) {
					if (appInfo != null) {
						String downloadPkg = mDownloadRecord.pkgName;
						if (downloadPkg.equals(pkg)
								|| (isNpk() && downloadPkg.equals(pkg + ".obb"))) {
							if (versionCode == appInfo.getVersionCode()) {
								mDownloadRecord.state = state;
								mDownloadRecord.setTotalFileLength(fileLength);
								mDownloadRecord
										.setTotalDownloadedBytes(downloadedBytes);
								updateViewForDownloadState();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Drops the record and recomputes the button from the stored state, as if no download were
	 * running.
	 */
	private void onCancelUI(final String pkg, final int versionCode) {
		TaskExecutor.runTaskOnUiThread(new Runnable() {
			public void run() {
				if (mDownloadRecord != null) {
					if (appInfo != null) {
						String sgamePkg = mDownloadRecord.pkgName;
						if (sgamePkg.equals(pkg)
								|| (isNpk() && sgamePkg.equals(pkg + ".obb"))) {
							if (versionCode == appInfo.getVersionCode()) {
								mDownloadRecord = null;
								initButtonState();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Shared by resume, pause, complete and error: it writes the given state into the matching
	 * record and redraws the button.
	 */
	private void postUIForDownloadState(final String pkg,
			final int versionCode, final int state) {
		TaskExecutor.runTaskOnUiThread(new Runnable() {
			public void run() {
				if (mDownloadRecord != null) {
					if (appInfo != null) {
						String downloadPkg = mDownloadRecord.pkgName;
						if (downloadPkg.equals(pkg)
								|| (isNpk() && downloadPkg.equals(pkg + ".obb"))) {
							if (versionCode == appInfo.getVersionCode()) {
								mDownloadRecord.state = state;
								updateViewForDownloadState();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Pauses by package and by appInfo's version code; nothing happens without a service or a
	 * record.
	 */
	private void pauseTask() {
		if (mDownloadService != null && mDownloadRecord != null) {
			mDownloadService.pauseDownloadTask(mDownloadRecord.pkgName,
					appInfo.getVersionCode());
		}
	}

	/**
	 * Offline shows a toast, Wi-Fi resumes directly, and any other network asks for confirmation,
	 * naming the record's package or the app id when there is no record.
	 */
	private void resumeTask() {
		NetworkState state = BrivoViaApplication.getInstance()
				.getNetworkState();
		if (state == NetworkState.UNAVAILABLE) {
			Util.showToast(getActivity(), R.string.toast_msg_no_network_tip);
		} else if (state == NetworkState.WIFI) {
			if (mDownloadService != null && appInfo != null
					&& mDownloadRecord != null) {
				mDownloadService.resumeDownloadTask(mDownloadRecord.pkgName,
						appInfo.getVersionCode());
			}
		} else {
			if (mDownloadService != null)
				DialogUtil.showConfirmContinueDlg(getActivity(),
						mDownloadService, mDownloadRecord != null ? mDownloadRecord.pkgName : appInfo.getAppId(),
						appInfo.getVersionCode());
		}
	}
	/**
	 * After the default back handling, SDK launches also go to the main page.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if (fromSDK) {
			toMainPage();
		}
	}

	private void toMainPage() {
		Bundle bundle = new Bundle();
		bundle.putString("launchPageType", "main");
		PageSwitcher.switchToMainPage(getActivity(), bundle);
	}
	/**
	 * For an SDK launch while the main activity is not running, the main activity is opened and
	 * the current activity finished before the default back handling runs.
	 */
	@Override
	public boolean goBack() {
		if (!BrivoViaApplication.getInstance().isMainActivityStart && fromSDK) {
			Util.openMainActivity(getActivity(), "sdk");
			getActivity().finish();

		}
		return super.goBack();
	}
}
