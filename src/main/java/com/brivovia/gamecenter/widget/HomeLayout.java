/*
 * Builds the main page shell: it inflates main_page, wires the five bottom tab buttons and an
 * action bar, and maps page names such as "main" or "me" onto numbered fragments that
 * AbsHomeLayout swaps in through replaceFragment. Tab clicks, launch arguments given to
 * setCurrentFragment and MAIN_PAGE_SWITCH messages all go through the string form of switchToPage,
 * which highlights one tab and logs a stat when the tab changes. While attached to a window the
 * view listens on the application's MessagePump, recounting pending downloads for the action-bar
 * badge and hiding the login reminder badge. setOwnerActivity must be called before the action
 * bar's left button is used, since mOwnerActivity starts null.
 */
package com.brivovia.gamecenter.widget;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.fragment.BaseFragment;
import com.brivovia.gamecenter.fragment.FragmentFactory;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.message.MessagePump;
import com.brivovia.gamecenter.pojo.DownloadRecord;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;

import java.util.List;

import org.json.JSONObject;

public class HomeLayout extends AbsHomeLayout implements View.OnClickListener, MessageCallback {

    /**
     * Bundle keys for arguments; only ARGS_LAUNCH_PAGE_TYPE is read in this class, and ARGS_URL is
     * the key the numeric switchToPage uses for a String argument.
     */
    public static final String ARGS_URL = "url";
    public static final String ARGS_MYGAMES_POS = "mygamesIndex";
    public static final String ARGS_LAUNCH_MYGAME = "launchmygamespage";
    public static final String ARGS_LAUNCH_PAGE_TYPE = "launchPageType";
    public static final String ARGS_H5_PARAMS = "h5Params";

    private Context mContext;
    private MessagePump mMessagePump;
    private Activity mOwnerActivity;
    private BrivoViaApplication mApp;

    private ActionBarController mActionBarController;
    /**
     * Public and static, so one value is shared by every HomeLayout instance; this class never
     * writes it.
     */
    public static int curIndex = 0;
    /**
     * Tab button ids; setButtomSelectedById walks this array so exactly one is selected, and every
     * id must exist in main_page or findViewById returns null and wiring the listener fails.
     */
    private int[] mTab = { R.id.btnBottomHome, R.id.btnBottomCategories, R.id.btnBottomRank, R.id.btnBottomFeatured,
            R.id.btnBottomPersonalCenter };
    private TextView mDownloadBadge;
    private ImageView ivMeBadge;

    /**
     * Only this constructor runs init, so the one-argument constructor reaches it through
     * this(context, null).
     */
    public HomeLayout(Context context, AttributeSet attr) {
        super(context, attr);
        mContext = context;
        init();
    }

    /**
     * Page name last reported to stats, so clicking the tab that is already active is not reported
     * again.
     */
    private String lastTabName;

    public HomeLayout(Context context) {
        this(context, null);
        mContext = context;
    }

    /**
     * initActionBar handed the controller a null activity during construction, so the real one is
     * passed on here; it must be set before any action bar click, which uses mOwnerActivity to
     * open the app manager.
     */
    public void setOwnerActivity(Activity context) {
        mOwnerActivity = context;
        mActionBarController.setActivity(mOwnerActivity);
    }

