/*
 * Decides how to install a downloaded APK. When its package is not installed, the installer starts
 * at once. Otherwise an AsyncTask compares the installed app's signature with the APK's off the
 * main thread while a spinner is shown. onPreExecute shows the spinner and doInBackground computes
 * the match. onPostExecute hides the spinner and either starts the install or offers to uninstall
 * the existing package.
 */
package com.brivovia.gamecenter.task;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.brivovia.community.R;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.SpinningPopupWindow;

/**
 * Instances are single-use tasks built only by checkAndInstall, so each check runs once with its
 * own spinner.
 */
public class CheckAndInstall extends AsyncTask<Void, Void, Boolean> {

    private Activity mActivity;
    private String mPkgName;
    private String mApkPath;
    /**
     * Created lazily on the first show and kept for the later dismiss.
     */
    private SpinningPopupWindow mCheckingWindow;

    public static void checkAndInstall(Activity context, String pkgName, String apkPath) {
        // A missing or finishing activity gets neither a check nor an install.
        if (context == null || context.isFinishing()) {
            return;
        }

        if (Util.isAppInstalled(context, pkgName)) {
            // 已安装，校验签名
            new CheckAndInstall(context, pkgName, apkPath).execute();
        } else {
            Util.startInstall(context, apkPath);
        }
    }

    private CheckAndInstall(Activity activity, String pkgName, String apkPath) {
        mActivity = activity;
        mPkgName = pkgName;
        mApkPath = apkPath;
    }

    @Override
    protected void onPreExecute() {
        // The spinner is shown without its cancel button, so the check cannot be aborted from it.
        if (!mActivity.isFinishing()) {
            final String message = mActivity.getString(R.string.spinner_msg_checking_app);
            showSpinningPopupWindow(message, false);
        }
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        String s1 = Util.getAppSignature(mActivity, mPkgName);
        String s2 = Util.getAPKSignatures(mApkPath);
        // Signatures match when both are null or both are equal strings; for example, an installed
        // null with an APK "x" gives false, which leads to the uninstall prompt.
        return (s1 == null) ? (s2 == null) : s1.equals(s2);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // The activity may have finished during the check. The spinner is then dismissed and
        // nothing else is shown.
        hideSpinningPopupWindow();
        if (!mActivity.isFinishing()) {
            if (result) {
                Util.startInstall(mActivity, mApkPath);
            } else {
                showCannotInstallMessageBox(mPkgName);
            }
        }
    }

    private void showSpinningPopupWindow(String message, boolean showCancelBt) {
        // The cancel label is supplied when the window is first built, even though onPreExecute
        // asks for the button to be hidden.
        if (mCheckingWindow == null) {
            final String btText = mActivity.getString(R.string.cancel);
            mCheckingWindow = new SpinningPopupWindow(mActivity, null, btText);
        }
        mCheckingWindow.setMessage(message);
        mCheckingWindow.show(showCancelBt);
    }

    private void hideSpinningPopupWindow() {
        if (mCheckingWindow != null && mCheckingWindow.isShowning()) {
            mCheckingWindow.dismiss();
        }
    }

    private void showCannotInstallMessageBox(final String packName) {
        final AlertDialog.Builder b = new AlertDialog.Builder(mActivity);
        b.setTitle(R.string.upgrade);
        // Yes starts uninstalling the installed package; No only closes the dialog.
        b.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Util.startUninstall(mActivity, packName);
            }
        });
        b.setNegativeButton(R.string.no, null);
        b.setMessage(R.string.dlg_msg_signature_incompatible);
        // The builder is prepared regardless, but the dialog is shown only while the activity is
        // alive.
        if (mActivity != null && !mActivity.isFinishing()) {
            b.show();
        }
    }
}
