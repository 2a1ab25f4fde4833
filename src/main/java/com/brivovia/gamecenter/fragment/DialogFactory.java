/*
 * Builds the app's shared dialogs: the checking-for-upgrade progress dialog, the upgrade prompt,
 * the exit confirmation and the uninstall-old-client prompt. One instance keeps a single
 * ProgressDialog and the public flag mCheckingUpgrade. showCheckingUpgradeDialog sets the flag,
 * and only a user cancel clears it. The other dialogs are built through DialogUtil.createDialog.
 * Their button listeners broadcast EXIT or UNINSTALL_OLD_CLIENT messages through the application's
 * message pump, start the upgrade download, or record statistics.
 */
package com.brivovia.gamecenter.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.service.CheckUpgradeService;
import com.brivovia.gamecenter.util.DialogUtil;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.AutoCancleAlterDialog;

public class DialogFactory {

	private static final String ASK_UPGRADE_FORCE_TO_NEW_VERSION_FLAG = "UPGRADE_FORCE";
	private static final String MSG_BOX_FLAG_ASK_UPGRADE = "UPGRADE";
	private static final String MSG_BOX_FLAG_ASK_DELETE_DOWNLOAD_RECORD = "ASK_DELETE_DOWNLOAD_RECORD";
	private static final String MSG_BOX_FLAG_NETTRACE = "NETTRACE";
	private static final String MSG_BOX_FLAG_EXIT = "EXIT";
	private static final String EXIT_MSG_BOX_DOWNLOADING_TAG = "DOWNLOADING";

	private static final String MSG_BOX_FLAG_ASK_REMOVE_APP = "REMOVEAPP";
	/**
	 * 是否正在检查升级
	 */
	public boolean mCheckingUpgrade;

	/**
	 * 检查升级对话框
	 */
	private ProgressDialog mCheckingUpgradeDialog = null;

	public DialogFactory() {
		super();
		mCheckingUpgrade = false;
	}

	/**
	 * Only dismisses the dialog and leaves mCheckingUpgrade as it is, because dismiss does not
	 * trigger the cancel listener.
	 */
	public void closeCheckingUpgradeDialog() {
		if (mCheckingUpgradeDialog != null && mCheckingUpgradeDialog.isShowing()) {
			mCheckingUpgradeDialog.dismiss();
		}
	}
	
