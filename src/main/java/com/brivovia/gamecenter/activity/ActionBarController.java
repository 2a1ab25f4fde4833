/*
 * Wires the click handlers of an ActionBar2 found inside an Activity or a View, and builds a
 * drop-down popup menu of inflated items stacked in a vertical LinearLayout. Each constructor runs
 * initActionBar first, because initMenu inflates items with the mContext that initActionBar sets.
 * Clicks on the search button, the menu button and the popup items all come back to onClick, which
 * routes them by view id. The left, logo and sure buttons go to the caller's listener instead.
 * mActivity is the target of page switches and dialogs, so a controller built from a View needs
 * setActivity before those clicks.
 */
package com.brivovia.gamecenter.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.fragment.FragmentFactory;
import com.brivovia.gamecenter.util.DialogUtil;
import com.brivovia.gamecenter.util.ShortcutUtil;
import com.brivovia.gamecenter.util.TaskExecutor;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.ActionBar2;
import com.brivovia.gamecenter.widget.AddToDesktopAlterDialog.ItemClickListener;

public class ActionBarController implements OnClickListener {

    /**
     * These ids are set as the view ids of popup items so onClick can route them.
     * MENU_ID_GAME_MODE has a case in onClick, but initMenu never adds it, so a caller must add an
     * item with that id before the case can be reached.
     */
    public static final int MENU_ID_SETTING = 1000;
    public static final int MENU_ID_LINKUS = 1001;
    public static final int MENU_ID_DOWNLOAD = 1002;
    public static final int MENU_ID_GAME_MODE = 1003;
    
    private ActionBar2 mActionBar;
    private LinearLayout menuLayout;
    private PopupWindow mMenuWindow;
    
    private Context mContext;
    private Activity mActivity;

    /**
     * Sets both mContext and mActivity from the given activity.
     */
    public ActionBarController(Activity actbar, int acionbarId, OnClickListener onClickListener) {
        initActionBar(actbar, acionbarId, onClickListener);

        initMenu();
    }

    /**
     * Only mContext is set, from the view's context; mActivity stays null until setActivity is
     * called.
     */
    public ActionBarController(View actbar, int acionbarId, OnClickListener onClickListener) {
        initActionBar(actbar, acionbarId, onClickListener);

        initMenu();
    }

    public void initActionBar(Activity actbar, int acionbarId, OnClickListener onClickListener) {
        mActionBar = (ActionBar2) actbar.findViewById(acionbarId);
        actbar.findViewById(R.id.action_bar_left).setOnClickListener(onClickListener);
        actbar.findViewById(R.id.action_bar_logo).setOnClickListener(onClickListener);
        actbar.findViewById(R.id.action_bar_search).setOnClickListener(this);
        actbar.findViewById(R.id.action_bar_menu).setOnClickListener(this);
        actbar.findViewById(R.id.action_bar_sure).setOnClickListener(onClickListener);
        mContext = actbar;
        mActivity = actbar;
    }

    public void initActionBar(View actbar, int acionbarId, OnClickListener onClickListener) {
        mActionBar = (ActionBar2) actbar.findViewById(acionbarId);
        actbar.findViewById(R.id.action_bar_left).setOnClickListener(onClickListener);
        actbar.findViewById(R.id.action_bar_logo).setOnClickListener(onClickListener);
        actbar.findViewById(R.id.action_bar_search).setOnClickListener(this);
        actbar.findViewById(R.id.action_bar_menu).setOnClickListener(this);
        actbar.findViewById(R.id.action_bar_sure).setOnClickListener(onClickListener);
        mContext = actbar.getContext();
    }

    /**
     * Every item is inserted at index 0, so the last one added shows on top. Adding setting, then
     * like-us, then download makes the popup read download, like-us, setting. Clearing an existing
     * layout first keeps a repeat call from doubling the items, and createMenu then wraps the
     * layout in a new PopupWindow.
     */
    private void initMenu() {
        if (menuLayout != null) {
            menuLayout.removeAllViews();
        }
        addSettingMenu();
        addLikeUsMenu();
        addDownloadMenu();
        createMenu();
    }

