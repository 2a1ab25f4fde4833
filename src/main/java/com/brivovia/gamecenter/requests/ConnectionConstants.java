/*
 * Holds the string keys, service names, status and error values and host URLs shared by the
 * request classes. BaseMideastRequest reads the query keys, the response field keys, the status
 * values and the app id from here. The static block swaps the mutable host URLs for test hosts
 * when DEBUG is true at class initialization, and the URLs declared after the block are built from
 * whichever hosts are in place at that point.
 */
package com.brivovia.gamecenter.requests;

public class ConnectionConstants {

    /**
     * The final String fields given literal values are compile-time constants, so their values are
     * copied into the classes that use them; changing one requires recompiling those classes.
     */
    public static final String NEW = "NEW";
    public static final String RANDOM = "radom";

    // 请求时传递参数的key
    public static final String KEYWORD = "keyword";
    /**
     * buildQuery fills CH, COUNTRY, NETWORK and the keys from LANG to WEBP except EXTVER, PAGE and
     * PAGE_SIZE; KEYWORD, SYNC_ID, REQ_ID and TYPE are not used there.
     */
    public static final String CH = "ch";
    public static final String COUNTRY = "country";
    public static final String NETWORK = "network";
    public static final String SYNC_ID = "ver";

    public static final String REQ_ID = "reqid";
    public static final String LANG = "LANG";
    /**
     * The key strings are case-sensitive and mixed in case, e.g. LANG beside zone, so any new or
     * changed key must be copied exactly.
     */
    public static final String LOCALE = "zone";
    public static final String PLATFORM = "platform";
    public static final String CLIENT_VERSION = "v";
    public static final String EXTVER = "extver";
    public static final String IM = "IM";
    public static final String AIM = "AIM";
    public static final String RAM = "RAM";
    public static final String CPU = "CPU";
    public static final String SR = "SR";
    public static final String DENSITY = "DENSITY";
    public static final String ENT = "ENT";
    public static final String PAGE = "page";
    public static final String PAGE_SIZE = "pagesize";
    public static final String SYS = "SYS"; // 操作系统版本
    public static final String MD = "MD"; // 设备
    public static final String WEBP = "webp"; // webp支持
    public static final String TYPE = "type";

    public static final String GAMEID = "gameId";
    public static final String PACKAGENAME = "package_name";
    public static final String REFERRER = "referrer";

    public static final String KEY_ACCOUNT = "key_account";

    public static final String KEY_RESPONSE_CODE = "key_response_code";

    /**
     * rsp_data holds the URL-encoded payload that parseNetworkResponse decodes and passes to
     * parseResponse.
     */
    public static final String KEY_RESPONSE_DATA = "rsp_data";

    /**
     * error_code becomes the VolleyError message, and error_msg feeds the cause text, when a reply
     * fails.
     */
    public static final String KEY_RESPONSE_ERROR_CODE = "error_code";

    public static final String KEY_RESPONSE_ERROR_MSG = "error_msg";

    /**
     * Same text that buildBodyString writes literally as the secure_mode field of a request.
     */
    public static final String KEY_RESPONSE_SECURE = "secure_mode";

    /**
     * sign is left out when the reply's sign is recomputed, and its value is found in the raw
     * reply by splitting on &sign=.
     */
    public static final String KEY_RESPONSE_SIGN = "sign";

    /**
     * status is compared with RESPONSE_STATUS_ERROR before the sign check and with
     * RESPONSE_STATUS_SUCCESS after it.
     */
    public static final String KEY_RESPONSE_STATUS = "status";


    // 网络返回时的返回码值
    public static final String RESPONSE_CODE_ERROR = "SYSTEM_ERROR";
    public static final String RESPONSE_CODE_INVALID_VERSION = "INVALID_VERSION";
    public static final String RESPONSE_CODE_INVALID_AUTH = "INVALID_AUTHFAIL";
    public static final String RESPONSE_CODE_INVALID_APP = "INVALID_APP";
    public static final String RESPONSE_CODE_INVALID_OPEN_INFO = "INVALID_OPEN_INFO";
    public static final String RESPONSE_CODE_INVALID_SECURE_MODE = "INVALID_SECURE_MODE";
    public static final String RESPONSE_CODE_INVALID_IP = "INVALID_REQUEST_IP";
    public static final String RESPONSE_CODE_INVALID_SERVICE = "INVALID_SERVICE";
    public static final String RESPONSE_CODE_INVALID_SIGN = "INVALID_SIGN";

    /**
     * Matched with equals, so case counts: a status of OK would be neither value and would be
     * reported as an error after the sign check.
     */
    public static final String RESPONSE_STATUS_SUCCESS = "ok";
    public static final String RESPONSE_STATUS_ERROR = "error";