	/**
	 * 显示检查升级对话框
	 */
	public Dialog showCheckingUpgradeDialog(final Context context) {
		if (context == null) {
			return null;
		}
		
		// One ProgressDialog is reused. If it is showing it is dismissed and then shown again. It
		// is created only on the first call, so it stays bound to that first Context.
		if (mCheckingUpgradeDialog != null && mCheckingUpgradeDialog.isShowing()) {
			mCheckingUpgradeDialog.dismiss();
		}

		if (mCheckingUpgradeDialog == null) {
			mCheckingUpgradeDialog = new ProgressDialog(context);
		}

		mCheckingUpgradeDialog.setMessage(context.getString(R.string.checking));
		mCheckingUpgradeDialog.setCanceledOnTouchOutside(false);
		mCheckingUpgradeDialog.setIndeterminateDrawable(context.getResources().getDrawable(
				R.drawable.progress_medium_uc));
		mCheckingUpgradeDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// A cancel, such as the back key, is the only path in this class that sets the
				// flag back to false.
				mCheckingUpgrade = false;
			}
		});
		mCheckingUpgradeDialog.show();
		// Set after show, so callers can read mCheckingUpgrade to tell whether a check is in
		// progress.
		mCheckingUpgrade = true;

		return mCheckingUpgradeDialog;
	}

	public void showUpgradeDialog(final Context context, Bundle bundle){
		// Reads the upgrade details from the bundle; missing int keys give 0 and a missing "force"
		// gives false.
		final String versionName = bundle.getString("versionName");
		final int versionCode = bundle.getInt("versionCode");
		final String url = bundle.getString("apk_url");
		String desc = bundle.getString("desc");
		final int gameId = bundle.getInt("gameId");
		final boolean force = bundle.getBoolean("force");
		BrivoViaApplication.getInstance().addStat("btn_checkupdate```");
		String content = "";
		// If there is no description, the text is built from the version. For example, versionName
		// "2.1" with versionCode 21 gives "Found new version 2.1(21)". When force is true, a line
		// break and the force_update text are added.
		if (TextUtils.isEmpty(desc)) {
			content = "Found new version " + versionName + "(" + versionCode + ")";
			if (force) {
				content += "\r\n";
				content += context.getResources().getString(R.string.force_update);
			}
		}else{
			content = desc;
		}
	
		// The context is cast to Activity, so a non-Activity context throws ClassCastException.
		DialogUtil.createDialog((Activity)context, context.getString(R.string.upgrade), content, 
				new String[]{context.getString(R.string.upgrade), context.getString(R.string.later)}, 
				new AutoCancleAlterDialog.ItemClickListener() {
					
					@Override
					public void onItemClick(View view, int index) {
						// Index 0 is the upgrade button. It starts the download through the
						// application context, so the download does not depend on the dialog's
						// Activity. "Later" does nothing.
						if (index == 0) {
							CheckUpgradeService.startDownload(context.getApplicationContext(), url, gameId);
							BrivoViaApplication.getInstance().addStat("btn_update", String.valueOf(versionCode),"","");
						}
					}
				});
	}
		
	public void showExitMessageBox(final Context context){
		// The context must be an Activity here as well. This dialog is shown explicitly.
		Dialog exitDialog = DialogUtil.createDialog((Activity)context, context.getString(R.string.exit), context.getString(R.string.dialog_sure),
						new String[]{context.getString(R.string.yes), context.getString(R.string.no)}, 
						new AutoCancleAlterDialog.ItemClickListener() {
							
							@Override
							public void onItemClick(View view, int index) {
								// Only "yes" (index 0) broadcasts EXIT, with the formatted
								// statistics string as the message value.
								if (index == 0) {
									String value = Util.format("btn_conform`%s`%s`%s", "diabox", "", "");
									BrivoViaApplication.getInstance().getMessagePump().broadcastMessage(Message.Type.EXIT, value);
									BrivoViaApplication.getInstance().fromAppShortCutIcon = false;
								}
							}
			
						});
		exitDialog.show();
		
	}

	public void showUninstallOldCientDlg(Activity context, final String oldPkg) {
		DialogUtil.createDialog(context, context.getString(R.string.latest_version_installed),
				context.getString(R.string.remove_old_version), 
				new String[]{context.getString(R.string.remove), context.getString(R.string.exit)}, 
				new AutoCancleAlterDialog.ItemClickListener() {
					
					@Override
					public void onItemClick(View view, int index) {
						// The button order is remove (index 0) and exit (index 1). Exit sends the
						// same EXIT broadcast as showExitMessageBox.
						if (index == 1) {
							String value = Util.format("btn_conform`%s`%s`%s", "diabox", "", "");
							BrivoViaApplication.getInstance().getMessagePump()
									.broadcastMessage(Message.Type.EXIT, value);
							BrivoViaApplication.getInstance().fromAppShortCutIcon = false;

							BrivoViaApplication.getInstance().addStat("uninstalloldver", "Exit", "", "");

						} else if (index == 0) {
							// The package name of the old client is sent as the message payload,
							// for whichever listener handles UNINSTALL_OLD_CLIENT.
							BrivoViaApplication
									.getInstance()
									.getMessagePump()
									.broadcastMessage(Message.Type.UNINSTALL_OLD_CLIENT,
											oldPkg);
							BrivoViaApplication.getInstance().addStat("uninstalloldver", "uninstall", "", "");
						}
					}
				});
		// Recorded on every call once the dialog has been built, whichever button is later
		// pressed.
		BrivoViaApplication.getInstance().addStatOnlyAction("uninstallpopup");
	}
}
