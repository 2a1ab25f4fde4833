/*
 * Shows the privacy policy text read from a bundled asset and lets the user accept it once.
 * Acceptance lives in the "pre_key_ux_agree" preference, and a missing value counts as accepted.
 * When the user accepts, the button is disabled and USER_UX_ACCEPT is broadcast through the
 * message pump. When the page was opened with from set to "home", going back opens the main page
 * if the policy is accepted.
 */
package com.brivovia.gamecenter.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.message.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class AgreementFragment extends BaseFragment implements View.OnClickListener {
    private TextView mContentView;

    private boolean isAccepted;
    private String mFrom;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.agreement_page, container, false);
            initView();
        }
        // The asset is read again on every view creation, even when the root view is reused.
        initData();

        Bundle bundle = getBundleArguments();
        if (bundle != null && bundle.containsKey("from")) {
            mFrom = bundle.getString("from");
        }

        // The default of true means the button shows as accepted and stays disabled when the
        // preference was never written.
        isAccepted = Prefs.getSharedPreferences().getBoolean("pre_key_ux_agree", true);
        if (isAccepted) {
            mRootView.findViewById(R.id.btnAccept).setBackgroundResource(R.drawable.btn_download_pressed3);
            ((Button)mRootView.findViewById(R.id.btnAccept)).setText(R.string.accepted);
            mRootView.findViewById(R.id.btnAccept).setEnabled(false);
        } else {
            mRootView.findViewById(R.id.btnAccept).setBackgroundResource(R.drawable.btn_download_bg1);
            mRootView.findViewById(R.id.btnAccept).setOnClickListener(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initView() {
        ActionBarController actionBarController = new ActionBarController(mRootView, R.id.actionbar, this);
        actionBarController.setBaseTitle(R.string.privacy_policy);
        actionBarController.setRightBarVisible(View.GONE);
        actionBarController.setActivity(getActivity());

        mContentView = (TextView)mRootView.findViewById(R.id.tvContent);
    }

    /**
     * Each line gets a newline appended, and the text is set only after the whole file is read, so
     * a read error leaves the view empty. The reader is closed in finally, and errors on close are
     * ignored.
     */
    private void initData() {
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        try {
            reader = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("policy_en.txt")));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                sb.append(line).append("\n");
            }
            mContentView.setText(sb.toString());
            sb.reverse();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader !=null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.action_bar_left:
            onBackPressed();
            break;
        case R.id.btnAccept:
            // The preference is written before the broadcast, so listeners that read it see true.
            Prefs.putObj("pre_key_ux_agree", Boolean.valueOf(true));
            isAccepted = true;

            mRootView.findViewById(R.id.btnAccept).setBackgroundResource(R.drawable.btn_download_pressed3);
            ((Button)mRootView.findViewById(R.id.btnAccept)).setText(R.string.accepted);
            mRootView.findViewById(R.id.btnAccept).setEnabled(false);

            BrivoViaApplication.getInstance().getMessagePump().broadcastMessage(Message.Type.USER_UX_ACCEPT, null);
            break;
        }
    }
    
    @Override
    public boolean goBack() {
        // Only a page opened from "home" switches to the main page, and it marks the main activity
        // as started before doing so.
        if (!TextUtils.isEmpty(mFrom) && mFrom.equals("home")) {
            boolean accepted = Prefs.getSharedPreferences().getBoolean("pre_key_ux_agree", true); 
            if (accepted) {
                BrivoViaApplication.getInstance().isMainActivityStart = true;
                Bundle bundle = new Bundle();
                bundle.putString("launchPageType", "main");
                PageSwitcher.switchToMainPage(getActivity(), bundle);
            }
        }
        return super.goBack();
    }

}
