/*
 * Starts an app-upgrade check and handles the result message that comes back. startCheckUpgrade
 * registers the caller's callback for CHECK_UPGRADE_RESULT on the application's message pump, then
 * starts CheckUpgradeService, or only informs the user if that service is already running.
 * handlCheckUpgradeMessage reads "code" and "check_model" from the message's Bundle, closes the
 * checking dialog, shows a toast or the upgrade dialog, then unregisters the callback. Callers
 * should pass the same callback to both methods so the unregister matches the register.
 */
package com.brivovia.gamecenter.util;

import android.os.Bundle;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.NGBaseFragmentActivity;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.service.CheckUpgradeService;

/**
 * 功能:提供检测升级的工具方法
 */
public class CheckUpgradeUtil {

    public static void startCheckUpgrade(NGBaseFragmentActivity ngBaseFragmentActivity, int checkModel, MessageCallback messageCallback){

        // Returning before the register call means a finishing activity never leaves a callback on
        // the message pump.
        if (ngBaseFragmentActivity.isFinishing()){
            return;
        }

        // Registration happens even when the service is already running, so the callback still
        // receives the result of the check already in progress.
        BrivoViaApplication.getInstance().getMessagePump()
                .register(Message.Type.CHECK_UPGRADE_RESULT, messageCallback);

        if (Util.isServiceRunning(ngBaseFragmentActivity,
                CheckUpgradeService.class.getCanonicalName())) {

            // A manual check during a running check only shows a toast; no second dialog or
            // service start happens, and an automatic check stays silent.
            if (checkModel == Constant.MODEL_MANUAL_CHECK_UPGRADE) {

                Util.showToast(ngBaseFragmentActivity, R.string.checking2);
            }

        } else {

            if (checkModel == Constant.MODEL_MANUAL_CHECK_UPGRADE) {

                // This dialog stays open until handlCheckUpgradeMessage closes it for codes 1, 2
                // or 3.
                ngBaseFragmentActivity.getDialogFactory().showCheckingUpgradeDialog(ngBaseFragmentActivity);
            }

            CheckUpgradeService.startCheck(ngBaseFragmentActivity, checkModel);
        }
    }


    public static void handlCheckUpgradeMessage(NGBaseFragmentActivity ngBaseFragmentActivity,
                                                 Message message, MessageCallback messageCallback){

        // A finishing activity still unregisters its callback before returning.
        if (ngBaseFragmentActivity.isFinishing()){
            BrivoViaApplication.getInstance().getMessagePump()
                    .unregister(Message.Type.CHECK_UPGRADE_RESULT, messageCallback);
            return;
        }

        // The cast requires message.data to be a Bundle; any other type throws ClassCastException.
        Bundle bundle = (Bundle) message.data;

        // Bundle.getInt returns 0 for a missing key, which matches no branch, so only the
        // unregister runs.
        int EXTRA_CODE = bundle.getInt("code");
        int EXTRA_CHECK_MODEL = bundle.getInt("check_model");

        // 1: 检测失败, 2: 有新版本, 3: 已是最新版本
        if (EXTRA_CODE == CheckUpgradeService.CODE_FAILED) {

            if (EXTRA_CHECK_MODEL == Constant.MODEL_MANUAL_CHECK_UPGRADE) {

                ngBaseFragmentActivity.getDialogFactory().closeCheckingUpgradeDialog();
                Util.showToast(ngBaseFragmentActivity, R.string.check_upgrade_failed);
            }

        } else if (EXTRA_CODE == CheckUpgradeService.CODE_NEW_VERSION) {

            if (EXTRA_CHECK_MODEL == Constant.MODEL_MANUAL_CHECK_UPGRADE) {

                ngBaseFragmentActivity.getDialogFactory().closeCheckingUpgradeDialog();
            }

            // This branch is reached in both modes, so an automatic check also shows the upgrade
            // dialog when a new version exists.
            Bundle dataBundle = bundle.getBundle("data");

            // Returning here also skips the unregister below, leaving the callback registered.
            if (dataBundle == null)
                return;

            ngBaseFragmentActivity.getDialogFactory().showUpgradeDialog(ngBaseFragmentActivity,dataBundle);

        } else if (EXTRA_CODE == CheckUpgradeService.CODE_LATEST) {

            if (EXTRA_CHECK_MODEL == Constant.MODEL_MANUAL_CHECK_UPGRADE) {

                ngBaseFragmentActivity.getDialogFactory().closeCheckingUpgradeDialog();

                Util.showToast(ngBaseFragmentActivity, R.string.client_latest_version);
            }
        }

        BrivoViaApplication.getInstance().getMessagePump()
                .unregister(Message.Type.CHECK_UPGRADE_RESULT, messageCallback);
    }

}
