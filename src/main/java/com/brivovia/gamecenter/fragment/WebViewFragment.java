/*
 * Hosts a WebView that loads a page given by the fragment's arguments and shows either a loading
 * bar, an error panel or the page, according to a four-value page state. loadUrl starts each load,
 * the WebViewClient and WebChromeClient callbacks move mPageState forward, and updateView redraws
 * the views to match it. Clicked links go to one of four places: the same WebView, a new
 * WebViewActivity, the market app, or an APK download through DownloadService. Session and
 * language cookies are set on resume and on account-change messages, so page requests carry the
 * current session. A connectivity receiver and the JsBridge's app-state callback are registered in
 * initWebView, which runs from onCreateView, and are unregistered in onDestroyView.
 */
package com.brivovia.gamecenter.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.WebViewActivity;
import com.brivovia.gamecenter.bridge.JsBridge;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.db.BrivoViaDAO;
import com.brivovia.gamecenter.logger.L;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.model.AccountModel;
import com.brivovia.gamecenter.network.NetService;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.network.NetworkUtil;
import com.brivovia.gamecenter.pojo.DownloadRecord;
import com.brivovia.gamecenter.pojo.NotificationsInfo;
import com.brivovia.gamecenter.requests.ConnectionConstants;
import com.brivovia.gamecenter.service.DownloadService;
import com.brivovia.gamecenter.task.AppStateManager;
import com.brivovia.gamecenter.util.CookieUtil;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.NotificationUtil;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements MessageCallback so that account changes reach onReceiveMessage once
 * registerMessagePump has subscribed this fragment.
 */
public class WebViewFragment extends BaseFragment implements MessageCallback {
    /**
     * Page states kept in mPageState; updateView maps each one to the visibility of the loading
     * bar, the error panel and the WebView.
     */
    private static final int STATE_LOADING = 0;
    private static final int STATE_SERVER_ERROR = 1;
    private static final int STATE_NETWORK_ERROR = 2;
    private static final int STATE_LOAD_COMPLETE = 3;
    private WebView mWebView;
    /**
     * Last URL seen by shouldOverrideUrlLoading or onPageFinished; it starts as a placeholder text
     * rather than null.
     */
    public String currentUrl = "Current";
    int twice = 0;
    private View mErrorView;
    private TextView mErrorText;
    private Button mErrorButton;
    private ProgressBar mLoadingBar;
    /**
     * Page this fragment shows. loadUrl overwrites it on every call, so retries and reloads after
     * the network returns use the most recent URL, including links loaded in place.
     */
    private String mUrl;
    private boolean mAllowRefresh;
    /**
     * Extra data from the arguments, never null after onCreate; it is handed to JsBridge and to
     * every WebViewActivity started from a link.
     */
    private Bundle mBreadcrumb;
    /**
     * The WebView's own user agent, captured once, so that repeated setCustomizedUA calls append
     * the extra part only once.
     */
    private String mOriginalUA;
    private NetworkStateReceiver mNetworkStateReceiver;
    /**
     * Its keys primary and secondary feed the btn_down statistic in downloadApk; it is null when
     * the breadcrumb had no statistics entry.
     */
    private HashMap<String, String> mStatisticsMap;
    private JsBridge mJsBridge;
    /**
     * Request code for the upload chooser. mUploadMessage holds the page's pending upload callback
     * until onActivityResult delivers a value, and while it is set, further chooser requests are
     * ignored.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    private ValueCallback<Uri> mUploadMessage;

    private int mPageState; // 0 loading, 1 server error, 2 network error, 3 load complete

    /**
     * When true, onStart loads mUrl unless the page is already complete.
     */
    private boolean mAutoLoadUrl = false;
    /**
     * When true, link taps load in this WebView instead of opening a new activity.
     */
    private boolean mLoadInPlace = false;
    /**
     * URL most recently routed or finished. shouldOverrideUrlLoading lets the WebView load an
     * equal URL directly, so the same URL is not routed twice; onStart clears it.
     */
    private String mLastOverrideUrl;
    /**
     * Set after the notification display state has been recorded, so it is recorded at most once
     * per fragment instance.
     */
    private boolean loadComplete;