    private void addSettingMenu() {
        addMenuItem(R.string.settings, MENU_ID_SETTING);
    }
    
    /**
     * Finds the item through the view id that addMenuItem gave it, and takes a View visibility
     * constant such as View.GONE.
     */
    public void setSettingMenuVisible(int visible) {
        menuLayout.findViewById(MENU_ID_SETTING).setVisibility(visible);
    }
    
    private void addDownloadMenu() {
        addMenuItem(R.string.download, MENU_ID_DOWNLOAD);
    }

    public void addLikeUsMenu() {
        addMenuItem(R.string.like_us, MENU_ID_LINKUS);
    }

    /**
     * Passing -1 as the id skips the listener override in the full overload, so the given listener
     * is kept; the item goes to the top of the menu.
     */
    public void addMenuItem(int resId, OnClickListener onClickListener) {
        addMenuItem(resId, onClickListener, -1, 0);
    }
    
    /**
     * With a real id, the item's listener becomes this controller, so its click is handled by
     * onClick's id switch.
     */
    public void addMenuItem(int titleId, int menuId) {
        addMenuItem(titleId, null, menuId, 0);
    }

    /**
     * Creates the vertical layout on first use, with the width taken from R.dimen.menu_width. When
     * menuId is not -1, the view takes that id and this controller replaces onClickListener, so
     * the passed listener survives only for -1.
     */
    public void addMenuItem(int resId, OnClickListener onClickListener, int menuId, int index) {
        if (menuLayout == null) {
            menuLayout = new LinearLayout(mContext);
            LayoutParams params = new LayoutParams((int) mContext.getResources().getDimension(R.dimen.menu_width), LayoutParams.WRAP_CONTENT);
            menuLayout.setLayoutParams(params);
            menuLayout.setOrientation(LinearLayout.VERTICAL);
        }
        View item = LayoutInflater.from(mContext).inflate(R.layout.action_bar_menu_item, null);
        TextView titleText = (TextView) item.findViewById(R.id.tvMenuTitle);
        titleText.setText(mContext.getString(resId));
        item.setOnClickListener(onClickListener);
        
        if (menuId != -1) {
            item.setId(menuId);
            item.setOnClickListener(this);
        }
        
        // index is the addView position; 0 puts the item first. Because the popup holds this same
        // layout, items added after createMenu still appear in it.
        menuLayout.addView(item, index);
    }

    private void createMenu() {
        // Focusable and outside-touchable together with a non-null background let a touch outside
        // the popup or the back key close it.
        mMenuWindow = new PopupWindow(menuLayout, (int) mContext.getResources().getDimension(R.dimen.menu_width), LayoutParams.WRAP_CONTENT);
        mMenuWindow.setFocusable(true);
        mMenuWindow.setOutsideTouchable(true);
        mMenuWindow.setBackgroundDrawable(new BitmapDrawable());
        // 更新PopupWindow的状态
        mMenuWindow.update();
    }

    /**
     * Records two stat events, then opens the app manager from mActivity with clickWhich; the
     * download item passes 0.
     */
    public void gotoAppManagerActivity(int clickWhich) {
        BrivoViaApplication.getInstance().addStatOnlyAction("btn_gamecenter");
        BrivoViaApplication.getInstance().addStat("btn_mygame", "actionbar", "", "");
        Util.openAppManager(mActivity, clickWhich, -1, false);
    }

    public void setHomeLogoVisible(int visibility) {
        mActionBar.getLogoBar().setVisibility(visibility);
    }

