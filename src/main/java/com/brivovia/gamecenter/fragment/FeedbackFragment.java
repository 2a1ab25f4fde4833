/*
 * A screen for sending feedback text with an optional email address. Views are inflated and wired
 * only once, while mRootView is null. One TextWatcher enables the submit button only while the
 * content field is non-empty, and focus listeners show or hide the placeholder hint labels.
 * Submitting validates the input and checks connectivity, then sends the request on a background
 * thread, records a stat and shows a dialog whose OK closes the host activity.
 */
package com.brivovia.gamecenter.fragment;

import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.network.NetworkState;
import com.brivovia.gamecenter.network.NetworkUtil;
import com.brivovia.gamecenter.util.DialogUtil;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.AutoCancleAlterDialog;

/**
 * Registered as the TextWatcher for both inputs and, through ActionBarController, as the action
 * bar click listener, so back taps arrive in onClick.
 */
public class FeedbackFragment extends BaseFragment implements TextWatcher, View.OnClickListener {

    private EditText              contentInput, emailInput;
    private TextView              contentHint, emailHint;
    private Button                submitBtn;

    private AutoCancleAlterDialog mTipDialog;

    private Api                   mApi;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        // These inherited page/tab fields are set before any view exists. The Api built here is
        // later used from a worker thread.
        currentPage = "feedback";
        lastTab = "top";
        mApi = new Api(getActivity(), BrivoViaApplication.getInstance().getCustomUA());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and wiring happen only once; later calls keep the existing tree and return
        // whatever the base onCreateView gives.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.feedback_layout, container, false);
            initView();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private void initActionbar() {
        // Passing this as the listener sends action_bar_left clicks to onClick below; the right
        // bar is hidden.
        ActionBarController controller = new ActionBarController(mRootView, R.id.actionbar, this);
        controller.setBaseTitle(R.string.feedback);
        controller.setRightBarVisible(View.GONE);
        controller.setActivity(this.getActivity());
    }

    private void initView() {
        initActionbar();
        contentHint = (TextView) mRootView.findViewById(R.id.feedback_content_hint);
        emailHint = (TextView) mRootView.findViewById(R.id.feedback_email_hint);
        contentInput = (EditText) mRootView.findViewById(R.id.feedback_content);
        emailInput = (EditText) mRootView.findViewById(R.id.feedback_email);
        submitBtn = (Button) mRootView.findViewById(R.id.feedback_submit_btn);

        contentInput.addTextChangedListener(this);
        emailInput.addTextChangedListener(this);
        // 输入框为空且失去焦点时显示提示，获得焦点时隐藏提示
        if (Build.VERSION.SDK_INT > 11) {
            contentInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Each listener checks the field's own isFocused() and ignores hasFocus. On
                    // losing focus the hint comes back only if the field is empty.
                    if (!contentInput.isFocused()) {
                        String content = contentInput.getText().toString();
                        if (TextUtils.isEmpty(content)) {
                            contentHint.setVisibility(View.VISIBLE);
                        }
                    } else
                        contentHint.setVisibility(View.GONE);
                }
            });
            emailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (!emailInput.isFocused()) {
                        String email = emailInput.getText().toString();
                        if (TextUtils.isEmpty(email)) {
                            emailHint.setVisibility(View.VISIBLE);
                        }
                    } else
                        emailHint.setVisibility(View.GONE);
                }
            });
        }
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFeedback();
            }
        });
        // Starts in the same disabled state that afterTextChanged sets for empty content, until
        // the user types.
        submitBtn.setEnabled(false);
        submitBtn.setBackgroundResource(R.drawable.red_round_conner_bg_press);
    }

    @Override
    public void refreshData() {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shared by both inputs. It ignores s and always checks the content field, so typing only
        // an email never enables submit.
        String content = contentInput.getText().toString();
        if (!TextUtils.isEmpty(content)) {
            submitBtn.setEnabled(true);
            submitBtn.setBackgroundResource(R.drawable.btn_red);
        } else {
            submitBtn.setEnabled(false);
            submitBtn.setBackgroundResource(R.drawable.red_round_conner_bg_press);
        }
    }

    private void submitFeedback() {
        String content = "";
        if (contentInput.getText() == null) {
            content = "";
        } else {
            // The content is trimmed and every '&' is removed, e.g. " a & b " becomes "a  b". If
            // the result is empty, nothing happens and no message is shown.
            content = contentInput.getText().toString().trim().replace("&", "");
        }
        Log.i("Content", content);
        if (!TextUtils.isEmpty(content)) {
            String email = "";
            // A blank email field falls back to Util.getAndroidAccount. The format is checked only
            // for a non-empty email, so an empty fallback still goes through.
            if (TextUtils.isEmpty(emailInput.getText().toString().trim())) {
                email = Util.getAndroidAccount(getActivity().getApplicationContext());
            } else {
                email = emailInput.getText().toString().trim();
            }

            if (!TextUtils.isEmpty(email) && !Util.isLegalEmail(email)) {
                Toast.makeText(getActivity().getApplicationContext(), getText(R.string.email_wrong), Toast.LENGTH_LONG)
                        .show();
            } else if (NetworkUtil.getNetworkState(getActivity()) == NetworkState.UNAVAILABLE) {
                Util.showToast(getActivity(), R.string.network_unavailable_notice_click);
            } else {
                try {
                    final String s = content;
                    final String s1 = email;
                    // The request runs on a new thread, and its result is never observed. The try
                    // covers only starting the thread, and the stat and dialog follow straight
                    // away whatever the outcome.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            mApi.submitFeedback(FeedbackFragment.this.getActivity().getApplicationContext(), s, 1, s1);
                        }
                    }).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BrivoViaApplication.getInstance().addStat("btn_submit_fb", "", "", "");
                showTipDialog();
            }
        }

    }

    private void showTipDialog() {
        mTipDialog = null;
        // The single "OK" item dismisses the dialog, clears the reference and finishes the
        // activity, which closes the feedback screen.
        mTipDialog = DialogUtil.createDialog(getActivity(), "", getResources().getString(R.string.feedback_tips),
                new String[] { "OK" }, new AutoCancleAlterDialog.ItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        mTipDialog.dismiss();
                        mTipDialog = null;
                        getActivity().finish();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the left action bar button is handled; all other ids are ignored.
        switch (v.getId()) {
        case R.id.action_bar_left:
            getActivity().finish();
            break;
        default:
            break;
        }
    }

}
