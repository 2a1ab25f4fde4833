/*
 * Builds and shows the app's dialogs: platform AlertDialogs for yes/no prompts, and custom widget
 * dialogs for a client-install prompt, a non-wifi download confirmation, add-to-desktop, a
 * floating view and gift results. The createDialog overloads show the dialog only if the activity
 * is non-null, not finishing and the dialog is not already showing, and they return the dialog
 * either way. The other widget methods call show() without a check. showNewClientInstallDilaog
 * compares the stored download record for the app's own package with the installed version code
 * and schedules an install prompt on the UI thread.
 */
package com.brivovia.gamecenter.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import com.brivovia.community.R;
import com.brivovia.gamecenter.MainActivity;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.pojo.DownloadRecord;
import com.brivovia.gamecenter.service.DownloadService;
import com.brivovia.gamecenter.task.CheckAndInstall;
import com.brivovia.gamecenter.widget.AddToDesktopAlterDialog;
import com.brivovia.gamecenter.widget.AutoCancleAlterDialog;
import com.brivovia.gamecenter.widget.FloatViewAlertDialog;
import com.brivovia.gamecenter.widget.GiftExpiredDialog;
import com.brivovia.gamecenter.widget.GiftGetFailDialog;
import com.brivovia.gamecenter.widget.GiftGetSuccessDialog;

/**
 * 类的功能: 显示各种各样的Dialog
 */
public class DialogUtil {

	/**
	 * The positive button runs the caller's listener; the negative button has a null listener, so
	 * it only dismisses. The title is always the download string, whatever msg says.
	 */
	public static AlertDialog showAskMessageBox(Context context, String msg,
			DialogInterface.OnClickListener onClickListener) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(context.getString(R.string.download));
		b.setPositiveButton(context.getString(R.string.yes), onClickListener);
		b.setNegativeButton(context.getString(R.string.no), null);
		b.setMessage(msg);

