/*
 * Drives a single download button for one app through a small state machine. setApp stores the App
 * and works out a button state from its download URL, package size, upgrade status, install status
 * and stored download records. A click then acts on that state: start, pause, resume, retry,
 * install, open, show details or go to the market. While the button is attached to a window it
 * listens on the application's message pump for install and download events. onReceiveMessage
 * keeps only events for this app's package (or package plus ".obb" for npk apps), writes the
 * matching numeric state into mDownloadRecord and redraws through updateViewForDownloadState.
 * Database reads for initButtonState run through TaskExecutor in the background and are applied on
 * the UI thread, and every path that reads mApp needs setApp to have been called with a non-null
 * app first.
 */
package com.brivovia.gamecenter.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.db.BrivoViaDAO;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.model.ObbRecord;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.pojo.DownloadRecord;
import com.brivovia.gamecenter.service.DownloadService;
import com.brivovia.gamecenter.task.AppStateManager;
import com.brivovia.gamecenter.task.CheckAndInstall;
import com.brivovia.gamecenter.util.DialogUtil;
import com.brivovia.gamecenter.util.NpkDialogController;
import com.brivovia.gamecenter.util.RecommSysHelper;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.common.ViewCompat;

import java.util.HashMap;

/**
 * 应用下载管理按钮(此控件只适合于应用，游戏应用）
 */
