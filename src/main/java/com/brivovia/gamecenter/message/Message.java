package com.brivovia.gamecenter.message;

/**
 * An in-process event that MessagePump delivers to the callbacks registered for its type; data is
 * the payload the sender gives (usually a Bundle, see each type).
 */
public class Message {

    /** Every event the app sends or listens for. */
    public enum Type {
        /** Bundle{"account": AccountModel} after a login or an account switch. */
        ACCOUNT_CHANGE,
        ACCOUNT_CHANGE_EMAIL,
        ACCOUNT_CHANGE_PWD,
        /** Bundle{"account": AccountModel} after the profile changed. */
        ACCOUNT_INFO_CHANGE,
        ACCOUNT_LOGOUT,
        ACCOUNT_UNLOGIN,
        CHANGE_LANGUAGE,
        /** Bundle{"code", "check_model"[, "data": Bundle]} from the upgrade check. */
        CHECK_UPGRADE_RESULT,
        /** A stat value (String) or null. */
        EXIT,
        EXIT_WEBVIEW,
        FLOAT_DIALOT_DISMISS,
        FLOAT_DIALOT_SHOW,
        /** The forum id (String). */
        FRAGMENT_DISCUSS_SHOW,
        /** Whether gifts are coming soon (Integer). */
        FRAGMENT_GIFT_COMMING_SOON,
        GIFT_STATE_CHANGE,
        /** Bundle{"pagetype"}. */
        MAIN_PAGE_SWITCH,
        /** Download events: Bundle{"pkg", "versioncode"[, "downloadlength", "filelength"]}. */
        PACKAGE_DOWNLOAD_CANCEL,
        PACKAGE_DOWNLOAD_COMPLETE,
        PACKAGE_DOWNLOAD_ERROR,
        PACKAGE_DOWNLOAD_PAUSE,
        PACKAGE_DOWNLOAD_PREPARE,
        PACKAGE_DOWNLOAD_PROGRESS_UPDATE,
        PACKAGE_DOWNLOAD_RECV_LENGTH,
        PACKAGE_DOWNLOAD_RESUME,
        /** Bundle{"pkg"}. */
        PACKAGE_INSTALLED,
        /** Bundle{"pkg"}. */
        PACKAGE_UNINSTALLED,
        /** A Bundle. */
        TAB_USERCENTER_REDPOINT_STATE,
        /** The old client's package name (String). */
        UNINSTALL_OLD_CLIENT,
        USER_UX_ACCEPT,
        USER_UX_DISMISS,
        USER_UX_SHOW
    }

    public final Type type;

    public final Object data;

    public Message(Type type, Object data) {
        this.type = type;
        this.data = data;
    }
}
