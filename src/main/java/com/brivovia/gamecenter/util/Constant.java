/*
 * Holds the app's shared string keys and int codes: fragment keys, request parameter names, action
 * type values, cookie names, broadcast action strings, download-manager group indices, tab indices
 * and upgrade-check modes. The values are compared as plain strings or ints, so constants that
 * hold the same value cannot be told apart once mixed in one map or intent. Of these, only the
 * upgrade modes are used in the code here: CheckUpgradeUtil compares the Bundle's "check_model"
 * with MODEL_MANUAL_CHECK_UPGRADE.
 */
package com.brivovia.gamecenter.util;

/**
 * 定义常量
 */
public class Constant {
    /**
     *
     * 启动页面
     */
    public static final String KEY_FRAGMENT_RANK = "rank";

    /**
     * Holds the same value, "home", as ACTION_TYPE_HOME_PAGE, so a reader cannot tell which one
     * set it.
     */
    public static final String KEY_FRAGMENT_HOME = "home";

    public static final String KEY_FRAGMENT_CATEGORY = "category";

    public static final String KEY_FRAGMENT_FEATURE = "feature";

    /**
     * 参数名
     */
    public static final String VALUE_TYPE_ACTION = "type";

    /**
     * The VALUE_TYPE_ constants are parameter key names, not values; readers must look up the
     * exact key text, such as "uname".
     */
    public static final String VALUE_TYPE_USER_NAME = "uname";

    public static final String VALUE_TYPE_PKG_NAME = "pkg";

    public static final String VALUE_TYPE_FROM = "from";

    public static final String VALUE_TYPE_STATISTICS = "statistics";

    public static final String VALUE_TYPE_USER_ID = "uid";

    public static final String VALUE_TYPE_TIPS = "tips";

    public static final String VALUE_TYPE_SESSION_ID = "sid";

    /**
     * The value "lang" also appears in COOKIE_KEY_LANG; a cookie and a parameter use the same key
     * text.
     */
    public static final String VALUE_TYPE_LANGUAGE_ID = "lang";

    public static final String VALUE_TYPE_CP_ID = "cpid";

    public static final String VALUE_TYPE_CHANNEL = "ch";

    public static final String VALUE_TYPE_FORUM_ID = "fid";

    public static final String VALUE_TYPE_POST_ID = "postid";

    public static final String VALUE_TYPE_GIFTID = "giftid";

    public static final String VALUE_TYPE_GAME_ID = "gameid";

    public static final String VALUE_TYPE_HASGIFT = "hasgift";

    public static final String VALUE_TYPE_GUIDEID = "guideid";

    /**
     * Has the same text as the "data" key that CheckUpgradeUtil reads with getBundle, though that
     * method uses the literal.
     */
    public static final String VALUE_TYPE_DATA = "data";

    /**
     * The stored key is "totalCount", not a form of the constant's name, so code reading the raw
     * data must use that string.
     */
    public static final String VALUE_TYPE_GIFT_SIZE = "totalCount";

    /**
     * These three package keys hold version code, file length and downloaded length, as named by
     * their values.
     */
    public static final String VALUE_PACKAGE_VERSION_CODE = "versioncode";

    public static final String VALUE_PACKAGE_FILE_LENGTH = "filelength";

    public static final String VALUE_PACKAGE_DOWNLOAD_LENGTH = "downloadlength";

    /**
     * The ACTION_TYPE_ constants are values expected under the "type" key, unlike the VALUE_TYPE_
     * key names above.
     */
    public static final String ACTION_TYPE_GAME_DETAIL = "gamedetail";

    public static final String ACTION_TYPE_HOME_PAGE = "home";

    public static final String ACTION_TYPE_NEW_POST = "newpost";

    public static final String ACTION_TYPE_MORE_GIFT = "moregift";

    public static final String ACTION_TYPE_MORE_REPLY = "morereply";

    public static final String ACTION_TYPE_MORE_POST = "morepost";

    public static final String ACTION_TYPE_MORE_GUIDE = "moreguide";

    public static final String ACTION_TYPE_GET_GIFT = "claimgift";

    public static final String ACTION_TYPE_REPLY_POST = "postreply";

    public static final String ACTION_TYPE_MODIFY_INFO = "modifyinfo";

    public static final String VALUE_PAGE_TYPE = "pagetype";

    public static final String CATEGORY_KEY = "catkey";

    /**
     * Cookie names are case-sensitive strings, so "__SESSIONID" must match exactly, including the
     * leading underscores.
     */
    public static final String COOKIE_KEY_SDKSID = "__SESSIONID";

    public static final String COOKIE_KEY_LANG = "lang";

    public static final String FROM_VALUE = "value";

    public static final String FROM_SECONDARY = "secondary";

    /**
     * The constant is named FORM_PRIMARY, beside FROM_SECONDARY; references must use the spelling
     * as it stands.
     */
    public static final String FORM_PRIMARY = "primary";

    public static final String KEY_NAV_GUIDES = "guides";

    public static final String KEY_NAV_GIFTS = "gifts";

    /**
     * Holds the same value, "rank", as KEY_FRAGMENT_RANK.
     */
    public static final String KEY_NAV_RANK = "rank";

    public static final String KEY_NAV_DISCUSS = "discuss";

    //用于告知下载管理页面游戏状态更新
    public static final String ACTION_INSTALLAPP_CHANGED = "installed_changed";

    //用于通知游戏加速开关状态已变更
    public static final String ACTION_GAMEBOOSTERAPP_CHANGED = "gamebooster_changed";

    //用于通知游戏只下载补包成功
    public static final String ACTION_ONLY_DOWNLOAD_OBB_SUCCESS = "only_download_obb_success";

    //category page request login code;
    public static int CODE_REQUEST_LOGIN = 1;

    //sdk begin
    public static final String ACTION_START_FROM_SDK = "com.brivovia.gamecenter.sdk.dispatcher";

    //下载管理界面 下载中，已下载，已更新group的位置索引
    public static final int GROUP_DOWN_DOWNLOADING = 0;

    /**
     * Groups are indexed 0 downloading, 1 downloaded, 2 update, so the list must keep this order
     * for the indices to match.
     */
    public static final int GROUP_DOWN_DOWNLOADED = 1;

    public static final int GROUP_DOWN_UPDATE = 2;
    /**
     * 用于保存首页的json
     */
    public static final String KEY_HOME_JSON = "home_json";

    /**
     * Tab indices start at 0, so the file-manager tab comes first and the booster tab second.
     */
    public static final int TAB_FILEMANAGER = 0;
    public static final int TAB_BOOSTER = 1;

    /**
     * 检测升级，模式1
     */
    public static final int MODEL_MANUAL_CHECK_UPGRADE = 1;
    /**
     * 检测升级，模式2
     */
    public static final int MODEL_AUTO_CHECK_UPGRADE = 2;

}