@SuppressWarnings("deprecation")
public class DownloadButton2 extends Button implements View.OnClickListener, NpkDialogController.DialogDownloadCallback,
		MessageCallback {

	/**
	 * Button states read by clickDownloadBtn; NONE, the default field value before any state is
	 * computed, makes a click start a new download through downloadApp.
	 */
	private static final int BUTTON_STATE_NONE = 0;

	/**
	 * Set when the record state is 2, where the text offers resume; a click resumes the task.
	 */
	private static final int BUTTON_STATE_STOP = 1;

	/**
	 * Set for record states 0 and 1, showing waiting or pause text; a click pauses the task.
	 */
	private static final int BUTTON_STATE_RESUME = 2;

	/**
	 * Set when the app is installed and current; a click launches it by app id.
	 */
	private static final int BUTTON_STATE_OPEN = 3;

	/**
	 * Set when a finished download is not installed or has a different version installed; a click
	 * installs from the record's destination path.
	 */
	private static final int BUTTON_STATE_INSTALL = 4;

	/**
	 * Set for record state 4; a click resumes the task as a retry.
	 */
	private static final int BUTTON_STATE_ERROR = 5;

	/**
	 * Set when there is no download URL or the package size is 0; a click opens the details page
	 * with the statistics map.
	 */
	private static final int BUTTON_STATE_NO_APK = 6;

	// 下载地址为 market:// 时，跳转到应用市场
	private static final int BUTTON_STATE_MARKET = 7;

	/**
	 * Extra parameters sent with every statistic from addState, which also fills "value" when it
	 * is missing. A "btn_down_search_item" key triggers an additional search statistic that
	 * carries the "keyword" entry. setStatisticsMap replaces this map with the caller's own
	 * instance.
	 */
	private HashMap<String, String> mStatisticsMap = new HashMap<String, String>();

	/**
	 * Current BUTTON_STATE_* value, rewritten by initButtonState and updateViewForDownloadState.
	 */
	private int mButtonState;

	/**
	 * Record whose state drives the download UI; for npk apps it may be the apk record or the
	 * ".obb" data record. While it is null, pause, resume and install clicks do nothing, and every
	 * download message except PREPARE is ignored.
	 */
	private DownloadRecord mDownloadRecord;

	/**
	 * Context given to the constructor, used for AppStateManager and checked before unregistering
	 * on detach.
	 */
	private Context mContext = null;

	private App mApp;

	/**
	 * When true, downloadApp starts an npk download directly instead of opening the npk dialog. It
	 * is set for upgrades and when the data part is already finished, and cleared only when
	 * neither record exists.
	 */
	private boolean isDownloadApkOnly;

	/**
	 * Passed to the npk dialog when the apk part is finished or installed and only the data part
	 * is still needed.
	 */
	private boolean isDownloadDataOnly;

	public DownloadButton2(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public DownloadButton2(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();

	}

	public DownloadButton2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		init();
	}

	/**
	 * All three constructors route here so the button handles its own clicks; another
	 * OnClickListener set later would replace this one and bypass clickDownloadBtn.
	 */
	private void init() {
		setOnClickListener(this);
	}

	@Override
	protected void onAttachedToWindow() {
		// Subscribing on attach and unsubscribing on detach keeps the message pump from calling
		// this view after it leaves the window.
		super.onAttachedToWindow();
		registMessage();
	}

	@Override
	protected void onDetachedFromWindow() {
		if (mContext != null) {
			unregistMessage();
		}
		super.onDetachedFromWindow();
	}

	/**
	 * Must register the same ten types that unregistMessage removes; PACKAGE_DOWNLOAD_RECV_LENGTH
	 * is delivered but falls to the default branch of onReceiveMessage.
	 */
	private void registMessage() {
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_INSTALLED, this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_UNINSTALLED, this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_CANCEL, this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_COMPLETE, this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_ERROR, this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_PAUSE, this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_PREPARE, this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_RESUME, this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_PROGRESS_UPDATE, this);
		BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.PACKAGE_DOWNLOAD_RECV_LENGTH, this);
	}

	private void unregistMessage() {
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_INSTALLED, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_UNINSTALLED, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_CANCEL, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_COMPLETE, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_ERROR, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_PAUSE, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_PREPARE, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_RESUME, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_PROGRESS_UPDATE, this);
		BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.PACKAGE_DOWNLOAD_RECV_LENGTH, this);
	}

	@Override
	public void onClick(View v) {
		clickDownloadBtn();
	}

	/**
	 * A null app is ignored, so the previous app and state stay in place; a non-null app
	 * recomputes the state at once, for npk apps and not-installed apps after a background lookup.
	 */
	public void setApp(App app) {
		if (app != null) {
			mApp = app;
			initButtonState();
		}
	}

	/**
	 * The STOP state shows resume text and resumes, and the RESUME state shows pause or waiting
	 * text and pauses. Every branch except NONE sends its statistic here; downloadApp sends its
	 * own.
	 */
	private void clickDownloadBtn() {
		if (mApp == null) {
			return;
		}
		switch (mButtonState) {
		case BUTTON_STATE_NONE:
			downloadApp();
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
			Util.startApp(getContext(), mApp.getAppId());
			break;
		case BUTTON_STATE_INSTALL:
			addState("btn_open");
			// Installing needs the tracked record for the destination path. From an Activity the
			// install goes through CheckAndInstall with the package name; otherwise
			// Util.startInstall gets only the path.
			if (mDownloadRecord != null) {
				if (getContext() instanceof Activity) {
					CheckAndInstall.checkAndInstall((Activity) getContext(), mDownloadRecord.pkgName, mDownloadRecord.appDestPath);
				} else {
					Util.startInstall(getContext(), mDownloadRecord.appDestPath);
				}
			}
			break;
		case BUTTON_STATE_ERROR:
			addState("btn_retry");
			resumeTask();
			break;
		case BUTTON_STATE_NO_APK:
			addState("btn_down");
			Util.openAppDetails(getContext(), mApp.getGameId(), mStatisticsMap, "");
			break;
		case BUTTON_STATE_MARKET:
			Util.openMarketUrl(getContext(), mApp.getDownloadUrl(), null);
			// A search result click also sends a statistic with the game id and the "keyword"
			// entry from the statistics map.
			if (mStatisticsMap.containsKey("btn_down_search_item")) {
				BrivoViaApplication.getInstance().addStat("btn_down_search_item", String.valueOf(mApp.getGameId()), "", mStatisticsMap.get("keyword"));
			}
			addState("btn_down");
			break;
		}
	}

	/**
	 * 发起下载任务；npk 应用在未限定只下载 apk 时弹出选择对话框
	 */
	private void downloadApp() {
		// Statistics are sent before the network check, so they are recorded even when the
		// download cannot start.
		RecommSysHelper.putCategoryScore(mApp.getCategory(), "score_app_download");
		if (mStatisticsMap.containsKey("btn_down_search_item")) {
			BrivoViaApplication.getInstance().addStat("btn_down_search_item", String.valueOf(mApp.getGameId()),"", mStatisticsMap.get("keyword"));
		}
		addState("btn_down");
		NetworkState state = BrivoViaApplication.getInstance().getNetworkState();
		// Without a network only a toast is shown and no task is created.
		if (state == NetworkState.UNAVAILABLE) {
			Util.showToast(getContext(), R.string.toast_msg_no_network_tip);
		} else {
			BrivoViaApplication instatce = BrivoViaApplication.getInstance();
			DownloadService service = instatce.getBoundDownloadService();
			// With no bound download service the click does nothing beyond the statistics already
			// sent.
			if (service != null) {
				String name = mApp.getAppName();
				String pkg = mApp.getAppId();
				String versionName = mApp.getVersionName();
				int versionCode = mApp.getVersionCode();
				String appUrl = mApp.getDownloadUrl();
				String iconUrl = mApp.getIconUrl();
				String signature = mApp.getSignature(); // 签名信息

				int resId = mApp.getGameId();
				// OBB版本
				if (isNpk()) {
					// 只下载apk部分
					if (isDownloadApkOnly) {
						// The returned record becomes mDownloadRecord, so later download messages
						// for this package have a record to compare against.
						mDownloadRecord = service.startDownloadTask(name, pkg, versionName, versionCode, appUrl, iconUrl, signature, resId, 0, 0, null, false);
					} else {
						// For npk apps the dialog starts the download, and the resulting record
						// comes back through onDownloadCallback.
						showNpkDialog();
					}
				} else {
					// 普通应用
					mDownloadRecord = service.startDownloadTask(name, pkg, versionName, versionCode, appUrl, iconUrl, signature, resId, 0, 0, null, false);
				}
			}
		}
	}

	private void showNpkDialog() {
		// isDownloadDataOnly tells the dialog that only the data part is still needed; this button
		// registers itself as the callback for the record the dialog starts.
		new NpkDialogController(getContext(), mApp).showDialog(isDownloadDataOnly).setDialogDownloadCallback(this);
	}

	public void addState(String action) {
		// Adds the game id only when the caller supplied no "value"; for example, a map without
		// "value" and game id 123 is sent with value "123". mApp must be non-null.
		if (TextUtils.isEmpty(mStatisticsMap.get("value"))) {
			mStatisticsMap.put("value", String.valueOf(mApp.getGameId()));
		}
		BrivoViaApplication.getInstance().addStat(action, mStatisticsMap);
	}

	/**
	 * PREPARE is the only download message that can adopt a record. When none is tracked, or the
	 * tracked one belongs to the other half of an npk pair (apk versus ".obb"), the record for the
	 * reported package is loaded from the database on the calling thread. It is then shown as
	 * state 0.
	 */
	private void onPrepareUI(String pkg, int versionCode) {
		if (null == mApp) {
			return;
		}
		String appId = mApp.getAppId();
		// 是npk的情况，pkg也包含.obb
		if ((pkg.equals(appId) || ((isNpk() && pkg.equals(appId + ".obb")))) && versionCode == mApp.getVersionCode()) {
			BrivoViaApplication application = BrivoViaApplication.getInstance();
			BrivoViaDAO dao = application.getBrivoViaDAO();
			if (mDownloadRecord == null) {
				mDownloadRecord = dao.getDownloadRecordByPkgName(pkg);
			}
			if (mDownloadRecord != null && !mDownloadRecord.pkgName.equals(pkg)) { // 记录的包名与回调的包名不同，按回调的包名重新获取
				mDownloadRecord = dao.getDownloadRecordByPkgName(pkg);
			}
			if (mDownloadRecord != null) {
				// State 0 maps to waiting text and the RESUME button state; the change stays in
				// memory and is not written back to the database.
				mDownloadRecord.state = DownloadRecord.STATE_PREPARE;
				updateViewForDownloadState();
			}
		}
	}

	/**
	 * 取消下载
	 */
	private void onCancelUI(String pkg, int versionCode) {
		// Matches the reported package against the tracked record's name, or that name plus
		// ".obb". On a match it drops the record and recomputes the button from scratch, which for
		// npk apps reads both records again.
		if (null == mApp || mDownloadRecord == null) {
			return;
		}
		String downloadRecordName = mDownloadRecord.pkgName;
		if ((pkg.equals(downloadRecordName) || ((isNpk() && pkg.equals(downloadRecordName + ".obb")))) && versionCode == mApp.getVersionCode()) {
			mDownloadRecord = null;
			initButtonState();

		}
	}

	/**
	 * Applies a state to the tracked record when the message belongs to it and the version code
	 * equals the app's. For example, a PAUSE for the record's package with the app's version code
	 * sets state 2, so the button shows resume.
	 */
	private void postUIForDownloadState(String pkg, int versionCode, int downloadState) {
		if (mDownloadRecord == null || mApp == null) {
			return;
		}
		String downloadRecordName = mDownloadRecord.pkgName;
		// 检验回调的包名是否对应当前下载记录（npk 应用的记录包名可能为 回调包名 + ".obb"）
		if ((downloadRecordName.equals(pkg) || ((isNpk() && downloadRecordName.equals(pkg + ".obb")))) && versionCode == mApp.getVersionCode()) {
			mDownloadRecord.state = downloadState;
			updateViewForDownloadState();
		}
	}

	/**
	 * 给按钮设置背景 1、2、3 三种样式
	 */
	private void setBackGroundDrawable(int type) {
		// Types outside 1 to 3 leave the background unchanged. Here 1 is used for idle, detail,
		// upgrade and retry, 2 for open and install, and 3 for waiting, running and paused.
		switch (type) {
		case 1:
			ViewCompat.setBackground(this, getResources().getDrawable(R.drawable.btn_download_bg1));
			break;
		case 2:
			ViewCompat.setBackground(this, getResources().getDrawable(R.drawable.btn_download_bg2));
			break;
		case 3:
			ViewCompat.setBackground(this, getResources().getDrawable(R.drawable.btn_download_bg3));
			break;
		default:
			break;
		}
	}

	/**
	 * Pauses by the tracked record's package name, which for npk data is the ".obb" name; it does
	 * nothing when the service is unbound or no record is tracked.
	 */
	private void pauseTask() {
		BrivoViaApplication instatce = BrivoViaApplication.getInstance();
		DownloadService service = instatce.getBoundDownloadService();
		if (service != null) {
			if (mDownloadRecord != null) {
				service.pauseDownloadTask(mDownloadRecord.pkgName, mApp.getVersionCode());
			}
		}
	}

	/**
	 * 断点续传
	 */
	private void resumeTask() {
		// On Wi-Fi the tracked task resumes directly. On any other available network DialogUtil
		// asks for confirmation first.
		BrivoViaApplication instatce = BrivoViaApplication.getInstance();
		DownloadService service = instatce.getBoundDownloadService();
		if (service != null) {
			NetworkState state = instatce.getNetworkState();
			if (state == NetworkState.UNAVAILABLE) {
				Util.showToast(getContext(), R.string.toast_msg_no_network_tip);
			} else if (state == NetworkState.WIFI) {
				if (mApp != null && mDownloadRecord != null) {
					service.resumeDownloadTask(mDownloadRecord.pkgName, mApp.getVersionCode());
				}
			} else {
				// 用非wifi网络
				DialogUtil.showConfirmContinueDlg(getContext(), service, mDownloadRecord != null ? mDownloadRecord.pkgName : mApp.getAppId(), mApp.getVersionCode());
			}
		}
	}

	/**
	 * A null map keeps the current one; otherwise the caller's map is kept by reference, and
	 * addState writes "value" into it.
	 */
	public void setStatisticsMap(HashMap<String, String> statisticsMap) {
		if (statisticsMap != null) {
			mStatisticsMap = statisticsMap;
		}
	}

	private boolean isNpk() {
		return Util.isNpkApp(mApp);
	}

	/**
	 * 初始化按钮 (前提条件, mApp 已经初始化)<br/>
	 * 没有下载地址或包大小为0时显示详情；market:// 地址跳转应用市场；可升级时显示升级。<br/>
	 * npk 应用根据 apk 与 obb 的下载记录及安装情况确定按钮状态。<br/>
	 * 其他应用已安装显示打开，否则根据下载记录显示下载状态或免费。
	 */
	private void initButtonState() {
		// The early returns run in this order: empty URL, market URL, package size, upgrade. So an
		// app with no URL shows details even when it is installed.
		String url = mApp.getDownloadUrl();
		if (TextUtils.isEmpty(url)) {
			// 没有下载地址，无法下载，只能显示详情
			setDownloadBtnText(R.string.detail);
			setBackGroundDrawable(1);
			mButtonState = BUTTON_STATE_NO_APK;
			return;
		} else if (url.startsWith("market://")) {// 如果存在downloadurl 并且是market://url 则打开应用市场下载
			setBackGroundDrawable(1);
			setDownloadBtnText(R.string.download);
			mButtonState = BUTTON_STATE_MARKET;
			return;
		}
		// 正常走自家下载逻辑
		setBackGroundDrawable(1);
		// 先将按钮状态置为免费
		setDownloadBtnText(R.string.free);
		// A package size of 0 overrides the free text set just above and shows details instead.
		if (mApp.getPackageSize() == 0) {
			setDownloadBtnText(R.string.detail);
			setBackGroundDrawable(1);
			mButtonState = BUTTON_STATE_NO_APK;
			return;
		}
		// An installed app with an upgrade is handled as a new apk-only download, so downloadApp
		// starts it without the npk dialog.
		AppStateManager.AppState appState = AppStateManager.getInstance(mContext).getAppStateByPkg(mApp.getAppId());

		if (appState != null && appState.isUpgradable()) {
			// 应用可以升级
			setDownloadBtnText(R.string.upgrade);
			setBackGroundDrawable(1);
			mButtonState = BUTTON_STATE_NONE;
			isDownloadApkOnly = true;
			return;
		}

		final String pkg = mApp.getAppId();
		final BrivoViaDAO dao = BrivoViaApplication.getInstance().getBrivoViaDAO();
		// 是NPK
		if (isNpk()) {
			// The apk record and the pkg + ".obb" data record are read in the background. Every
			// field and view update happens in the runnable posted back to the UI thread.
			TaskExecutor.executeTask(new Runnable() {

				@Override
				public void run() {

					final DownloadRecord downloadRecord = dao.getDownloadRecordByPkgName(pkg);
					final DownloadRecord dataDownloadRecord = dao.getDownloadRecordByPkgName(pkg + ".obb");
					TaskExecutor.runTaskOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (mApp == null || !pkg.equals(mApp.getAppId())) {
								return;
							}
							boolean isApkInstall = isAppInstall();
							// Apk下载完成
							boolean isApkDownloadComplete = (downloadRecord != null && downloadRecord.state == DownloadRecord.STATE_COMPLETE) ? true : false;
							if (isApkDownloadComplete) {
								// With the apk finished, the data part decides the result: both
								// finished shows open or install, and an unfinished data record is
								// tracked and shown.
								if (dataDownloadRecord != null) {
									// 附件下载记录存在，判断附件是否下载完成
									if (dataDownloadRecord.state == DownloadRecord.STATE_COMPLETE) {
										// Apk和附件都下载完成
										if (isApkInstall) {
											mButtonState = BUTTON_STATE_OPEN;
											setDownloadBtnText(R.string.open);
											setBackGroundDrawable(2);
										} else {
											mButtonState = BUTTON_STATE_INSTALL;
											setDownloadBtnText(R.string.install);
											setBackGroundDrawable(2);
										}
									} else {
										mDownloadRecord = dataDownloadRecord;
										updateViewForDownloadState();
									}
								} else {
									// 没有附件下载记录，查询obb记录状态
									int obbState = dao.getObbRecordStateByPkg(pkg);
									if (obbState == ObbRecord.STATE_COMPLETE) {
										// 完成了，显示启动
										mButtonState = BUTTON_STATE_OPEN;
										setDownloadBtnText(R.string.open);
										setBackGroundDrawable(2);
									} else {
										// 如果附件没有下载信息，显示开始下载
										mButtonState = BUTTON_STATE_NONE;
										setDownloadBtnText(R.string.free);
										setBackGroundDrawable(1);
										isDownloadDataOnly = true;
									}

								}
							} else {
								// With the apk installed but its record unfinished or missing, an
								// unfinished data record is tracked first, then the apk record;
								// with neither, only the data is offered.
								if (isApkInstall) {
									if (dataDownloadRecord != null) {
										if (dataDownloadRecord.state == DownloadRecord.STATE_COMPLETE) {
											// Apk已安装，附件下载完成,显示open
											mButtonState = BUTTON_STATE_OPEN;
											setDownloadBtnText(R.string.open);
											setBackGroundDrawable(2);
										} else {
											// 附件没有完成，继续下载
											mDownloadRecord = dataDownloadRecord;
											updateViewForDownloadState();
										}
									} else {
										// Apk已安装，附件没有下载记录
										if (downloadRecord != null) {
											mDownloadRecord = downloadRecord;
											updateViewForDownloadState();
										} else {
											// 只需下载附件，显示免费
											mButtonState = BUTTON_STATE_NONE;
											setDownloadBtnText(R.string.free);
											setBackGroundDrawable(1);
											isDownloadDataOnly = true;
										}
									}
								} else {
									// With the apk neither finished nor installed, any apk record
									// is tracked first. A finished data record with no apk record
									// leads to an apk-only download.
									if (downloadRecord != null) {
										mDownloadRecord = downloadRecord;
										updateViewForDownloadState();
									} else if (dataDownloadRecord != null) {
										if (dataDownloadRecord.state == DownloadRecord.STATE_COMPLETE) {
											// 初始化按钮
											mButtonState = BUTTON_STATE_NONE;
											setDownloadBtnText(R.string.free);
											setBackGroundDrawable(1);
											isDownloadApkOnly = true;
										} else {
											mDownloadRecord = dataDownloadRecord;
											updateViewForDownloadState();
										}
									} else {
										// 附件下载信息不存在，Apk也没有
										mButtonState = BUTTON_STATE_NONE;
										isDownloadDataOnly = false;
										isDownloadApkOnly = false;
										setDownloadBtnText(R.string.free);
										setBackGroundDrawable(1);
									}

								}
							}
						}
					});
				}
			});
		} else {
			// 安装过
			if (isAppInstall()) {
				// 显示启动
				mButtonState = BUTTON_STATE_OPEN;
				setDownloadBtnText(R.string.open);
				setBackGroundDrawable(2);
			} else {
				// For a non-npk app that is not installed, the record is loaded in the background
				// and assigned to mDownloadRecord on the UI thread; an installed non-npk app shows
				// open whatever records exist.
				TaskExecutor.executeTask(new Runnable() {
					@Override
					public void run() {
						final DownloadRecord record = dao.getDownloadRecordByPkgName(pkg);
						TaskExecutor.runTaskOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (mApp == null || !pkg.equals(mApp.getAppId())) {
									return;
								}
								mDownloadRecord = record;
								if (mDownloadRecord == null) {
									mButtonState = BUTTON_STATE_NONE;
									setDownloadBtnText(R.string.free);
									setBackGroundDrawable(1);
								} else {
									// 有下载操作
									updateViewForDownloadState();
								}
							}
						});

					}
				});
			}
		}

	}

	/**
	 * 根据下载状态，更新应用ui显示
	 */
	private void updateViewForDownloadState() {
		// States 0 to 4 map to waiting, pause, resume, install or open, and retry; any other value
		// leaves text, background and mButtonState unchanged.
		if (mDownloadRecord != null) {
			switch (mDownloadRecord.state) {
			case DownloadRecord.STATE_PREPARE:
				setDownloadBtnText(R.string.waitting);
				setBackGroundDrawable(3);
				mButtonState = BUTTON_STATE_RESUME;
				break;
			case DownloadRecord.STATE_DOWNLOADING:
				setBackGroundDrawable(3);
				setDownloadBtnText(R.string.pause);
				mButtonState = BUTTON_STATE_RESUME;
				break;
			case DownloadRecord.STATE_STOP:
				setBackGroundDrawable(3);
				setDownloadBtnText(R.string.resume);
				mButtonState = BUTTON_STATE_STOP;
				break;
			case DownloadRecord.STATE_COMPLETE:
				// A finished download whose package is installed shows open only when the
				// installed versionCode equals the record's; for example, installed 10 with record
				// 11 shows install. If the lookup throws NameNotFoundException, install is shown.
				if (Util.isAppInstalled(getContext(), mDownloadRecord.pkgName)) {
					// 覆盖安装，检查版本
					try {
						int versionCode = getContext().getPackageManager().getPackageInfo(mDownloadRecord.pkgName, 0).versionCode;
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
				setBackGroundDrawable(2);
				break;
			case DownloadRecord.STATE_ERROR:
				setBackGroundDrawable(1);
				setDownloadBtnText(R.string.retry);
				mButtonState = BUTTON_STATE_ERROR;
				break;
			}
		}
	}

	private boolean isAppInstall() {
		return Util.isAppInstalled(getContext(), mApp.getAppId());
	}

	private void setDownloadBtnText(int stringId) {
		setText(getContext().getResources().getString(stringId));
	}

	@Override
	public void onDownloadCallback(DownloadRecord downloadRecord, boolean wifiLater) {
		// Stores the record the npk dialog started, and ignores null. The state is recomputed only
		// when wifiLater is true; otherwise the button waits for download messages to redraw.
		if (downloadRecord != null) {
			mDownloadRecord = downloadRecord;
			if (wifiLater) {
				initButtonState();
			}
		}
	}

	@Override
	public void onReceiveMessage(Message message) {
		// The message data is cast to a Bundle. A missing "pkg" leaves the name empty, and a
		// missing "versioncode" leaves 0, which the download handlers then compare with the app's
		// version code.
		Bundle bundle = (Bundle) message.data;
		String pkg = "";
		int versionCode = 0;
		if (bundle.containsKey("pkg")) {
			pkg = bundle.getString("pkg");
		}
		String appId = "";
		if (mApp != null) {
			appId = mApp.getAppId();
		} else {
			// Before setApp has been called, every message is ignored.
			return;
		}
		// Only messages for the app's package, or for its ".obb" package when the app is npk,
		// reach the switch.
		if (pkg.equals(appId) || ((isNpk() && pkg.equals(appId + ".obb")))) {
			if (bundle.containsKey("versioncode")) {
				versionCode = bundle.getInt("versioncode");
			}
			switch (message.type) {
			// Install and uninstall ignore the version code and rebuild the whole state.
			case PACKAGE_INSTALLED:
				initButtonState();
				break;
			case PACKAGE_UNINSTALLED:
				initButtonState();
				break;
			case PACKAGE_DOWNLOAD_CANCEL:
				onCancelUI(pkg, versionCode);
				break;
			case PACKAGE_DOWNLOAD_COMPLETE:
				// COMPLETE, ERROR, PAUSE, RESUME and PROGRESS_UPDATE write the fixed states 3, 4,
				// 2, 0 and 1 into the tracked record. PREPARE may load a record first, and
				// RECV_LENGTH falls through to default.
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
				postUIForDownloadState(pkg, versionCode, 1);
				break;
			default:
				break;
			}
		}
	}
}