    /**
     * Order matters: the layout must be inflated before the tab, action bar and badge views are
     * looked up, and ivMeBadge must be found before remindLogin may show it.
     */
    private void init() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        mApp = BrivoViaApplication.getInstance();
        mMessagePump = mApp.getMessagePump();
        inflater.inflate(R.layout.main_page, this);
        initBottomTab();
        initActionBar();
        ivMeBadge = (ImageView) findViewById(R.id.ivMeBadge);
        remindLogin();
    }

    /**
     * Does nothing for null or empty arguments, and a missing page type falls back to "main". The
     * bundle is cleared after use so the same launch request is not replayed on a later call.
     */
    public void setCurrentFragment(Bundle arguments) {
        if (arguments != null && !arguments.isEmpty()) {
            String launchPageType = arguments.getString(ARGS_LAUNCH_PAGE_TYPE);
            if (TextUtils.isEmpty(launchPageType)) {
                launchPageType = "main";
            }
            switchToPage(launchPageType, null, true);
            arguments.clear();
        }
    }

    /**
     * Every tab gets a listener, then either the rank button or the personal center container is
     * hidden depending on whether GlobalVars.currentVersion equals 17, so four tabs remain
     * visible.
     */
    private void initBottomTab() {
        for (int tabid : mTab) {
            findViewById(tabid).setOnClickListener(this);
        }

        if (GlobalVars.currentVersion == 17) {
            findViewById(R.id.btnBottomRank).setVisibility(View.GONE);
        } else {
            findViewById(R.id.rlBottomPersonalCenter).setVisibility(View.GONE);
        }
    }

    private void initActionBar() {
        // The controller is built over the llTopNav container with this view as its click
        // listener, which is why onClick handles action_bar_left; the game-mode menu item is
        // added under the game_mode string.
        mActionBarController = new ActionBarController(this, R.id.llTopNav, this);
        mActionBarController.setActivity(mOwnerActivity);
        mActionBarController.setHomeLogoVisible(View.VISIBLE);
        mActionBarController.setActionBarLeftBtnRes(R.drawable.action_bar_home_down);

        mActionBarController.addMenuItem(R.string.game_mode, ActionBarController.MENU_ID_GAME_MODE);

        mDownloadBadge = (TextView) findViewById(R.id.main_badge);
        // Starts an asynchronous count of download records to fill mDownloadBadge, so the badge
        // must be looked up first.
        updateBadge();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.action_bar_left:
            // Opening the app manager hides the badge at once; it shows again only when
            // updateBadge runs after a later download message.
            mDownloadBadge.setVisibility(View.GONE);
            BrivoViaApplication.getInstance().addStatOnlyAction("btn_gamecenter");
            BrivoViaApplication.getInstance().addStat("btn_mygame", "actionbar", "", "");
            Util.openAppManager(mOwnerActivity, 1, -1, false);
            break;
        case R.id.btnBottomHome:
            switchToPage("main", null, false);
            break;
        case R.id.btnBottomCategories:
            switchToPage("category", null, false);
            break;
        case R.id.btnBottomRank:
            switchToPage("rank", null, false);
            break;
        case R.id.btnBottomFeatured:
            switchToPage("featured", null, false);
            break;
        // Visiting the personal center also clears the login reminder badge.
        case R.id.btnBottomPersonalCenter:
            switchToPage("me", null, false);
            dismissLoginBadge();
            break;

        default:
            break;
        }
    }

    /**
     * Unknown names select no tab and swap no fragment but still reach the stat step. Example:
     * "rank" selects btnBottomRank and loads the rank fragment. pageType must be non-null because
     * of the equals call below.
     */
    private void switchToPage(String pageType, JSONObject h5Params, boolean forceChange) {
        if ("main".equals(pageType)) {
            setButtomSelectedById(R.id.btnBottomHome);
            switchToPage(FragmentFactory.FRAGMENT_TYPE_INDEX, null);
        } else if ("category".equals(pageType)) {
            setButtomSelectedById(R.id.btnBottomCategories);
            switchToPage(FragmentFactory.FRAGMENT_TYPE_CATEGORY, null);
        } else if ("rank".equals(pageType)) {
            setButtomSelectedById(R.id.btnBottomRank);
            switchToPage(FragmentFactory.FRAGMENT_TYPE_RANK, null);
        } else if ("featured".equals(pageType)) {
            setButtomSelectedById(R.id.btnBottomFeatured);
            switchToPage(FragmentFactory.FRAGMENT_TYPE_FEATURED, null);
        } else if ("me".equals(pageType)) {
            setButtomSelectedById(R.id.btnBottomPersonalCenter);
            switchToPage(FragmentFactory.FRAGMENT_TYPE_PERSONAL_CENTER, null);
        }

        // Logs only on a change: clicking "main" twice logs once, and a following "category" logs
        // again.
        if (!pageType.equals(lastTabName)) {
            BrivoViaApplication.getInstance().addStat("btn_tab", pageType, "", "");
            lastTabName = pageType;
        }
    }

    /**
     * A String argument goes under ARGS_URL, an Integer under "args_tab_index", and anything else
     * leaves the bundle empty; callers in this class always pass null, so the fragment for the
     * numeric type gets an empty bundle.
     */
    private void switchToPage(int pageType, Object args) {
        Bundle bund = new Bundle();
        if (args != null && args instanceof String) {
            bund.putString(ARGS_URL, (String) args);
        }
        if (args != null && args instanceof Integer) {
            bund.putInt("args_tab_index", (Integer) args);
        }
        BaseFragment fragment = (BaseFragment) replaceFragment(pageType, bund);
    }

    public void setButtomSelectedById(int btnId) {
        for (int tabId : mTab) {
            if (tabId == btnId) {
                findViewById(tabId).setSelected(true);
            } else {
                findViewById(tabId).setSelected(false);
            }
        }
    }

    public boolean isHomePage() {
        // The index type is the one the "main" page maps to in switchToPage.
        return getCurrentFragmentType() == FragmentFactory.FRAGMENT_TYPE_INDEX;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerMessages();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unRegisterMessage();
    }

    private void registerMessages() {
        mMessagePump.register(Message.Type.MAIN_PAGE_SWITCH, this);
        mMessagePump.register(Message.Type.TAB_USERCENTER_REDPOINT_STATE, this);
        mMessagePump.register(Message.Type.PACKAGE_DOWNLOAD_CANCEL, this);
        mMessagePump.register(Message.Type.PACKAGE_DOWNLOAD_COMPLETE, this);
        mMessagePump.register(Message.Type.PACKAGE_DOWNLOAD_ERROR, this);
        mMessagePump.register(Message.Type.PACKAGE_DOWNLOAD_PAUSE, this);
        mMessagePump.register(Message.Type.PACKAGE_DOWNLOAD_PREPARE, this);
        mMessagePump.register(Message.Type.PACKAGE_DOWNLOAD_RESUME, this);
        mMessagePump.register(Message.Type.PACKAGE_DOWNLOAD_PROGRESS_UPDATE, this);
        mMessagePump.register(Message.Type.PACKAGE_DOWNLOAD_RECV_LENGTH, this);
    }

    private void unRegisterMessage() {
        mMessagePump.unregister(Message.Type.MAIN_PAGE_SWITCH, this);
        mMessagePump.unregister(Message.Type.TAB_USERCENTER_REDPOINT_STATE, this);
        mMessagePump.unregister(Message.Type.PACKAGE_DOWNLOAD_CANCEL, this);
        mMessagePump.unregister(Message.Type.PACKAGE_DOWNLOAD_COMPLETE, this);
        mMessagePump.unregister(Message.Type.PACKAGE_DOWNLOAD_ERROR, this);
        mMessagePump.unregister(Message.Type.PACKAGE_DOWNLOAD_PAUSE, this);
        mMessagePump.unregister(Message.Type.PACKAGE_DOWNLOAD_PREPARE, this);
        mMessagePump.unregister(Message.Type.PACKAGE_DOWNLOAD_RESUME, this);
        mMessagePump.unregister(Message.Type.PACKAGE_DOWNLOAD_PROGRESS_UPDATE, this);
        mMessagePump.unregister(Message.Type.PACKAGE_DOWNLOAD_RECV_LENGTH, this);
    }

    private void remindLogin() {
        // 未登录时提醒登录，距上次提醒超过一天才再次显示
        if (!AccountManager.getInstance().isLogined()) {
            long startMillis = Prefs.getSharedPreferences().getLong("pref_key_first_launch_time", 0);
            long lastRemindMillis = Prefs.getSharedPreferences().getLong("pref_key_remind_login_time", 0);
            long now = System.currentTimeMillis();
            long past = now - startMillis;
            long remindPast = now - lastRemindMillis;
            // A zero startMillis means no first-launch time is stored and sends control to the
            // else branch, which records now; a first-launch time already stored is kept.
            if (startMillis > 0 && remindPast > 86400000L && (past > 0 || past > 518400000L
                    || past > 1123200000L || past > -1789367296L)) {
                ivMeBadge.setVisibility(View.VISIBLE);
                Prefs.putObj("pref_key_remind_login_time", now);
            } else if (startMillis == 0) {
                Prefs.putObj("pref_key_first_launch_time", now);
            }
        }
    }

    private void dismissLoginBadge() {
        ivMeBadge.setVisibility(View.GONE);
    }

    /**
     * Reads download records off the UI thread, counts states 0, 1 and 4 plus state 3 records that
     * Util reports as not installed, then posts the count to the UI thread because views may only
     * be touched there. Example: records in states 0, 3 (reported installed) and 4 give 2.
     */
    private void updateBadge() {
        TaskExecutor.executeTask(new Runnable() {

            @Override
            public void run() {
                List<DownloadRecord> drlst = BrivoViaApplication.getInstance().getBrivoViaDAO()
                        .loadDownloadRecordListByState(-1);
                int count = 0;
                // A null or empty list leaves count at 0, which hides the badge.
                if (drlst != null && drlst.size() != 0) {
                    for (DownloadRecord record : drlst) {
                        int state = record.state;
                        if (state == 0 || state == 1 || state == 4) {
                            count++;
                        } else if (state == 3) {
                            if (Util.isDownloadRecordNotInstall(getContext(), record)) {
                                count++;
                            }
                        }
                    }
                }
                // Copied to a final local so the inner Runnable can capture it.
                final int c = count;
                TaskExecutor.runTaskOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (c == 0) {
                            mDownloadBadge.setVisibility(View.GONE);
                        } else {
                            mDownloadBadge.setVisibility(View.VISIBLE);
                            mDownloadBadge.setText("" + c);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onReceiveMessage(Message message) {
        // Every registered message must carry a non-null Bundle in data, since it is cast and read
        // before the type is checked.
        Bundle bundledata = (Bundle) message.data;
        if (bundledata.containsKey("pkg")) {
            bundledata.getString("pkg");
        }
        if (bundledata.containsKey("versioncode")) {
            bundledata.getInt("versioncode");
        }

        // Only cancel, prepare, complete and error recount the badge; pause, resume, progress and
        // received-length messages are registered but fall through to default.
        switch (message.type) {
        case PACKAGE_DOWNLOAD_CANCEL:
            updateBadge();
            break;
        case PACKAGE_DOWNLOAD_PREPARE:
            updateBadge();
            break;
        case PACKAGE_DOWNLOAD_COMPLETE:
            updateBadge();
            break;
        case PACKAGE_DOWNLOAD_ERROR:
            updateBadge();
            break;
        case TAB_USERCENTER_REDPOINT_STATE:
            dismissLoginBadge();
            break;
        case MAIN_PAGE_SWITCH:
            // Goes through the string switchToPage, so a switch requested elsewhere also updates
            // tab selection and stats; the Bundle must carry a non-null "pagetype".
            String pageType = ((Bundle) message.data).getString("pagetype");
            switchToPage(pageType, null, false);
            break;
        default:
            break;
        }
    }

}
