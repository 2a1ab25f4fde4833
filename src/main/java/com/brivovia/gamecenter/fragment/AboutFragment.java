/*
 * About page. The layout is inflated once per fragment instance and then reused when the view is
 * recreated. It wires up the action bar, the version text, and the rate, update and like rows, and
 * on the GP channel a UX-agreement row whose checkbox is stored in preferences. Unchecking the box
 * stores false and opens a dialog: accepting broadcasts USER_UX_ACCEPT, which this fragment
 * receives while its view exists, and refusing finishes the activity and broadcasts EXIT. The
 * registration in onCreateView is paired with the unregister in onDestroyView.
 */
package com.brivovia.gamecenter.fragment;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.activity.NGBaseFragmentActivity;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;
import com.brivovia.gamecenter.util.BusinessUtil;
import com.brivovia.gamecenter.util.CheckUpgradeUtil;
import com.brivovia.gamecenter.util.Constant;
import com.brivovia.gamecenter.util.DialogUtil;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.AutoCancleAlterDialog;

public class AboutFragment extends BaseFragment implements View.OnClickListener, MessageCallback {
    private CheckBox mCheckUx;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView survives view destruction, so initView runs only for the first inflation and
        // listeners are not set twice.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.about_page, container, false);
            initView();
        }
        
        // Registered on every view creation and removed in onDestroyView, so USER_UX_ACCEPT
        // reaches this fragment only while its view exists.
        BrivoViaApplication.getInstance().getMessagePump().register(Message.Type.USER_UX_ACCEPT, this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // The ids come from the rows wired in initView and from the action bar, whose controller
        // gets this fragment as its click listener.
        switch (v.getId()) {
            case R.id.llRateClient:
                // Opens the market page for this app's own package name.
                Util.openMarketUrl(getActivity(), getActivity().getPackageName(), null);
                break;
            case R.id.llCheckupdate:
                // Manual-check mode. A CHECK_UPGRADE_RESULT message that reaches onReceiveMessage
                // is handed back to CheckUpgradeUtil with this fragment.
                CheckUpgradeUtil.startCheckUpgrade((NGBaseFragmentActivity) getActivity(), Constant.MODEL_MANUAL_CHECK_UPGRADE, this);
                break;
            case R.id.llLikeus:
                Util.openWebViewActivity(getActivity(), getResources().getString(R.string.like_us_url), null);
                break;
            case R.id.tvUX:
                PageSwitcher.switchToSubPage(getActivity(), FragmentFactory.FRAGMENT_TYPE_AGREEMENT);
                break;
            case R.id.action_bar_left:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    private void initView() {
        // 设置actionbar
        ActionBarController actionBarController = new ActionBarController(mRootView, R.id.actionbar, this);
        actionBarController.setBaseTitle(R.string.about);
        actionBarController.setRightBarVisible(View.GONE);
        actionBarController.setActivity(getActivity());
        // 当前版本信息
        TextView version = (TextView) mRootView.findViewById(R.id.about_version);
        // The version name is appended directly to the app_version label, with no separator added
        // here.
        version.setText(mApp.getString(R.string.app_version) + Util.getVersionName(mApp));

        // 评价应用
        mRootView.findViewById(R.id.llRateClient).setOnClickListener(this);

        // 版本检测
        mRootView.findViewById(R.id.llCheckupdate).setOnClickListener(this);

        // 喜欢我们
        mRootView.findViewById(R.id.llLikeus).setOnClickListener(this);
        
        // The UX row is shown and wired only on the GP channel; on other channels mCheckUx stays
        // null.
        if (BusinessUtil.isGPChannel()) {
            mRootView.findViewById(R.id.llUx).setVisibility(View.VISIBLE);
            TextView mUXView = (TextView) mRootView.findViewById(R.id.tvUX);
            mUXView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG );
            mUXView.setOnClickListener(this);
            
            mCheckUx = (CheckBox) mRootView.findViewById(R.id.cbUXCheck);
            // Defaults to true, so a user who never touched the box counts as having agreed.
            boolean isChecked = Prefs.getSharedPreferences().getBoolean("pre_key_ux_agree", true);
            // The saved state is set before the listener is attached, so restoring it neither
            // writes the preference again nor opens the dialog.
            mCheckUx.setChecked(isChecked);
            mCheckUx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The new state is stored on every change in either direction, before any
                    // dialog appears.
                    Prefs.putObj("pre_key_ux_agree", isChecked);
                    if (!isChecked) {
                        String[] btnStrings = new String[] {
                                AboutFragment.this.getResources().getString(R.string.cancel),
                                AboutFragment.this.getResources().getString(R.string.accept) };
                        AutoCancleAlterDialog.ItemClickListener listener = new AutoCancleAlterDialog.ItemClickListener() {
                            @Override
                            public void onItemClick(View view, int index) {
                                // Index 1 is the accept button, matching the btnStrings order
                                // (cancel 0, accept 1). The broadcast comes back to
                                // onReceiveMessage, which rechecks the box, and the listener then
                                // stores true.
                                if (index == 1) {
                                    BrivoViaApplication.getInstance().getMessagePump().broadcastMessage(Message.Type.USER_UX_ACCEPT, null);
                                } else {
                                    // Any other index leaves the preference false, closes the
                                    // activity and tells the app to exit.
                                    getActivity().finish();
                                    BrivoViaApplication.getInstance().getMessagePump().broadcastMessage(Message.Type.EXIT, null);
                                }
                            }
                        };
                        DialogUtil.createDialog(AboutFragment.this.getActivity(), AboutFragment.this.getResources()
                                .getString(R.string.ux_link), AboutFragment.this.getResources().getString(R.string.ux_tips),
                                btnStrings, listener);
                    }
                }
            });
            
        }
    }

    /**
     * Nothing is reloaded for this page.
     */
    @Override
    public void refreshData() {

    }

    @Override
    public void onReceiveMessage(Message msg) {
        switch (msg.type) {
            case CHECK_UPGRADE_RESULT:
                CheckUpgradeUtil.handlCheckUpgradeMessage((NGBaseFragmentActivity) getActivity(), msg, this);
                break;
            case USER_UX_ACCEPT:
                // Fires the checkbox listener with true, which stores true and opens no dialog.
                mCheckUx.setChecked(true);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onDestroyView() {
        // Pairs with the register call in onCreateView.
        BrivoViaApplication.getInstance().getMessagePump().unregister(Message.Type.USER_UX_ACCEPT, this);
        super.onDestroyView();
    }

}
