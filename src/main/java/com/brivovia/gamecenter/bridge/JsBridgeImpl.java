/*
 * Static handlers that the page calls through JsBridge.callNative under the alias
 * "BrivoViaClient". Each takes the parsed argument object when the call has one, plus the hosting
 * activity and the bridge. They start, pause, resume, install or launch apps through the bound
 * download service and application helpers, record usage stats, and answer the page through
 * jsBridge.callbackJS with the request's callbackId. getAppState turns an AppStateManager state
 * into the string codes that JsBridge sends back, both for registered callbacks and for default
 * download notifications.
 */
package com.brivovia.gamecenter.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.TaskStackBuilder;
import android.text.TextUtils;
import android.util.Log;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.WebViewActivity;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.pojo.DownloadRecord;
import com.brivovia.gamecenter.service.DownloadService;
import com.brivovia.gamecenter.task.AppStateManager;
import com.brivovia.gamecenter.task.CheckAndInstall;
import com.brivovia.gamecenter.util.DialogUtil;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeImpl {

	/**
	 * 调用参数内容：{'pkgName':'包名','appName':'名称','versionName':'版本名',
	 * 'versionCode':版本号,'appUrl':'文件URL','appIconUrl':'图标URL',
	 * 'sig':'签名(可不传)','gameId':游戏ID,'callbackId':''}
	 * 非WiFi网络下先询问用户是否继续下载
	 */
	public static void downloadApp(JSONObject jsonObject, Activity activity,
			JsBridge jsBridge) {
		// With no network, only a toast is shown and the page gets no callback. On WiFi the task
		// starts at once. On any other network, the task starts and the callback is sent only if
		// the user confirms the dialog.
		try {
			NetworkState state = BrivoViaApplication.getInstance()
					.getNetworkState();
			if (state == NetworkState.UNAVAILABLE) {
				Util.showToast(activity, R.string.toast_msg_no_network_tip);
			} else if (state == NetworkState.WIFI) {
				addDownloadTask(activity, jsBridge, jsonObject);
				jsBridge.callbackJS(jsonObject.getString("callbackId"));
			} else {
				String msg = activity
						.getString(R.string.dlg_msg_not_wifi_tip);
				android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							addDownloadTask(activity, jsBridge, jsonObject);
							jsBridge.callbackJS(jsonObject
									.getString("callbackId"));
						} catch (JSONException e) {
							Util.showToast(activity,
									R.string.toast_msg_add_download_task_failed);
							e.printStackTrace();
						}
					}
				};
				DialogUtil.showAskMessageBox(activity, msg, listener);
			}
		} catch (Exception e) {
			Util.showToast(activity,
					R.string.toast_msg_add_download_task_failed);
			e.printStackTrace();
		}
	}

	private static void addDownloadTask(Context ctx, JsBridge jsBridge,
			JSONObject jsonObject) throws JSONException {
		// getString and getInt throw JSONException when a required key is missing, so the task is
		// never started with partial data. Only sig is optional, and it defaults to "".
		String pkgName = jsonObject.getString("pkgName");
		String appName = jsonObject.getString("appName");
		String versionName = jsonObject.getString("versionName");
		int versionCode = jsonObject.getInt("versionCode");
		String appUrl = jsonObject.getString("appUrl");
		String appIconUrl = jsonObject.getString("appIconUrl");
		String sig = jsonObject.has("sig") ? jsonObject.getString("sig") : "";
		Integer gameId = jsonObject.getInt("gameId");
		BrivoViaApplication app = BrivoViaApplication.getInstance();
		DownloadService downloadService = app.getBoundDownloadService();
		// With no bound service, nothing is queued and no stat is recorded, yet downloadApp still
		// sends the callback.
		if (downloadService != null) {
			downloadService.startDownloadTask(appName, pkgName, versionName,
					versionCode, appUrl, appIconUrl, sig, gameId, 0L, 0L, null,
					false);

			Bundle breadcrumb = jsBridge.getBreadcrumb();
			String fromPrimary = breadcrumb.getString("from_primary");
			// For example, from AddonDialogActivity the breadcrumb has from_primary "addon" and no
			// from_secondary, so gameId 42 records "btn_down`addon`42`unknown".
			if (TextUtils.isEmpty(fromPrimary)) {
				fromPrimary = "unknown";
			}
			String fromSecondary = breadcrumb.getString("from_secondary");
			if (TextUtils.isEmpty(fromSecondary)) {
				fromSecondary = "unknown";
			}
			BrivoViaApplication
					.getInstance()
					.addStat(
							Util.format("btn_down`%s`%d`%s", fromPrimary,
									jsonObject.optInt("gameId"), fromSecondary));
		}
	}

	/**
	 * 调用参数内容：{'pkgName':'包名','gameId':游戏ID}
	 */
	public static void startupApp(JSONObject jsonObject, Activity activity,
			JsBridge jsBridge) {
		try {
			String pkgName = jsonObject.getString("pkgName");
			int gameId = jsonObject.getInt("gameId");
			String appName = Util.getAppName(activity, pkgName);

			// Launching this app from itself is refused with a toast; other packages go through a
			// confirmation dialog.
			if (pkgName.equals(activity.getPackageName())) {
				Util.showToast(activity, R.string.toast_msg_i_am_running);
			} else {
				DialogUtil.showConfirmStartAppDlg(activity, pkgName, appName, gameId);
			}
		} catch (Exception e) {
			Util.showToast(activity, R.string.toast_msg_start_app_failed);
			e.printStackTrace();
		}
	}

	/**
	 * 调用参数内容：无参数
	 */
	public static void openBrivoViaStore(Activity activity, JsBridge jsBridge) {
		try {
			Util.startApp(activity, activity.getPackageName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用参数内容：{'detail_game_url':'详情页URL','gameId':游戏ID}
	 */
	public static void openDetailGame(JSONObject jsonObject, Activity activity,
			JsBridge jsBridge) {
		try {
			String url = jsonObject.getString("detail_game_url");
			BrivoViaApplication.getInstance()
					.addStat(
							Util.format("btn_open`%s`%d`%s", "refer",
									jsonObject.optInt("gameId"), ""));
			// addNextIntentWithParentStack also adds the parent activities declared for
			// WebViewActivity, so Back from the detail page goes through them.
			TaskStackBuilder b = TaskStackBuilder.create(activity);
			Intent intent = new Intent(activity, WebViewActivity.class);
			Bundle breadcrumb = new Bundle();
			breadcrumb.putString("from_primary", "addon");
			intent.putExtra("breadcrumb", breadcrumb);
			intent.putExtra("url", url);
			b.addNextIntentWithParentStack(intent);
			b.startActivities();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭插件页面
	 */
	public static void closeAddon(Activity activity, JsBridge jsBridge) {
		activity.finish();
	}

	/**
	 * 切换到个人中心页面
	 */
	public static void switchToPersonCenter(Activity activity, JsBridge jsBridge) {
		// Finishing after the switch closes the add-on page, so Back does not return to it.
		Bundle bundle = new Bundle();
		bundle.putString("launchPageType", "me");
		PageSwitcher.switchToMainPage(activity, bundle);
		activity.finish();
	}

	/**
	 * 调用参数内容：{'pkgName':'包名','callbackId':''}
	 * 状态通过回调返回：{'state':'当前包的状态','cursize':'已下载的大小'}
	 */
	public static void getPackageState(final JSONObject jsonObject,
			final Activity activity, final JsBridge jsBridge) {
		try {
			String pkgName = jsonObject.getString("pkgName");
			// The callback is registered before the state query so that JsBridge.onAppStateChange
			// finds the entry and answers this callbackId with state and cursize. This handler
			// itself returns nothing to the page.
			jsBridge.addJSCallback(pkgName, jsonObject);
			AppStateManager.getInstance(activity).getAppState(pkgName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用参数内容：{'pkgName':'包名','gameId':游戏ID,'versionCode':'版本号'}
	 */
	public static void installApp(JSONObject jsonObject, Activity activity,
			JsBridge jsBridge) {
		try {
			BrivoViaApplication app = BrivoViaApplication.getInstance();
			String pkgName = jsonObject.getString("pkgName");
			Integer gameId = jsonObject.getInt("gameId");
			// versionCode is read as a string and parsed, so a non-numeric value throws and shows
			// the failure toast.
			int versionCode = Integer.parseInt(jsonObject.getString("versionCode"));
			DownloadRecord record = app.getBrivoViaDAO()
					.getDownloadRecordByPkgNameAndVersionCode(pkgName,
							versionCode);
			// The stat is recorded before the lookup, so it is counted even when no download
			// record exists and nothing is installed.
			BrivoViaApplication.getInstance().addStat("btn_install`refer`"+gameId.toString()+"`");
			if (record != null) {
				CheckAndInstall.checkAndInstall(activity, pkgName,
						record.appDestPath);
			}
		} catch (Exception e) {
			Util.showToast(activity,
					R.string.toast_msg_add_download_task_failed);
			e.printStackTrace();
		}
	}

	/**
	 * 调用参数内容：{'pkgName':'包名','versionCode':'版本号','gameId':游戏ID,'callbackId':''}
	 */
	public static void stopDownloadTask(JSONObject jsonObject,
			Activity activity, JsBridge jsBridge) {
		try {
			String pkgName = jsonObject.getString("pkgName");
			int versionCode = Integer.parseInt(jsonObject
					.getString("versionCode"));
			BrivoViaApplication app = BrivoViaApplication.getInstance();
			DownloadService downloadService = app.getBoundDownloadService();
			BrivoViaApplication.getInstance()
			.addStat(
					Util.format("btn_pause`%s`%d`%s", "refer",
							jsonObject.optInt("gameId"), ""));
			// The page gets its callback even when no service is bound and nothing was paused.
			if (downloadService != null) {
				downloadService.pauseDownloadTask(pkgName, versionCode);
			}
			jsBridge.callbackJS(jsonObject.getString("callbackId"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 调用参数内容：{'pkgName':'包名','versionCode':'版本号','gameId':游戏ID,'callbackId':''}
	 * 非WiFi网络下先询问用户是否继续下载
	 */
	public static void resumeDownloadTask(final JSONObject jsonObject,
			final Activity activity, final JsBridge jsBridge) {
		try {
			NetworkState state = BrivoViaApplication.getInstance()
					.getNetworkState();
			String pkgName = jsonObject.getString("pkgName");
			// The stat is recorded before the network check, so a resume attempt with no network
			// is still counted.
			BrivoViaApplication.getInstance()
					.addStat(
							Util.format("btn_resume`%s`%d`%s", "refer",
									jsonObject.optInt("gameId"), ""));
			if (state == NetworkState.UNAVAILABLE) {
				Util.showToast(activity, R.string.toast_msg_no_network_tip);
			} else if (state == NetworkState.WIFI) {
				int versionCode = Integer.parseInt(jsonObject
						.getString("versionCode"));
				BrivoViaApplication app = BrivoViaApplication.getInstance();
				DownloadService downloadService = app
						.getBoundDownloadService();
				if (downloadService != null) {
					downloadService
							.resumeDownloadTask(pkgName, versionCode);
				}
				jsBridge.callbackJS(jsonObject.getString("callbackId"));
			} else {
				String msg = activity
						.getString(R.string.dlg_msg_not_wifi_tip);
				android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {

							// This repeats the WiFi branch once the user confirms the dialog.
							String pkgName = jsonObject.getString("pkgName");
							int versionCode = Integer.parseInt(jsonObject
									.getString("versionCode"));
							BrivoViaApplication app = BrivoViaApplication.getInstance();
							DownloadService downloadService = app
									.getBoundDownloadService();
							if (downloadService != null) {
								downloadService.resumeDownloadTask(
										pkgName, versionCode);
							}
							jsBridge.callbackJS(jsonObject
									.getString("callbackId"));
						} catch (JSONException e) {
							Util.showToast(activity,
									R.string.toast_msg_add_download_task_failed);
							e.printStackTrace();
						}
					}
				};
				DialogUtil.showAskMessageBox(activity, msg, listener);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 异步获取下载中的任务，结果以JSON对象通过callbackId回调返回
	 * 
	 * @param jsonObject
	 * @param activity
	 * @param jsBridge
	 */
	public static void getCurDownloadingTasksAsync(final JSONObject jsonObject,
			final Activity activity, final JsBridge jsBridge) {
		// This runs on a TaskExecutor worker. callbackJS posts the script to the WebView, so
		// answering from this thread still runs it on the UI thread.
		TaskExecutor.executeTask(new Runnable() {

			@Override
			public void run() {
				BrivoViaApplication mApplication = BrivoViaApplication
						.getInstance();
				DownloadService downloadService = mApplication
						.getBoundDownloadService();
				JSONObject downloadingTasks;
				try {
					if (downloadService != null) {
						downloadingTasks = downloadService
								.getCurrentDownloadingTasksAsJSONObject();
					} else {
						// With no bound service, the page receives an empty object rather than no
						// callback.
						downloadingTasks = new JSONObject("{}");
					}
					jsBridge.callbackJS(jsonObject.getString("callbackId"),
							downloadingTasks);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	public static void login(final JSONObject jsonObject,
			final Activity activity, final JsBridge jsBridge) {
		final String callbackId = jsonObject.optString("callbackId");
		// The callback is stored under the fixed key "login" in the same map that holds package
		// callbacks, and can be retrieved with getJSCallback("login"). The callbackId is only
		// logged here.
		jsBridge.addJSCallback("login", jsonObject);
		Log.e("Javascript", "invoke login->" + callbackId);
		Util.shouldStartLogin(activity, true, "discuss");
		Log.e("Javascript", "invoke login end");
	}
	
	// 需要下载
	public static final String PKG_STATE_NOT_EXISTENT_NEEDS_DOWNLOAD = "0";
	// 已安装
	public static final String PKG_STATE_INSTALLED = "1";
	// 需要升级
	public static final String PKG_STATE_UPGRADE_NEEDS_DOWNLOAD = "2";
	// 下载中
	public static final String PKG_STATE_DOWNLOADING = "3";
	// 下载暂停
	public static final String PKG_STATE_DOWNLOAD_STOPPED = "4";
	// 已下载，未安装
	public static final String PKG_STATE_NOT_EXISTENT_NEEDS_INSTALL = "5";
	// 可升级安装
	public static final String PKG_STATE_UPGRADE_NEEDS_INSTALL = "6";

	// 把应用状态转换成返回给JS的包状态码
	static String getAppState(AppStateManager.AppState appState) {
		String state = "";
		// Checks run in priority order: an active download wins over paused, paused wins over
		// completed, and only then is install state consulted. For example, a completed,
		// upgradable download gives "6" whatever isInstalled says. With no download, an installed
		// and upgradable package gives "2", and an uninstalled one gives "0". Every branch assigns
		// a code, so the initial "" is always replaced. These codes reach the page unchanged.
		if (appState.isDownloading()) {
			state = PKG_STATE_DOWNLOADING;
		} else if (appState.isPaused()) {
			state = PKG_STATE_DOWNLOAD_STOPPED;
		} else if (appState.isCompleted()) {
			if (appState.isUpgradable()) {
				state = PKG_STATE_UPGRADE_NEEDS_INSTALL;
			} else {
				if (appState.isInstalled()) {
					state = PKG_STATE_INSTALLED;
				} else {
					state = PKG_STATE_NOT_EXISTENT_NEEDS_INSTALL;
				}
			}
		} else {
			if (appState.isInstalled()) {
				if (appState.isUpgradable()) {
					state = PKG_STATE_UPGRADE_NEEDS_DOWNLOAD;
				} else {
					state = PKG_STATE_INSTALLED;
				}
			} else {
				state = PKG_STATE_NOT_EXISTENT_NEEDS_DOWNLOAD;
			}
		}
		return state;
	}
}