    /**
     * location[1] is the bar's top on screen, and adding its height puts the popup's top at the
     * bar's bottom edge, 10 px in from the right. For example, a bar top of 50 with height 48
     * gives y 98.
     */
    public void showActionBarMenu(View v) {
        int location[] = new int[2];
        mActionBar.getLocationOnScreen(location);
        mMenuWindow.showAtLocation(v, Gravity.RIGHT | Gravity.TOP, 10, location[1] + mActionBar.getHeight());
        BrivoViaApplication.getInstance().addStatOnlyAction("btn_menu");
    }

  
    public void setRightBarVisible(int visibility) {
        mActionBar.getRightLayout().setVisibility(visibility);
    }

    public void setSearchBarVisible(int visibility) {

        mActionBar.getSearchBar().setVisibility(visibility);
    }

    public void setSureBarVisible(int visibility) {
        mActionBar.getSureBar().setVisibility(visibility);
    }

    /**
     * 切换到搜索状态。
     */
    public void showSearchActionBar() {
        mActionBar.showSearchActionBar();
    }

    public void setBaseTitle(int resId) {
        mActionBar.setTitle(mContext.getString(resId));
    }

    public void setActionBarLeftBtnRes(int resId) {
        mActionBar.setLeftBtnRes(resId);
    }

    /**
     * Uses mActivity, so a View-built controller must have setActivity called first.
     */
    private void gotoSearchActivity() {
        PageSwitcher.switchToSubPage(mActivity, FragmentFactory.FRAGMENT_TYPE_SEARCH);
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }
    
    /**
     * Does nothing when no popup exists. Any exception from dismiss is printed and swallowed so
     * the menu action that called it still completes.
     */
    public void dismissMenuWindow() {
        try {
            if (mMenuWindow != null)
                mMenuWindow.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    

    @Override
    public void onClick(View v) {
        // Bar buttons and popup items share this switch by view id, and each popup action
        // dismisses the popup after starting its page. The like-us page opens with the clicked
        // view's context and the URL string from mContext.
        switch (v.getId()) {
            case R.id.action_bar_search:
                gotoSearchActivity();
                break;
            case R.id.action_bar_menu:
                showActionBarMenu(v);
                break;
                
            case MENU_ID_SETTING:
                PageSwitcher.switchToSubPage(mActivity, FragmentFactory.FRAGMENT_TYPE_COMMON_SETTINGS);
                dismissMenuWindow();
                break;
                
            case MENU_ID_LINKUS:
                Util.openWebViewActivity(v.getContext(), mContext.getResources().getString(R.string.like_us_url), null);
                dismissMenuWindow();
                break;
                
            case MENU_ID_DOWNLOAD:
                gotoAppManagerActivity(0);
                dismissMenuWindow();
                break;
                
            case MENU_ID_GAME_MODE:
                gameModeClick();
                break;
                
            default:
                break;
        }
    }

    /**
     * Counts existing shortcuts named by R.string.game_short_cut. Only when none exist does it
     * show a dialog; the dialog's item click hands shortcut creation and a stat to
     * TaskExecutor.executeTask. Otherwise it shows a toast. The popup is dismissed in every case,
     * even when the application instance is null.
     */
    public void gameModeClick() {
        if (null != BrivoViaApplication.getInstance()) {
            final Context context = BrivoViaApplication.getInstance();
            int mygame_shortcut_count = ShortcutUtil.checkShortcutIsExist(context,
                    context.getString(R.string.game_short_cut));
            if (mygame_shortcut_count == 0) {
                DialogUtil.createDialog(mActivity, new ItemClickListener() {

                    @Override
                    public void onItemClick(View v) {
                        TaskExecutor.executeTask(new Runnable() {

                            @Override
                            public void run() {
                                ShortcutUtil.createGameBoosterShortcut(context);
                                BrivoViaApplication.getInstance().addStat("btn_add_icon", Build.MODEL,
                                        "", "");
                            }
                        });
                    }
                });
            } else {
                Toast.makeText(context, context.getString(R.string.games_short_cut_added), Toast.LENGTH_SHORT).show();
            }
        }
        
        dismissMenuWindow();
    }

    public ActionBar2 getActionBar() {
        return mActionBar;
    }
}