    /**
     * Sent as app_id in each body that buildBodyString builds, so it is covered by the sign.
     */
    public static final String BRIVOVIA_APPID = "YOUR_APP_ID";
    /**
     * Apart from URL_FORGET_PASSWORD, these values are not URLs but dotted names with a prefix per
     * area (ucenter, discuz, ka, management).
     */
    public static final String URL_USER_REFRESH_SID = "ucenter.fastlogin";
    public static final String URL_USER_GET_INFO = "ucenter.userinfo";
    public static final String URL_USER_UPLOAD_PHOTO = "ucenter.uploadphoto";
    public static final String URL_USER_CHANGE_INFO = "ucenter.changeinfo";
    public static final String URL_USER_REGIST = "ucenter.register";
    public static final String URL_USER_LOGIN = "ucenter.login";
    public static final String URL_USER_REFRESH_CAPTCHA = "ucenter.refreshcaptcha";
    public static final String URL_USER_LOGOUT = "ucenter.logout";
    public static final String URL_USER_BIND = "ucenter.bind";
    public static final String URL_UCENTER_GET_SERVICETICKET = "ucenter.getserviceticket";
    public static final String URL_DISSCUZ_LIST = "discuz.threads";
    public static final String URL_DISSCUZ_DETAIL = "discuz.comments";
    /**
     * A final constant, so it does not switch to the test hosts when DEBUG is set.
     */
    public static final String URL_FORGET_PASSWORD = "http://api.accounts.example/cas/forgotpassword?client_id=YOUR_RECOVERY_CLIENT_ID&redirect_uri=http%3A%2F%2Faccount.portal.example%2FucUserOnLogin&loginName=&chk=2&la=en";

	public static final String URL_GIFT_LIST = "ka.list";
    public static final String URL_GIFT_HISTORY = "ka.history";
    public static final String URL_GET_GIFT = "ka.get";

    public static final String URL_GET_GUIDE_LIST = "management.news";
    public static final String URL_GET_GUIDE_GROUP = "management.newsgroup";
    public static final String URL_GET_GUIDE_DETAIL = "management.newsinfo";

    /**
     * Has the same text as RESPONSE_CODE_INVALID_AUTH, so a value equal to one equals the other.
     */
    public static final String INVALID_AUTHFAIL = "INVALID_AUTHFAIL";
    public static final String KASCENE_NOTEXIST = "KASCENE_NOTEXIST";
    public static final String KASCENE_EXPRIED = "KASCENE_EXPRIED";
    public static final String KASCENE_STOPORPAUSE = "KASCENE_STOPORPAUSE";
    public static final String KASCENE_USERHASGOTGIFT = "KASCENE_USERHASGOTGIFT";
    public static final String KASCENE_STOCKLACK = "KASCENE_STOCKLACK";
    public static final String KASCENE_ERRORCONTENT = "KASCENE_ERRORCONTENT";



    public static final int MID_RESPONSE_SUCCESS = 0;

    /**
     * Read once, by the static block when the class is initialized; setting it later does not move
     * any URL to the test hosts.
     */
    public static boolean DEBUG = false;

    /**
     * These hosts are not final so that the static block can replace them.
     */
    public static String DOMAIN_UCENTER = "http://account.portal.example";
    public static String DOMAIN_FORUM = "http://forum.portal.example";
    public static String URL_MIDEAST_GUIDE = "http://guide.portal.example/guide/api.html";
    public static String URL_GIFT_HOST = "http://gifts.portal.example/";
    /**
     * Built from DOMAIN_UCENTER when this line runs, before the static block, so the block
     * rebuilds it, and the two URLs that embed it, after changing the domain.
     */
    public static String URL_CHANGE_PASSWORD_REDIRECT = DOMAIN_UCENTER + "/ucenter/api/changePwd";
    public static String URL_CHANGE_PASSWORD_TARGET_REDIRECT = "https://id.accounts.example/next/changepassword/changePassword?client_id=YOUR_CLIENT_ID&redirect_uri=" + URL_CHANGE_PASSWORD_REDIRECT;
    public static String URL_CHANGE_PASSWORD = "http://api.accounts.example/cas/?client_id=YOUR_CLIENT_ID&target_client_id=YOUR_TARGET_CLIENT_ID&redirect_uri=" + URL_CHANGE_PASSWORD_REDIRECT +"&use_client_login_status=true";
    public static String URL_SECURITY_EMAIL_BIND = "https://api.accounts.example/cas/login?uc_param_str=frpfvesscpmilaprnisieiut&client_id=YOUR_CLIENT_ID&target_client_id=YOUR_TARGET_CLIENT_ID&target_redirect_uri=https%3A%2F%2Fid.accounts.example%2Fnext%2Femail%2FbindEmail%3Fuc_param_str%3Dfrpfvesscpmilaprnisieiut";
    public static String URL_SECURITY_EMAIL_CHANGE = "https://api.accounts.example/cas/login?uc_param_str=frpfvesscpmilaprnisieiut&client_id=YOUR_CLIENT_ID&target_client_id=YOUR_TARGET_CLIENT_ID&target_redirect_uri=https%3A%2F%2Fid.accounts.example%2Fnext%2Femail%2FupdateEmail%3Fuc_param_str%3Dfrpfvesscpmilaprnisieiut";
	public static String URL_MIDEAST_SERVER = "https://account.portal.example/ucenter/api";
    public static String COOKIE_DOMAIN = ".portal.example";