    public String getLastOverrideURL() {
        return mLastOverrideUrl;
    }

    /**
     * Subscribes to ACCOUNT_CHANGE before the base registration; unRegisterMessagePump undoes the
     * same subscription.
     */
    protected void registerMessagePump() {
        mApp.getMessagePump()
                .register(Message.Type.ACCOUNT_CHANGE, this);
        super.registerMessagePump();
    }

    protected void unRegisterMessagePump() {
        mApp.getMessagePump()
                .unregister(Message.Type.ACCOUNT_CHANGE, this);
        super.unRegisterMessagePump();

    }

    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mUrl = args.getString("url");
            mAllowRefresh = args.getBoolean("allow_refresh", true);
            mBreadcrumb = args.getBundle("breadcrumb");
            if (mBreadcrumb != null) {
                // The statistics map travels inside the breadcrumb bundle under the key
                // statistics, and is cast without a check.
                mStatisticsMap = (HashMap<String, String>) mBreadcrumb.getSerializable("statistics");
            }
            mAutoLoadUrl = args.getBoolean("auto_load", false);
            mLoadInPlace = args.getBoolean("load_in_place", false);
        } else {
            mUrl = null;
            mAllowRefresh = true;
        }
        // Guarantees a non-null breadcrumb for JsBridge and gotoWebViewActivity even when the
        // arguments lacked one.
        if (mBreadcrumb == null) {
            mBreadcrumb = new Bundle();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Cookies are refreshed on every resume so pages see the current session; an empty session
        // id is sent as 0 rather than left out.
        String sid = GlobalVars.currentSessionId;
        if (TextUtils.isEmpty(sid)) {
            CookieUtil.setCookie(ConnectionConstants.COOKIE_DOMAIN, "__SESSIONID", "0");
        } else {
            CookieUtil.setCookie(ConnectionConstants.COOKIE_DOMAIN, "__SESSIONID", sid);
        }
        CookieUtil.setCookie(ConnectionConstants.COOKIE_DOMAIN, "lang", Util.getLanguage());

    }

    @SuppressWarnings("deprecation")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_view_fragment, container, false);
        mErrorView = view.findViewById(R.id.error_view);
        mErrorText = (TextView) mErrorView.findViewById(R.id.error_text);
        mErrorButton = (Button) mErrorView.findViewById(R.id.error_button);
        // One button serves two states. With a network error it opens the system wireless
        // settings, with a server error it forces a reload of mUrl, and in any other state it does
        // nothing.
        mErrorButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                if (mPageState == STATE_NETWORK_ERROR) {
                    gotoNetworkSettingsActivity();
                } else if (mPageState == STATE_SERVER_ERROR) {
                    loadUrl(mUrl, true);
                }
            }
        });

        mLoadingBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // initWebView also registers the connectivity receiver and the bridge callback, so each
        // created view relies on the matching unregister in onDestroyView.
        initWebView(view);

        return view;
    }

    /**
     * Setup and configure WebView
     *
     * @param view containing the WebView
     */
    @SuppressLint({
            "NewApi", "JavascriptInterface"
    })
    private void initWebView(View view) {
        mWebView = (WebView) view.findViewById(R.id.web_view);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            mWebView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mWebView.setWebViewClient(new SimpleWebViewClient());
        mWebView.setWebChromeClient(new SimpleChromeClient());

        // Settings, including the custom user agent, are applied before any page is loaded.
        setupWebViewAttributes(mWebView);
        CookieManager.getInstance()
                .setAcceptCookie(true);

        // Connectivity broadcasts reach NetworkStateReceiver, which reloads only after a network
        // error.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mNetworkStateReceiver = new NetworkStateReceiver();
        getActivity().registerReceiver(mNetworkStateReceiver, filter);

        // The bridge is registered for app-state changes under the key all, and onDestroyView
        // unregisters the same object with the same key.
        mJsBridge = new JsBridge(mWebView, mBreadcrumb);

        AppStateManager am = AppStateManager.getInstance(mApp);
        am.registerOnAppStateChangeCallback("all", mJsBridge);

        // On older WebViews a long press emulates a held shift key
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            mWebView.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    emulateShiftHeldForWebView();
                    // Returning true consumes the long press, so the WebView's own long-press
                    // handling does not run.
                    return true;
                }
            });
        }
    }

    /**
     * Setup some critical attributes of WebView for optimization.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setupWebViewAttributes(WebView webView) {
        // The JavaScript switch is wrapped in try, so a failure only logs a warning and the
        // remaining settings are still applied.
        WebSettings webSettings = webView.getSettings();
        setCustomizedUA(webSettings);
        if (webSettings.getJavaScriptEnabled() == false) {
            try {
                webSettings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                L.w(e);
            }

        }
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE sends page loads to the network, while the app cache, DOM storage and
        // databases are kept under the app's files directory in webcache and localstorage.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAppCachePath(webView.getContext()
                .getFilesDir() + "/webcache");
        webSettings.setAppCacheEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setLightTouchEnabled(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(webView.getContext()
                .getFilesDir() + "/localstorage");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webSettings.setAllowUniversalAccessFromFileURLs(true);
        }

        // Don't let the WebView save passwords
        webSettings.setSavePassword(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // setLayerType exists only from HONEYCOMB onward; from then on the WebView is drawn in
        // software.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    private void emulateShiftHeldForWebView() {
        // Sends a single left-shift key-down, with no matching key-up, so the WebView acts as if
        // shift were held. Any exception is printed and ignored.
        try {
            KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT,
                    0, 0);
            shiftPressEvent.dispatch(mWebView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class NetworkStateReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // Reloads only when connectivity is back and the last load failed for lack of network.
            // The user agent is rebuilt from the stored original before the forced reload.
            if (isNetworkConnected() && mPageState == STATE_NETWORK_ERROR) {
                setCustomizedUA(mWebView.getSettings());
                loadUrl(mUrl, true);
            }
        }
    }

    private class SimpleWebViewClient extends WebViewClient {

        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (getActivity() == null) {
                return true;
            }
            if (url.equals(mLastOverrideUrl)) {
                return false;
            }
            // Set before the routing below, so it holds the tapped URL even when the link opens
            // elsewhere.
            currentUrl = url;
            boolean handle = true;
            WebView.HitTestResult hit = view.getHitTestResult();
            if (hit == null) {
                mLastOverrideUrl = url;
                return false;
            }
            twice = 0;
            int hitType = hit.getType();
            mLastOverrideUrl = url;
            if (url != null && url.startsWith("market://")) {
                Util.openMarketUrl(getActivity(), url, null);
                return true;
            }

            int gameIdStart = url.indexOf("gamefile-") + "gamefile-".length();
            int gameIdEnd = url.indexOf(".html", gameIdStart);
            if (!TextUtils.isEmpty(url) && url.startsWith("http://") && url.contains("gamefile")
                    && url.contains("gamefile-") && gameIdEnd >= 0) {
                String gameId = url.substring(gameIdStart, gameIdEnd);
                downloadApk(gameId);
                LogUtils.d("gameId:" + gameId);
                return true;
            }

            // In this mode only a link tap (SRC_ANCHOR_TYPE) is reloaded through loadUrl; other
            // hit types return false and the WebView loads them normally.
            if (mLoadInPlace) {
                if (hitType == WebView.HitTestResult.SRC_ANCHOR_TYPE) {
                    loadUrl(url, true);
                } else {
                    handle = false;
                }

            } else {
                // A load_in_place=true marker in the link, or a current page matched by
                // isFacebookPage, keeps navigation in this WebView; every other link opens a new
                // WebViewActivity and leaves this page as it is.
                if (url.contains("load_in_place=true") || isFacebookPage(mUrl)) {
                    loadUrl(url, true);
                } else {
                    gotoWebViewActivity(url);
                }
            }

            return handle;
        }

        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // The error panel is chosen by connectivity at the time of the failure: connected
            // means a server error with a retry button, disconnected means a network error with a
            // settings button.
            if (getActivity() == null) {
                return;
            }
            if (isNetworkConnected()) {
                updateView(STATE_SERVER_ERROR);
            } else {
                updateView(STATE_NETWORK_ERROR);
            }
        }

        /**
         * Call back after loading finished
         *
         * @param view
         * @param url
         */
        public void onPageFinished(WebView view, String url) {
            // As in onProgressChanged, completion takes two callbacks. The first after loadUrl
            // moves LOADING to LOAD_COMPLETE without redrawing, and a later one redraws through
            // updateView. Either this method or a progress of 100 can supply either step.
            if (getActivity() == null) {
                return;
            }
            if (mPageState == STATE_LOADING) {// the first finish only marks the page complete
                mPageState = STATE_LOAD_COMPLETE;
            } else if (mPageState == STATE_LOAD_COMPLETE) {
                updateView(mPageState);
                // 添加下面的三行代码的目的是防止对于同一个消息累计统计
                if (!loadComplete && getActivity() != null) {
                    // The notification parcel comes from the hosting activity's intent, may be
                    // absent, and is passed on as read.
                    NotificationsInfo notificationsInfo = (NotificationsInfo) getActivity().getIntent()
                            .getParcelableExtra(
                                    "notification");
                    NotificationUtil
                            .addNotificationDisplayState(notificationsInfo);
                    loadComplete = true;
                }
            }

            // Recording the finished URL lets shouldOverrideUrlLoading pass a repeat of it
            // straight through to the WebView.
            mLastOverrideUrl = url;
            currentUrl = url;
        }

        private boolean isFacebookPage(String str) {
            boolean result = false;
            Pattern pattern;
            try {
                pattern = Pattern.compile("^(https|http)://.*\\.facebook\\.com");
                Matcher matcher = pattern.matcher(str);
                result = matcher.find();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return result;
        }

        /**
         * Records a btn_down statistic, then decides from a pkg,versionCode pair cached in Prefs
         * under the game id whether to show a toast, resume a stopped download or fetch download
         * info and start a new one.
         */
        private void downloadApk(final String gameIdStr) {
            final DownloadService downloadService = BrivoViaApplication.getInstance().getBoundDownloadService();
            String withAppName = "";
            String fromPageName = "";
            if (mStatisticsMap != null) {
                withAppName = mStatisticsMap.get("primary");
                fromPageName = mStatisticsMap.get("secondary");
            }
            BrivoViaApplication.getInstance()
                    .addStat("btn_down", withAppName, gameIdStr, fromPageName);

            String pkg = "";
            int versionCode = 0;
            String info = Prefs.getSharedPreferences()
                    .getString(gameIdStr, "");
            if (!TextUtils.isEmpty(info)) {
                // The cache format is pkg,versionCode: com.example.game,42 gives the package
                // com.example.game and version 42. Any other field count leaves pkg empty, so the
                // online path treats the game as not cached.
                String[] infos = info.split(",");
                if (infos != null && infos.length == 2) {
                    pkg = infos[0];
                    versionCode = Integer.parseInt(infos[1]);
                }
            }

            NetworkState state = BrivoViaApplication.getInstance()
                    .getNetworkState();
            // Offline: with nothing cached a no-network toast is shown; with a cached entry only
            // an installed package gets a toast, and nothing is downloaded.
            if (state == NetworkState.UNAVAILABLE) {
                if (TextUtils.isEmpty(info)) {
                    Util.showToast(getActivity(), R.string.toast_msg_no_network_tip);
                } else {
                    boolean isInstalled = Util.isAppInstalled(getActivity(), pkg);
                    if (isInstalled && getActivity() != null && WebViewFragment.this.isAdded()) {
                        Util.showToast(getActivity(), R.string.game_installed);
                    }
                }
            } else {
                // No cached package while online: the download info is fetched on a background
                // thread.
                if (TextUtils.isEmpty(pkg)) {
                    TaskExecutor.executeTask(new Runnable() {

                        public void run() {
                            try {
                                // Runs off the UI thread. The reply is cached under the game id,
                                // so the next click takes the cached branch without a lookup
                                // first.
                                JSONObject json = NetService.getDownloadInfo(gameIdStr);
                                if (json != null) {
                                    String appPackageName = json.getString("pkgName");
                                    int appVersionCode = json.getInt("versionCode");
                                    String appInfo = appPackageName + "," + appVersionCode;
                                    Prefs.putObj(gameIdStr, appInfo);

                                    boolean isInstalled = Util.isAppInstalled(getActivity(),
                                            appPackageName);
                                    if (isInstalled) {
                                        // The toast is posted to the UI thread because this
                                        // runnable runs on a TaskExecutor worker.
                                        TaskExecutor.runTaskOnUiThread(new Runnable() {

                                            public void run() {
                                                Util.showToast(getActivity(), R.string.game_installed);
                                            }
                                        });

                                    } else {
                                        String appName = json.getString("appName");
                                        String appVersionName = json.getString("versionName");
                                        String appUrl = json.getString("appUrl");
                                        String ageIconUrl = json.getString("appIconUrl");
                                        String sig = json.getString("sig");
                                        int gameId = Integer.parseInt(gameIdStr);
                                        // If the bound service is missing, the click ends after
                                        // caching the info, and no download starts.
                                        if (downloadService != null) {

                                            downloadService.startDownloadTask(appName, appPackageName,
                                                    appVersionName, appVersionCode, appUrl, ageIconUrl, sig,
                                                    gameId, 0, 0, null, false);
                                        }
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });

                } else {
                    boolean isInstalled = Util.isAppInstalled(getActivity(), pkg);
                    if (isInstalled) {
                        Util.showToast(getActivity(), R.string.game_installed);
                    } else {
                        BrivoViaDAO mDao = BrivoViaApplication.getInstance()
                                .getBrivoViaDAO();
                        DownloadRecord downloadRecord = mDao.getDownloadRecordByPkgNameAndVersionCode(pkg,
                                versionCode);
                        // Only a record in STATE_STOP is resumed. Any other state, or no record,
                        // fetches fresh info and starts a new task, which also refreshes the
                        // cached version.
                        if (downloadRecord != null && downloadRecord.state == DownloadRecord.STATE_STOP) {
                            if (downloadService != null) {
                                downloadService.resumeDownloadTask(pkg, versionCode);

                            }
                        } else {
                            TaskExecutor.executeTask(new Runnable() {

                                public void run() {
                                    try {
                                        JSONObject json = NetService.getDownloadInfo(gameIdStr);
                                        if (json != null) {
                                            String appPackageName = json.getString("pkgName");
                                            int appVersionCode = json.getInt("versionCode");
                                            String appInfo = appPackageName + "," + appVersionCode;
                                            Prefs.putObj(gameIdStr, appInfo);

                                            String appName = json.getString("appName");
                                            String appVersionName = json.getString("versionName");
                                            String appUrl = json.getString("appUrl");
                                            String ageIconUrl = json.getString("appIconUrl");
                                            String sig = json.getString("sig");
                                            int gameId = Integer.parseInt(gameIdStr);
                                            if (downloadService != null) {
                                                downloadService.startDownloadTask(appName, appPackageName,
                                                        appVersionName, appVersionCode, appUrl, ageIconUrl,
                                                        sig, gameId, 0, 0, null, false);

                                            }

                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }
                }

            }
        }
    }

    private void setCustomizedUA(WebSettings webSettings) {
        // Builds the original agent plus "; " plus the text Util.getUserAgentExtra appends.
        // Starting from mOriginalUA each time keeps extras from piling up across calls.
        if (mOriginalUA == null) {
            mOriginalUA = webSettings.getUserAgentString();
        }
        StringBuilder customizedUA = new StringBuilder(mOriginalUA).append("; ");
        Util.getUserAgentExtra(getActivity(), customizedUA);
        webSettings.setUserAgentString(customizedUA.toString());
    }

    private class SimpleChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            // Console output goes to L; returning true stops the WebView from handling the message
            // itself.
            L.handleConsoleMessage(consoleMessage);
            return true;
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue,
                JsPromptResult result) {
            // Only pages of the app's own domain may call the native bridge.
            String host = url == null ? null : Uri.parse(url).getHost();
            // endsWith on the host accepts the domain itself and its subdomains. A null URL or
            // host cancels the prompt, so the page's prompt() call gets null.
            if (host == null || !host.endsWith(ConnectionConstants.COOKIE_DOMAIN)) {
                result.cancel();
                return true;
            }
            // The bridge's reply string becomes the return value of the page's prompt() call.
            result.confirm(mJsBridge.callNative(getActivity(), message));
            return true;
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Alerts are confirmed at once without showing a dialog.
            result.confirm();

            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress 100 drives the same two-step completion as onPageFinished.
            if (newProgress == 100) {
                if (mPageState == STATE_LOADING) {
                    mPageState = STATE_LOAD_COMPLETE;
                } else if (mPageState == STATE_LOAD_COMPLETE) {
                    updateView(mPageState);
                }
            }
        }

        /**
         * Older WebView releases look these methods up by their signature. All three forward to
         * the two-argument form, which ignores the accept type and the capture hint and asks for
         * any openable file.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            openFileChooser(uploadMsg, "");
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {

            // A pending callback blocks new choosers until onActivityResult clears it.
            if (mUploadMessage == null) {
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("*/*");
                startActivityForResult(Intent.createChooser(i, "File Chooser"),
                        FILECHOOSER_RESULTCODE);

            }

        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {

            openFileChooser(uploadMsg, acceptType);

        }

    }

    private boolean isSamePage(String newPage, String currentPage) {
        // Two empty or null strings count as the same page, one empty and one not never match, and
        // otherwise plain equals decides.
        boolean rs = false;
        if (TextUtils.isEmpty(newPage) && TextUtils.isEmpty(currentPage)) {
            rs = true;
        } else if (!TextUtils.isEmpty(newPage) && !TextUtils.isEmpty(currentPage)) {
            rs = newPage.equals(currentPage);
        }
        return rs;
    }


    public void onStart() {
        // With auto_load the page loads here unless it is already complete; clearing
        // mLastOverrideUrl afterwards lets a link equal to the pre-stop URL be routed again.
        super.onStart();
        if (mAutoLoadUrl) {
            refreshIfNeeded();
        }
        mLastOverrideUrl = null;
    }

    public void refreshIfNeeded() {
        // Not forced, so once the page is complete this does nothing.
        loadUrl(mUrl, false);
    }

    public void loadUrl(String url, boolean force) {
        // A call that is not forced is ignored once the page is complete. mUrl is updated before
        // the empty check, so an empty URL clears it and loads nothing.
        if (force || mPageState != STATE_LOAD_COMPLETE) {
            boolean fullUrl;
            // Only a URL that differs from the current mUrl goes through Util.buildWebUrl.
            // refreshIfNeeded passes mUrl itself, so isSamePage is true and it loads as given,
            // while a tapped link that differs from mUrl is built first.
            if (!isSamePage(url, mUrl)) {
                fullUrl = true;
            } else {
                fullUrl = false;
            }
            mUrl = url;
            if (TextUtils.isEmpty(url)) { // 地址为空直接返回
                return;
            }
            if (isNetworkConnected()) {
                updateView(STATE_LOADING);
                String buildUrl = url;
                if (fullUrl) {
                    buildUrl = Util.buildWebUrl(getActivity(), url);
                }
                mWebView.loadUrl(buildUrl);
            } else {
                // Offline, the WebView is left untouched and NetworkStateReceiver reloads once
                // connectivity returns.
                updateView(STATE_NETWORK_ERROR);
            }
        }
    }

    /**
     * Check if network connected.
     *
     * @return true for network connected
     */
    private boolean isNetworkConnected() {
        // Any state other than UNAVAILABLE counts as connected.
        return NetworkUtil.getNetworkState(getActivity()) != NetworkState.UNAVAILABLE;
    }

    private void updateView(int state) {
        // The state is stored before redrawing. LOADING and NETWORK_ERROR leave the WebView's
        // visibility unchanged; only SERVER_ERROR hides it and only LOAD_COMPLETE shows it again.
        mPageState = state;
        if (state == STATE_LOADING) {
            mErrorView.setVisibility(View.INVISIBLE);
            mLoadingBar.setVisibility(View.VISIBLE);

        } else if (state == STATE_LOAD_COMPLETE) {
            mWebView.scrollTo(0, 1);
            mErrorView.setVisibility(View.INVISIBLE);
            mWebView.setVisibility(View.VISIBLE);
            mLoadingBar.setVisibility(View.INVISIBLE);

        } else if (state == STATE_NETWORK_ERROR) {
            mErrorView.setVisibility(View.VISIBLE);
            mLoadingBar.setVisibility(View.INVISIBLE);
            mErrorText.setText(R.string.connect_failure);
            mErrorButton.setText(getString(R.string.setup_internet));

        } else if (state == STATE_SERVER_ERROR) {
            mErrorView.setVisibility(View.VISIBLE);
            mWebView.setVisibility(View.INVISIBLE);
            mLoadingBar.setVisibility(View.INVISIBLE);
            mErrorText.setText(getString(R.string.server_error));
            mErrorButton.setText(R.string.retry);
        }
    }

    public void onDestroyView() {
        // Undoes what initWebView registered for this view: the connectivity receiver and the
        // bridge's app-state callback.
        super.onDestroyView();
        getActivity().unregisterReceiver(mNetworkStateReceiver);
        AppStateManager am = AppStateManager.getInstance(mApp);
        am.unregisterOnAppStateChangeCallback("all", mJsBridge);
    }

    public boolean canGoBack() {
        // Both back helpers check for null so they can be called before onCreateView has created
        // the WebView.
        return mWebView != null && mWebView.canGoBack();
    }

    public void goBackSite() {
        if (mWebView != null) {
            mWebView.goBack();
        }
    }

    private void gotoWebViewActivity(String url) {
        // Opens the link in a new WebViewActivity, passing this fragment's breadcrumb and the url
        // under the extras breadcrumb and url.
        Intent intent = new Intent(getActivity(), WebViewActivity.class);
        intent.putExtra("breadcrumb", mBreadcrumb);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    private void gotoNetworkSettingsActivity() {
        Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
        // NEW_TASK lets the settings screen start as its own task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public void refreshData() {}

    @Override
    public void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // Any other request code is ignored. A cancelled pick or a missing intent still delivers
        // null to the page, and the callback is then cleared so a new chooser can open.
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null == mUploadMessage) {
                return;
            }
            Uri result = null;
            if (intent != null && resultCode == Activity.RESULT_OK) {
                result = intent.getData();
            }
            if (result != null) {
                String pathFromUri = null;
                if ("content".equals(result.getScheme())) {
                    Cursor cursor = null;
                    try {
                        cursor = getActivity().getContentResolver()
                                .query(result,
                                        new String[] { "_data" },
                                        null, null, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int column = cursor.getColumnIndex("_data");
                            if (column >= 0) {
                                pathFromUri = cursor.getString(column);
                            }
                        }
                    } catch (RuntimeException e) {
                        L.w(e);
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    // For other schemes the path is taken directly and wrapped again as a file
                    // URI.
                    pathFromUri = result.getPath();
                }
                Uri myUri = pathFromUri == null ? result : Uri.fromFile(new File(pathFromUri));
                mUploadMessage.onReceiveValue(myUri);
            } else {
                mUploadMessage.onReceiveValue(result);
            }

            // Clearing the callback lets the next openFileChooser call show a chooser.
            mUploadMessage = null;
        }
    }

    @Override
    public void onReceiveMessage(Message message) {
        // ACCOUNT_CHANGE carries a Bundle with an account entry. The session cookie follows the
        // same empty-means-0 rule as onResume, then any pending login callback in the bridge
        // receives the raw session id, which may be empty.
        switch (message.type) {
        case ACCOUNT_CHANGE:
            Bundle data = (Bundle) message.data;
            AccountModel accountModel = (AccountModel) data.get("account");
            if (accountModel != null) {
                String sid = accountModel.getSessionId();
                if (TextUtils.isEmpty(sid)) {
                    CookieUtil.setCookie(ConnectionConstants.COOKIE_DOMAIN, "__SESSIONID", "0");
                } else {
                    CookieUtil.setCookie(ConnectionConstants.COOKIE_DOMAIN, "__SESSIONID", sid);
                }
                JSONObject jsCallback = mJsBridge.getJSCallback("login");
                if (jsCallback != null) {
                    String callbackId = jsCallback.optString("callbackId");
                    mJsBridge.callbackJS(callbackId, accountModel.getSessionId());
                }
            }
            break;
        default:
            break;
        }

    }

}
