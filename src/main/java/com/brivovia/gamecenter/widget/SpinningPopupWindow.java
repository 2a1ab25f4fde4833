/*
 * Shows a full-window popup with a message and an optional cancel button over an activity. The
 * constructor inflates the layout once and wires the caller's click listener to the cancel button.
 * show returns false for a missing or finishing activity and dismiss for a missing one; otherwise
 * both report whether the popup's state changed. The tag is stored on the message view.
 */
package com.brivovia.gamecenter.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brivovia.community.R;

/**
 * 弹窗提示
 *
 */
public class SpinningPopupWindow {

    private Activity mActivity;

    private PopupWindow mPopupWindow;
    private TextView mMsgTextView;
    private View mButtonLayout;
    private Button mBtnCancel;

    public SpinningPopupWindow(Activity localActivity, View.OnClickListener listener, String message, String btnCancelText) {

        mActivity = localActivity;

        LayoutInflater inflater = LayoutInflater.from(localActivity);
        View layout = inflater.inflate(R.layout.spinning_popup_window, null);

        // -1 is MATCH_PARENT, so the popup fills the window in both directions.
        mPopupWindow = new PopupWindow(layout, -1, -1);
        mPopupWindow.setAnimationStyle(R.style.alpha_transform_popup);

        mButtonLayout = layout.findViewById(R.id.llButtonLayout);
        mBtnCancel = (Button) mButtonLayout.findViewById(R.id.btnSpinningPopupCancel);
        // The caller's listener handles the cancel click; nothing here dismisses the popup on that
        // click.
        mBtnCancel.setOnClickListener(listener);
        // A null label keeps the text set in the layout.
        if (btnCancelText != null) {
            mBtnCancel.setText(btnCancelText);
        }
        mMsgTextView = (TextView) layout.findViewById(R.id.tvMsg);
        mMsgTextView.setText(message);
    }

    /**
     * The tag is kept on the message TextView, so it lasts as long as this popup instance.
     */
    public void setTag(Object object) {
        mMsgTextView.setTag(object);
    }

    public Object getTag() {
        return mMsgTextView.getTag();
    }

    public SpinningPopupWindow(Activity localActivity, View.OnClickListener listener, String btnCancelText) {
        // Passes a null message; the text can be set later with setMessage.
        this(localActivity, listener, null, btnCancelText);
    }

    public void setMessage(String message) {
        mMsgTextView.setText(message);
    }

    public boolean show() {
        return show(true);
    }

    /**
     * Returns false and leaves the popup unchanged when the activity is missing or finishing, or
     * when the popup is already showing. Hiding the cancel row uses GONE, so it takes no space.
     */
    public boolean show(boolean isShowCancelButton) {
        if (mActivity == null || mActivity.isFinishing() || mPopupWindow == null) {
            return false;
        }

        if (mPopupWindow.isShowing()) {
            return false;
        }

        if (isShowCancelButton) {
            mButtonLayout.setVisibility(View.VISIBLE);
        } else {
            mButtonLayout.setVisibility(View.GONE);
        }
        // Anchored to the root of the activity's decor view and centred, with no offset.
        mPopupWindow.showAtLocation(mActivity.getWindow().getDecorView().getRootView(), Gravity.CENTER, 0, 0);
        return true;
    }

    /**
     * Returns true only when a showing popup was actually dismissed.
     */
    public boolean dismiss() {
        if (mActivity == null || mPopupWindow == null) {
            return false;
        }

        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
            return true;
        } else {
            return false;
        }
    }

    public boolean isShowning() {
        return mPopupWindow.isShowing();
    }

}