    static {
        // Static initializers run in source order, so this block sees the production values above
        // and runs before the final URLs below are computed.
        if(DEBUG)
        {
            DOMAIN_UCENTER = "http://account.test.portal.example";
            DOMAIN_FORUM="http://forum.test.portal.example";
            URL_MIDEAST_GUIDE="http://www.test.portal.example/middleeast/api.html";
            URL_GIFT_HOST = "http://gifts.test.portal.example/";
            URL_MIDEAST_SERVER = "http://account.test.portal.example/ucenter/api";
            COOKIE_DOMAIN = ".test.portal.example";
            // Must come after the DOMAIN_UCENTER assignment and before the two lines that embed
            // it; reordering would mix production and test hosts.
            URL_CHANGE_PASSWORD_REDIRECT = DOMAIN_UCENTER + "/ucenter/api/changePwd";
            URL_CHANGE_PASSWORD_TARGET_REDIRECT = "https://test.accounts.example:8009/next/changepassword/changePassword?client_id=YOUR_CLIENT_ID&redirect_uri=" + URL_CHANGE_PASSWORD_REDIRECT;
            URL_CHANGE_PASSWORD = "http://test.accounts.example:8003/cas/?client_id=YOUR_CLIENT_ID&target_client_id=YOUR_TARGET_CLIENT_ID&redirect_uri=" + URL_CHANGE_PASSWORD_REDIRECT +"&use_client_login_status=true";
            URL_SECURITY_EMAIL_BIND = "https://test.accounts.example:8029/cas/login?uc_param_str=frpfvesscpmilaprnisieiut&client_id=YOUR_CLIENT_ID&target_client_id=YOUR_TARGET_CLIENT_ID&target_redirect_uri=https%3A%2F%2Ftest.accounts.example%3A8009%2Fnext%2Femail%2FbindEmail%3Fuc_param_str%3Dfrpfvesscpmilaprnisieiut";
            URL_SECURITY_EMAIL_CHANGE = "https://test.accounts.example:8029/cas/login?uc_param_str=frpfvesscpmilaprnisieiut&client_id=YOUR_CLIENT_ID&target_client_id=YOUR_TARGET_CLIENT_ID&target_redirect_uri=https%3A%2F%2Ftest.accounts.example%3A8009%2Fnext%2Femail%2FupdateEmail%3Fuc_param_str%3Dfrpfvesscpmilaprnisieiut";
        }
    }

    /**
     * These are not compile-time constants, so each is evaluated once at class initialization,
     * after the static block; they pick up the test DOMAIN_UCENTER or DOMAIN_FORUM when DEBUG was
     * true and do not follow later changes to those fields.
     */
    public static final String URL_MIDEAST_CAPTCHA = DOMAIN_UCENTER + "/ucenter/captcha?captchaid=";
    public static final String URL_DISSCUZ_HOST = DOMAIN_UCENTER + "/discuz/api";
    public static final String URL_FORUM_MAIN = DOMAIN_UCENTER + "/discuz/index?url=";
    public static final String URL_FORUM_HOT = DOMAIN_FORUM + "/forum/hot.php";
    /**
     * The %s placeholders mark where the forum id (fid) or thread id (tid) goes through
     * format-style substitution.
     */
    public static final String URL_FORUM_NEW_POST = DOMAIN_FORUM + "/forum.php?mod=post&action=newthread&fid=%s&mobile=yes";
    public static final String URL_FORUM_MORE_DISCUSS = DOMAIN_FORUM + "/forum.php?mod=forumdisplay&fid=%s&mobile=yes";
    public static final String URL_FORUM_REPLY_DISCUSS = DOMAIN_FORUM + "/forum.php?mod=viewthread&tid=%s&mobile=yes";

}
