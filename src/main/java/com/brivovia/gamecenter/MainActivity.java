/*
 * Home screen host. It decides between the user guide, the policy page and the home layout, holds
 * the HomeLayout fragment container and starts the startup work. onCreate records entry stats and
 * GCM registration, then either calls init or hands off to UserGuideActivity once per version
 * code. init applies the locale, may divert to the policy page, and otherwise builds the layout,
 * registers for message-pump events and starts background tasks. onDestroy resets the shared
 * home-index state unless this instance only forwarded to the guide. New intents can restart the
 * activity after a language change, or switch the fragment that is shown.
 */
package com.brivovia.gamecenter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.NGBaseFragmentActivity;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.fragment.FragmentFactory;
import com.brivovia.gamecenter.gcm.RegistrationTask;
import com.brivovia.gamecenter.logger.L;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.pojo.NotificationsInfo;
import com.brivovia.gamecenter.system.AutoStart;
import com.brivovia.gamecenter.util.BusinessUtil;
import com.brivovia.gamecenter.util.CheckUpgradeUtil;
import com.brivovia.gamecenter.util.Constant;
import com.brivovia.gamecenter.util.HomeIndexDataHelper;
import com.brivovia.gamecenter.util.LogUtils;
import com.brivovia.gamecenter.util.NotificationUtil;
import com.brivovia.gamecenter.util.RecommSysHelper;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.HomeLayout;

