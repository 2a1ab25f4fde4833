/*
 * Shows the account centre screen in one of two states, chosen by whether AccountManager holds an
 * account. Each state lazily inflates its own ViewStub section into a reused root view and points
 * one shared list adapter at that section's two-item menu. When an account exists but its details
 * were not yet fetched, a GetUserInfoRequest is sent and this fragment receives the response.
 * Account messages from the application's message pump switch the screen between the two states
 * while the view exists. In the logged-out state a sign-up tip popup is scheduled through a
 * Handler, at most once per day.
 */
package com.brivovia.gamecenter.fragment;

import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.PageSwitcher;
import in.srain.cube.views.list.ListViewDataAdapter;
import in.srain.cube.views.list.ViewHolderBase;
import in.srain.cube.views.list.ViewHolderCreator;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.imageload.VolleyImageLoaderUtil;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.model.AccountModel;
import com.brivovia.gamecenter.requests.GetUserInfoRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.util.Util;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 用户中心页面
 */
public class AccountCenterFragment extends BaseFragment implements View.OnClickListener
                                                                    , AdapterView.OnItemClickListener, MessageCallback,
                                                                    ResponseCallbackListener<AccountModel> {

    /**
     * Shared by both states; the list it feeds is whichever ListView the current state found, and
     * item positions must match the order used in onItemClick.
     */
    private ListViewDataAdapter<ItemInfo> mAdapter;

    /**
     * Bound to the looper of the thread that constructs the fragment; runs the delayed show and
     * dismiss steps of the sign-up tip.
     */
    private Handler mHandler = new Handler();
    /**
     * Shows the tip, then schedules its dismissal, so the popup stays up for about 3000 ms.
     */
    private Runnable mShowSignupTipWindowRun = new Runnable() {
        @Override
        public void run() {
            createSignupWindow();
            mHandler.postDelayed(mDismissSignupTipWindowRun, 3000);
        }
    };
    private Runnable mDismissSignupTipWindowRun = new Runnable() {
        @Override
        public void run() {
            dismissWindow();
        }
    };
    private TextView mSingupTextView;
    private PopupWindow mSignUpTipWindow;
    private View mUserCenterView;
    private View mNoLoginView;
    private ListView mListView;
    /**
     * Set when a logout message arrives, which suppresses the sign-up tip; nothing in this class
     * sets it back to false.
     */
    private boolean isLogOut;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Registered on every view creation and paired with the unregistration in onDestroyView,
        // so a recreated view does not leave a second registration.
        registerMessage();
        // The root view is kept across view recreation, so the stubs below are inflated at most
        // once.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.account_center_layout, container, false);
        }
        boolean isLogin = AccountManager.getInstance().getAccount() != null;
        if (isLogin) {
            initAccountCenterView();
            // An account can exist without its details; only then is the server asked for them.
            if (!AccountManager.getInstance().isAccountDetailGot()) {
                requestUserInfo();
            }
        } else {
            initNoLoginView();
        }
        return mRootView;
    }

    private void initAdapter() {
        mAdapter = new ListViewDataAdapter<ItemInfo>(new ViewHolderCreator<ItemInfo>() {
            @Override
            public ViewHolderBase<ItemInfo> createViewHolder() {
                return new ViewHolder();
            }
        });
    }

    /**
     * Shows the logged-out section and hides the account section if it was ever inflated.
     */
    private void initNoLoginView() {
        if (mNoLoginView == null) {
            mNoLoginView = ((ViewStub) mRootView.findViewById(R.id.no_login_view)).inflate();
        }
        if (mNoLoginView != null) {
            mNoLoginView.setVisibility(View.VISIBLE);
            if (mUserCenterView != null) {
                mUserCenterView.setVisibility(View.GONE);
            }
            mRootView.findViewById(R.id.btn_login).setOnClickListener(this);
            mListView = (ListView) mRootView.findViewById(R.id.no_login_list);
            mSingupTextView = (TextView) mRootView.findViewById(R.id.sigup_text);
            mSingupTextView.setOnClickListener(this);
            mSingupTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mSingupTextView
                    .getLayoutParams();
            // Puts the 5-pixel gap on the side facing the preceding text, which is the right side
            // in right-to-left layouts.
            if (Util.isRTL()) {
                layoutParams.rightMargin = 5;
            } else {
                layoutParams.leftMargin = 5;
            }
            // Always builds a fresh adapter here, so the grey items never stack onto entries left
            // by the account view.
            initAdapter();
            mAdapter.getDataList().add(new ItemInfo(R.drawable.account_gift_icon_grey, getString(R.string.gift_center)));
            mAdapter
                    .getDataList().add(new ItemInfo(R.drawable.account_game_icon_grey, getString(R.string.my_games)));
            mAdapter.getDataList().add(new ItemInfo(R.drawable.account_message_icon_grey, getString(R.string.messages)));
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
            showSignupWindow();
        }
    }

    /**
     * Shows the tip only if it was never shown or the last time was over one day ago. Example:
     * oneDay is 86,400,000 ms; a timestamp 2 days old gives 172,800,000, which is greater, so the
     * tip is scheduled; one 12 hours old gives 43,200,000 and nothing happens.
     */
    private void showSignupWindow() {
        if (!isLogOut) {
            long lastTime = Prefs.getSharedPreferences().getLong(
                    "pre_key_singup_tip_timestamp", 0);
            long oneDay = 24 * 60 * 60 * 1000;
            long now = System.currentTimeMillis();
            long remindInterval = now - lastTime;
            if (lastTime == 0 || remindInterval > oneDay || remindInterval > 7 * oneDay
                    || remindInterval > 14 * oneDay || remindInterval > 30 * oneDay) {
                mHandler.postDelayed(mShowSignupTipWindowRun, 1000);
                // The timestamp is saved when the tip is scheduled, not when it appears, so a tip
                // cancelled before it shows still counts as shown.
                Prefs.putObj("pre_key_singup_tip_timestamp", now);
            }
        }
    }

    /**
     * Unlike the logged-out path, an existing adapter is reused and emptied before the coloured
     * items are added.
     */
    private void initAccountCenterView() {
        if (mUserCenterView == null) {
            mUserCenterView = ((ViewStub) mRootView.findViewById(R.id.account_info_view)).inflate();
        }
        if (mUserCenterView != null) {
            mUserCenterView.setVisibility(View.VISIBLE);
            mRootView.findViewById(R.id.account_user_info).setOnClickListener(this);
            mListView = (ListView) mRootView.findViewById(R.id.account_center_list);
            if (mNoLoginView != null) {
                mNoLoginView.setVisibility(View.GONE);
            }
            if (mAdapter == null) {
                initAdapter();
            } else {
                mAdapter.getDataList().clear();
            }
            mAdapter.getDataList().add(new ItemInfo(R.drawable.account_gift_icon, getString(R.string.gift_center)));
            mAdapter
                    .getDataList().add(new ItemInfo(R.drawable.account_game_icon, getString(R.string.my_games)));
            mAdapter.getDataList().add(new ItemInfo(R.drawable.account_message_icon, getString(R.string.messages)));
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(this);
            refreshUserInfo();
        }

    }

    private void refreshUserInfo() {
        AccountModel accountModel = AccountManager.getInstance().getAccount();
        if (accountModel != null) {
            // With an empty avatar URL the image view keeps whatever it already shows.
            if (!TextUtils.isEmpty(accountModel.getAvatarurl())) {
                VolleyImageLoaderUtil.getInstance().load(
                        (CircleImageView) mRootView.findViewById(R.id.account_photo),
                        accountModel.getAvatarurl(), R.drawable.user_icon_default);
            }
            // Having an account is not enough to show the name: without isLogined or with an empty
            // name, the tourist label is shown.
            if (AccountManager.getInstance().isLogined() && !TextUtils.isEmpty(accountModel.getUserName())) {
                ((TextView) mRootView
                        .findViewById(R.id.account_username))
                        .setText(accountModel.getUserName());
            } else {
                ((TextView) mRootView.findViewById(R.id.account_username))
                        .setText(getActivity().getResources().getString(R.string.account_tourist));
            }
            // The sign-up tip belongs only to the logged-out state.
            dismissWindow();
        }
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_user_info:
                // The same tourist case as in refreshUserInfo: the header opens the sub page only
                // for a logged-in user and otherwise starts login.
                if (AccountManager.getInstance().isLogined()) {
                    PageSwitcher.switchToSubPage(getActivity(), FragmentFactory.FRAGMENT_TYPE_ACCOUNT_DETAIL);
                } else {
                    Util.shouldStartLogin(getActivity(), false, "ucenter");
                }
                break;
            case R.id.btn_login:
                Bundle mBundle = new Bundle();
                mBundle.putString("from", "ucenter");
                PageSwitcher.switchToDialogAccountActivity(getActivity(), mBundle);
                break;
            case R.id.sigup_text:
                Bundle bundle = new Bundle();
                bundle.putString("from", "ucenter");
                PageSwitcher.switchToDialogRegistActivity(getActivity(), bundle);
                break;
        }
    }

    /**
     * Does nothing if the logged-out section was never set up. The window's vertical position is
     * read only when the popup is first built; a reused popup keeps yOffset at 0.
     */
    private void createSignupWindow() {
        if (mSingupTextView != null) {
            int yOffset = 0;
            if (mSignUpTipWindow == null) {
                View layoutView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.account_signup_toast,
                        null);
                int[] location = new int[2];
                // 获取自身在窗口中的位置
                mSingupTextView.getLocationInWindow(location);
                yOffset = location[1];
                // The popup takes focus, and with a background drawable set, a touch outside it
                // closes it.
                mSignUpTipWindow = new PopupWindow(layoutView, ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mSignUpTipWindow.setOutsideTouchable(true);
                mSignUpTipWindow.setBackgroundDrawable(new BitmapDrawable());
                mSignUpTipWindow.update();
            }
            mSignUpTipWindow.showAtLocation(mSingupTextView,Gravity.CENTER_HORIZONTAL | Gravity.TOP,0,yOffset);
        }
    }

    private void dismissWindow() {
        if (mSignUpTipWindow != null && mSignUpTipWindow.isShowing()) {
            mSignUpTipWindow.dismiss();
        }
    }

    private class ItemInfo {
        int iconId;
        String title;

        /**
         * Stores a drawable resource id and the already resolved title text.
         */
        public ItemInfo(int iconId, String title) {
            this.iconId = iconId;
            this.title = title;
        }
    }

    private class ViewHolder extends ViewHolderBase<ItemInfo> {

        private TextView titile = null;
        private ImageView arrow;

        @Override
        public View createView(LayoutInflater layoutInflater) {
            View view = layoutInflater.inflate(R.layout.account_center_item, null);
            titile = (TextView) view.findViewById(R.id.account_item_title);
            arrow = (ImageView) view.findViewById(R.id.ivArrow);
            return view;
        }

        @Override
        public void showData(int position, ItemInfo itemData) {
            // The icon is drawn at the start of the title: on the right in right-to-left layouts,
            // on the left otherwise.
            Drawable drawable = getResources().getDrawable(itemData.iconId);
            if (Util.isRTL()) {
                titile.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            } else {
                titile.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            titile.setText(itemData.title);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the insertion order in both init methods: 0 is the gift centre, 1 is my
        // games, 2 is the message centre.
        switch (position) {
            case 0:
                Bundle intentGiftCenter= new Bundle();
                intentGiftCenter.putString("from", "ucenter");
                intentGiftCenter.putInt("openTabId", R.id.giftReceivedBtn);
                PageSwitcher.switchToSubPage(getActivity(), FragmentFactory.FRAGMENT_TYPE_GIFT_CENTER_HOST, intentGiftCenter);
                break;
            case 1:
                Util.openAppManager(getActivity(),1,-1,false);
                BrivoViaApplication.getInstance().addStat("btn_mygame", "ucenter", "", "");
                break;
            case 2:
                PageSwitcher.switchToSubPage(getActivity(), FragmentFactory.FRAGMENT_TYPE_MESSAGE);
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the popup so it does not stay on screen while the fragment is paused.
        dismissWindow();
    }

    @Override
    public void onDestroyView() {
        // Removes pending tip steps so they cannot run after the view is gone.
        mHandler.removeCallbacks(mShowSignupTipWindowRun);
        mHandler.removeCallbacks(mDismissSignupTipWindowRun);
        unRegisterMessage();
        super.onDestroyView();
    }

    private void unRegisterMessage() {
        BrivoViaApplication.getInstance().getMessagePump()
                .unregister(Message.Type.ACCOUNT_CHANGE, this);
        BrivoViaApplication.getInstance().getMessagePump()
                .unregister(Message.Type.ACCOUNT_LOGOUT, this);
        BrivoViaApplication.getInstance().getMessagePump()
                .unregister(Message.Type.ACCOUNT_INFO_CHANGE, this);
    }

    private void registerMessage() {
        BrivoViaApplication.getInstance().getMessagePump()
                .register(Message.Type.ACCOUNT_CHANGE, this);
        BrivoViaApplication.getInstance().getMessagePump()
                .register(Message.Type.ACCOUNT_LOGOUT, this);
        BrivoViaApplication.getInstance().getMessagePump()
                .register(Message.Type.ACCOUNT_INFO_CHANGE, this);
    }

    @Override
    public void onReceiveMessage(Message message) {
        // Other registered types fall through and are ignored here.
        switch (message.type) {
            case ACCOUNT_LOGOUT:
                // The flag is set before the logged-out view is built so that building it does not
                // schedule the sign-up tip.
                isLogOut = true;
                initNoLoginView();
                break;
            case ACCOUNT_INFO_CHANGE:
                initAccountCenterView();
                break;
        }
    }

    @Override
    public void onResponseSuccess(AccountModel response, Object tag, boolean cache) {
        // Only user-info responses are handled, and a null body leaves the stored account
        // unchanged; no view is touched here.
        if (tag instanceof GetUserInfoRequest) {
            if (response != null) {
                AccountManager.getInstance().updateAccount(response);
            }
        }
    }

    @Override
    public void onResponseFailure(VolleyError error, Object tag) {
        // The response can arrive after the fragment has detached, when there is no activity to
        // start login from.
        if (getActivity() != null) {
            if (tag instanceof GetUserInfoRequest) {
                Util.shouldStartLogin(getActivity(), true, null);
            }
        }
    }

    /**
     * Sends the stored session id and registers this fragment as the response listener.
     */
    private void requestUserInfo() {
        AccountModel account = AccountManager.getInstance().getAccount();
        if (account != null) {
            GetUserInfoRequest request = GetUserInfoRequest
                    .createRequest(getActivity(), account.getSessionId(), this);
            request.sendRequest();
        }
    }
}