		// Builder.show() creates and displays the dialog and returns it, so callers can dismiss it
		// later.
		return b.show();
	}

	public static AlertDialog showConfirmStartAppDlg(final Context context,
			final String pkgName, String gameName, final int dataForStat) {
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		b.setTitle(context.getString(R.string.launch));
		b.setPositiveButton(context.getString(R.string.yes),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Util.startApp(context, pkgName);
						// The recorded stat string is built from dataForStat; for example, 7 gives
						// "btn_open`dpage`7`".
						BrivoViaApplication
								.getInstance()
								.addStat(
										"btn_open`dpage`"
												+ Integer
														.toString(dataForStat)
												+ "`");
					}
				});
		b.setNegativeButton(context.getString(R.string.no), null);
		// The message is the do_you_launch text, then gameName, then "]?"; for gameName "X" it
		// ends in "X]?".
		b.setMessage(context.getString(R.string.do_you_launch) + gameName + "]?");

		return b.show();
	}

	/**
	 * 弹出客户端自动下载完成后出现的提示更新安装的Dialog
	 */
	public static Dialog showNewClientInstallDilaog(final Activity activity) {
		final String pkg = activity.getPackageName();
		// Looking up by the app's own package name gets the record for this client's downloaded
		// package, not a game's.
		final DownloadRecord downloadRecord = BrivoViaApplication
				.getInstance().getBrivoViaDAO()
				.getDownloadRecordByPkgName(pkg);
		if (downloadRecord != null) {
			// The comparison is strict, so a downloaded package with the same version code as the
			// installed one shows nothing.
			if (downloadRecord.versionCode > Util
					.getVersionCode(activity)) {
				// The dialog is built inside this task, not in this method, which is why the
				// method returns null.
				TaskExecutor.runTaskOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Only a MainActivity gets the prompt; any other activity gets nothing.
						if (null != activity
								&& activity instanceof MainActivity) {
							// The title is new_version_tip, the message update_now, and there is
							// one OK button. onItemClick ignores index, so any click starts the
							// install from appDestPath.
							createDialog(activity, activity
									.getString(R.string.new_version_tip),
									activity.getString(R.string.update_now),
									new String[] { activity
											.getString(R.string.ok) },
									new AutoCancleAlterDialog.ItemClickListener() {
										@Override
										public void onItemClick(View dialog,
												int index) {
											CheckAndInstall.checkAndInstall(
													activity, pkg,
													downloadRecord.appDestPath);
										}
									});
						}
					}
				});
			}
		}
		// The result is always null, even when a prompt was scheduled above.
		return null;
	}

	public static Dialog showConfirmContinueDlg(Context context,
			final DownloadService downloadService, final String pkgName,
			final int versionVode) {

		// createDialog needs an Activity, so a non-Activity context gets null and no dialog.
		if (context instanceof Activity) {

			return createDialog((Activity) context, context.getResources()
					.getString(R.string.info), context.getResources()
					.getString(R.string.dlg_msg_not_wifi_tip), new String[] {
					context.getString(R.string.yes),
					context.getString(R.string.no) },
					new AutoCancleAlterDialog.ItemClickListener() {
						@Override
						public void onItemClick(View dialog, int index) {
							// Index 0 is the first button text, "yes", which resumes the task for
							// pkgName and versionVode; "no" at index 1 only closes the dialog.
							if (index == 0) {
								if (downloadService != null) {
									downloadService.resumeDownloadTask(pkgName,
											versionVode);
								}
							}
						}
					});
		} else {
			return null;
		}

	}

	/**
	 * 动态生成不需要输入内容的TextDialog，并展示。
	 * 
	 * @return 返回生成的Dialog。
	 */
	public static AutoCancleAlterDialog createDialog(Activity activity,
			String title, String msg, String[] btnTxts,
			AutoCancleAlterDialog.ItemClickListener itemClickListener) {
		final AutoCancleAlterDialog alterDialog = new AutoCancleAlterDialog(
				activity, btnTxts);

		// A null or empty title removes the title area instead of showing a blank one.
		if (TextUtils.isEmpty(title)) {
			alterDialog.setNoTitle();
		} else {
			alterDialog.setTitle(title);
		}
		// Adds 12 to each side: left, top, right, bottom.
		alterDialog.addMorePadding(12, 12, 12, 12);
		alterDialog.setMsg(msg);
		alterDialog.setItemClickListener(itemClickListener);
		// With a null or finishing activity the dialog is still returned, but it is not shown.
		if (null != activity && !activity.isFinishing()
				&& (!alterDialog.isShowing())) {
			alterDialog.show();
		}
		return alterDialog;
	}

	/**
	 * This overload has no title or text arguments, so only the click listener is set.
	 */
	public static AddToDesktopAlterDialog createDialog(Activity activity,
			AddToDesktopAlterDialog.ItemClickListener itemClickListener) {
		final AddToDesktopAlterDialog alterDialog = new AddToDesktopAlterDialog(
				activity);
		alterDialog.setItemClickListener(itemClickListener);
		if (null != activity && !activity.isFinishing()
				&& (!alterDialog.isShowing())) {
			alterDialog.show();
		}
		return alterDialog;
	}

	public static void showFloatDialog(Context context,
			FloatViewAlertDialog.ItemClickListener itemclicklistener, String msg) {
		// Unlike createDialog, this shows the dialog without checking whether the context's
		// activity is finishing.
		FloatViewAlertDialog alterdialog = new FloatViewAlertDialog(context);
		alterdialog.setMsg(msg);
		alterdialog.setItemClickListener(itemclicklistener);
		alterdialog.show();
	}

	public static void showSuccessDialog(Context context, boolean hasGiftCode,
			boolean isDownloaded, String giftCode,
			GiftGetSuccessDialog.ItemClickListener itemclicklistener) {
		GiftGetSuccessDialog alterdialog = new GiftGetSuccessDialog(context);
		// Code-layout visibility follows hasGiftCode, and giftCode is only passed when it is true,
		// so it may be null otherwise.
		alterdialog.setCodeLayoutVisible(hasGiftCode);
		if (hasGiftCode) {
			alterdialog.setGiftCode(giftCode);
		}

		// setAPPDownloaded is only ever called with false; when isDownloaded is true the dialog
		// keeps its default state.
		if (!isDownloaded) {
			alterdialog.setAPPDownloaded(isDownloaded);
		}
		alterdialog.setItemClickListener(itemclicklistener);
		alterdialog.show();
	}

	public static void showFailDialog(Context context,
			GiftGetFailDialog.ItemClickListener itemclicklistener,
			String... failText) {
		GiftGetFailDialog alterdialog = new GiftGetFailDialog(context);
		// Only the first vararg is used; a null array, an empty array or an empty first string
		// leaves the dialog's default message.
		if (null != failText && failText.length > 0 && !TextUtils.isEmpty(failText[0])) {
			alterdialog.setMsg(failText[0]);
		}
		alterdialog.setItemClickListener(itemclicklistener);
		alterdialog.show();
	}

	public static void showExpiredDialog(Context context,
			GiftExpiredDialog.ItemClickListener itemclicklistener) {
		GiftExpiredDialog alterdialog = new GiftExpiredDialog(context);
		alterdialog.setItemClickListener(itemclicklistener);
		alterdialog.show();
	}

}