import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class MainActivity extends NGBaseFragmentActivity implements MessageCallback {

    public String currentTab;

    public String lastTab;

    private HomeLayout mHomeLayout;

    /**
     * This field is static, so AutoStart.start runs once per process, on the first onResume of any
     * instance.
     */
    private static int startCProgram = 0;

    private String keyVersion = null;

    private BrivoViaApplication mApp = null;

    /**
     * Set only in onCreate and never reset, it holds the most recently created instance for static
     * callers such as gotoPolicyPage.
     */
    private static MainActivity mainActivity = null;

    /**
     * Set when onCreate forwards to the guide. onDestroy then skips resetting the home data and
     * the start flag.
     */
    private boolean toGuidePage = false;

    /**
     * A per-instance key/value store, separate from the application-level getDataCache read in
     * onDestroy.
     */
    private HashMap<String, Object> mDataCache = new HashMap<String, Object>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mainActivity = this;
        mApp = BrivoViaApplication.getInstance();

        mApp.gcmRegisterCount = 0;

        Intent intent = getIntent();
        // recordStat runs before isMainActivityStart is set to true below, so its "startup" stat
        // fires only while the flag is false, that is, before the first instance or after
        // onDestroy has cleared it.
        recordStat(intent);
        registerGCM();

        mApp.isMainActivityStart = true;

        // Launches tagged "gamec" skip the guide check. Other launches build a preference key from
        // the version code, for example version 120 gives "pref_key_user_guide_120", so the guide
        // appears again after each version change. The key goes to the guide in the intent, and
        // this instance finishes without running init.
        if (intent == null || TextUtils.isEmpty(intent.getStringExtra("from")) || !intent.getStringExtra("from").equals("gamec")) {
            int versionCode = Util.getVersionCode(getApplicationContext());
            keyVersion = "pref_key_user_guide_" + versionCode;
            if (Prefs.getSharedPreferences().getBoolean(keyVersion, false)) {
                init();
            } else {
                toGuidePage = true;
                Intent it = new Intent(MainActivity.this, UserGuideActivity.class);
                it.putExtra("bundle_version_key", keyVersion);
                it.putExtra("bundle_key_from_main_activity", true);
                startActivity(it);
                finish();
            }
        } else {
            init();
        }

        // Notification click and display state are recorded here only when init has not built the
        // layout, since handleIntent records them otherwise; this includes when this instance has
        // just finished for the guide.
        if (mHomeLayout == null) {
            NotificationsInfo notificationsInfo = NotificationUtil.addNotificationClickState(intent);
            NotificationUtil.addNotificationDisplayState(notificationsInfo);
        }
    }

    public View getContentView() {
        return findViewById(R.id.container);
    }

    private void registerMessages() {
        mApp.getMessagePump().register(Message.Type.EXIT, this);
        mApp.getMessagePump().register(Message.Type.UNINSTALL_OLD_CLIENT, this);
    }

    private void destruct() {
        mApp.getMessagePump().unregister(Message.Type.EXIT, this);
        mApp.getMessagePump().unregister(Message.Type.UNINSTALL_OLD_CLIENT, this);
        ((ViewGroup) getContentView()).removeAllViews();
    }

    public static MainActivity getMainActivity() {
        return mainActivity;
    }

    /**
     * The entry source is "icon" when "from" is empty. fromAppLaunch is read after
     * fromAppShortCut, so when both extras are present fromAppLaunch decides fromAppShortCutIcon.
     */
    private void recordStat(Intent intent) {
        if (intent != null) {
            String from = intent.getStringExtra("from");
            if (TextUtils.isEmpty(from)) {
                from = "icon";
            }
            mApp.addStat("btn_home_visit", from, "", "");

            if (intent.hasExtra("fromAppShortCut")) {
                mApp.fromAppShortCutIcon = intent.getBooleanExtra("fromAppShortCut", false);
            }

            if (intent.hasExtra("fromAppLaunch")) {
                mApp.fromAppShortCutIcon = intent.getBooleanExtra("fromAppLaunch", false);
            }

            // 从桌面图标点击进来的才统计
            if (from.equals("icon")
                    && mApp.getAppEntrance().equals("none")) {
                mApp.addStat("btn_visit", "icon", "", "");
            }
        }
        // This must come after the "none" check above, which counts desktop-icon visits only while
        // no entrance has been set yet.
        mApp.setAppEntranceIfNone("home");
        if (!mApp.isMainActivityStart) {
            mApp.addStatOnlyAction("startup");
        }
    }

    private void startSyncCookieManager() {

        // Cookie setup runs on a background task. Both Exception and StackOverflowError are caught
        // and logged, so a failure here does not propagate out of the task.
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    CookieSyncManager.createInstance(MainActivity.this);
                    CookieManager cookieManager = CookieManager.getInstance();
                    cookieManager.setAcceptCookie(true);
                } catch (Exception e) {
                    L.e(e);
                } catch (StackOverflowError e) {
                    L.e(e);
                }
            }
        });
    }

    @Override
    protected void init() {
        // 设置默认语言
        Locale locale = new Locale(GlobalVars.currentLanguage);
        // The language in GlobalVars.currentLanguage becomes both the default Locale and the base
        // context's resource locale before any layout is inflated, so resources resolve in that
        // language.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext()
                .getResources()
                .updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());

        // display the Google Play policy page until the user has agreed
        if (BusinessUtil.isGPChannel() && !Prefs.getSharedPreferences().getBoolean("pre_key_ux_agree", true)) {
            // A missing "pre_key_ux_agree" reads as true, so only an explicit false leads here.
            // The activity then finishes without inflating its layout or registering for messages.
            gotoPolicyPage();
            finish();
        } else {
            setContentView(R.layout.main);

            // Messages are registered only on this branch. destruct unregisters the same two
            // types.
            registerMessages();

            ViewGroup container = (ViewGroup) getContentView();
            mHomeLayout = new HomeLayout(this);
            mHomeLayout.setOwnerActivity(MainActivity.this);
            container.addView(mHomeLayout);

            // The first fragment is chosen by launchPageType "main". handleIntent below may
            // replace it with the intent's own bundle.
            Bundle args = new Bundle();
            args.putString("launchPageType", "main");
            mHomeLayout.setCurrentFragment(args);

            startSyncCookieManager();
            runSyncInitializtion();
            handleIntent(getIntent());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (startCProgram == 0) {
            startCProgram = 1;

            AutoStart.start();
        }

        // createInstance returns the shared manager, so onResume and onPause pair startSync and
        // stopSync on the same object.
        CookieSyncManager.createInstance(this).startSync();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // destruct runs only when the activity is finishing, not on ordinary pauses.
        if (isFinishing()) {
            destruct();// destruct damn layout container
        }

        CookieSyncManager.createInstance(this).stopSync();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (toGuidePage || mainActivity != this) {
            //user guide, or a newer instance has replaced this one
        } else {
            // 首页cache索引数据重置
            RecommSysHelper.createMaxResult();
            // 首页new User标致位置零
            Prefs.putObj("pref_key_home_newuser", 0);

            // If the cached "home_json" has status 200 or 304 it is decoded directly. Otherwise,
            // when it is null or has any other status, one network request is made. The timer is
            // stopped in both cases.
            HomeIndexDataHelper indexDataHelper = BrivoViaApplication.getInstance().getHomeIndexDataHelper();
            JSONObject json = (JSONObject) BrivoViaApplication.getInstance().getDataCache("home_json");
            if (json != null && (json.optInt("status") == 200 || json.optInt("status") == 304)) {
                indexDataHelper.decodeJsonWithNetwork(json);
            } else {
                indexDataHelper.requestOnce();
            }

            indexDataHelper.stopTimerTask();

            mApp.isMainActivityStart = false;
        }

        // The app entrance is reset on both the guide and the normal path, unless a newer instance
        // has replaced this one.
        if (mainActivity == this) {
            BrivoViaApplication.getInstance().resetAppEntrance();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            // A language change finishes this instance and starts a new one, whose init applies
            // the new locale. handleIntent still runs on the old instance afterwards.
            boolean updateLanguage = intent.getBooleanExtra("update_language", false);
            if (updateLanguage) {
                Intent restartIntent = new Intent(MainActivity.this, MainActivity.class);
                finish();
                startActivity(restartIntent);
            }

            handleIntent(intent);
        }
    }

    public static final String INTENT_REQUEST = "request";
    public static final String INTENT_REQUEST_TO_MAIN = "request_to_main";
    public static final String INTENT_TO_MAIN_EXTRA_ARGS = "to_main_args";

    private void handleIntent(Intent intent) {
        NotificationsInfo notificationsInfo = NotificationUtil.addNotificationClickState(intent);
        NotificationUtil.addNotificationDisplayState(notificationsInfo);

        // Intents relaunched from recents carry FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY and are
        // skipped, so an old request does not switch the page again. Only "request_to_main" is
        // acted on, and only once init has created mHomeLayout.
        if (intent != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0) {
            String request = intent.getStringExtra(INTENT_REQUEST);

            L.i("MainActivity#handleIntent request: %s" + request);
            if (INTENT_REQUEST_TO_MAIN.equals(request)) {
                Bundle bundle = intent.getBundleExtra(INTENT_TO_MAIN_EXTRA_ARGS);
                if (mHomeLayout != null) {
                    mHomeLayout.setCurrentFragment(bundle);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue;
        // The back key is always consumed and sent to askExit instead of the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            askExit();
            returnValue = true;
        } else {
            returnValue = super.onKeyDown(keyCode, event);
        }
        return returnValue;
    }

    private void runSyncInitializtion() {
        // The upgrade check, the pull-service broadcast, recommendation init and the
        // search-keyword fetch run in that order on one background task.
        TaskExecutor.executeTask(new Runnable() {
            @Override
            public void run() {
                startCheckUpgrade();
                sendStartPullService();
                RecommSysHelper.init(); 
                initSearchKeywords();
            }
        });
    }

    private void sendStartPullService() {
        Intent in = new Intent();
        in.setAction("com.brivovia.gamemanager.notifications.push.start.service");
        sendBroadcast(in);
    }

    /**
     * 使用CheckUpgradeUtil执行检查
     */
    private void startCheckUpgrade() {
        // 第一次启动程序后延时五分钟再检查版本更新
        String key = "pref_open_clent_first"
                + Util.getVersionCode(getApplicationContext());
        // The key includes the version code, so the delay also applies to the first launch after
        // each upgrade. The flag is written before the delayed check is scheduled, so a process
        // that dies before the delay ends checks right away on its next launch.
        boolean openClientFirst = Prefs.getSharedPreferences().getBoolean(key, true);
        if (openClientFirst) {
            Prefs.putObj(key, false);

            long delay = 5 * 60 * 1000;
            TaskExecutor.scheduleTaskOnUiThread(delay, new Runnable() {
                @Override
                public void run() {
                    CheckUpgradeUtil.startCheckUpgrade(MainActivity.this,
                            Constant.MODEL_AUTO_CHECK_UPGRADE, MainActivity.this);
                }
            });

        } else {
            CheckUpgradeUtil.startCheckUpgrade(MainActivity.this, Constant.MODEL_AUTO_CHECK_UPGRADE,
                    MainActivity.this);
        }

    }

    private void initSearchKeywords() {
        Api mApi = new Api(this, BrivoViaApplication.getInstance().getCustomUA());
        long beforeTime = Prefs.getSharedPreferences().getLong("search_keywords_time" + GlobalVars.currentLanguage + 
                GlobalVars.currentVersion, 0);
        long currentTime = System.currentTimeMillis();
        // Hot keywords are fetched when the stored time for this language and version is more than
        // 72*60*60000 = 259200000 ms (72 hours) old. A missing time reads as 0, so the first run
        // always fetches. This method does not write the time back.
        if (currentTime - beforeTime > 72 * 60 * 60000) {
            mApi.getSearchHotkeys(this);
            LogUtils.i("Init search keywords from server...");
        }
    }

    @TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
    private void registerGCM() {
        if (BrivoViaApplication.getInstance().isGCMSupport) {
            long gcmRegisterTimeMillis = Prefs.getSharedPreferences().getLong(
                    "pre_key_gcm_register_timestamp", 0);
            // Registration runs when it never has, or when the last attempt was more than
            // 60*60*1000 = 3600000 ms (one hour) ago. The timestamp is saved even if starting the
            // task threw, so a failure also waits an hour before the next try.
            if (gcmRegisterTimeMillis == 0
                    || (System.currentTimeMillis() - gcmRegisterTimeMillis) > 60 * 60 * 1000) {
                try {
                    RegistrationTask task = new RegistrationTask(getApplicationContext());
                    // From API 11 on, AsyncTask.execute runs tasks one at a time, so the
                    // thread-pool executor lets registration run beside other AsyncTasks.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    } else {
                        task.execute();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Prefs.putObj("pre_key_gcm_register_timestamp", System.currentTimeMillis());
            }
        }
    }

    @Override
    public void onReceiveMessage(Message message) {
        // Only EXIT and UNINSTALL_OLD_CLIENT are registered in registerMessages;
        // CHECK_UPGRADE_RESULT is still handled if it is delivered. For EXIT, message.data is the
        // stat name recorded before finishing.
        switch (message.type) {
            // 升级结果判断
            case CHECK_UPGRADE_RESULT:
                CheckUpgradeUtil.handlCheckUpgradeMessage(this, message, MainActivity.this);
                break;

            case EXIT:
                String from = (String) message.data;
                BrivoViaApplication.getInstance().addStat(from);
                finish();
                break;

            case UNINSTALL_OLD_CLIENT:
                Util.startUninstall(this, (String) message.data);
                break;

            default:
                break;
        }
    }

    /**
     * 缓存 Activity 关联数据
     */

    public void putDataCache(String key, Object data) {
        mDataCache.put(key, data);
    }

    public Object getDataCache(String key) {
        return mDataCache.get(key);
    }

    public void removeDataFromCache(String key) {
        mDataCache.remove(key);
    }

    private void gotoPolicyPage() {
        Bundle args = new Bundle();
        args.putString("from", "home");
        // The page switch goes through getMainActivity, which onCreate has already set to this
        // instance.
        PageSwitcher.switchToSubPage(MainActivity.getMainActivity(), FragmentFactory.FRAGMENT_TYPE_AGREEMENT, args);
    }

}
