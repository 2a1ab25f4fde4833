/*
 * Confirm/cancel dialog in the auto-cancel style whose button labels come from a string array. An
 * empty or null array hides both buttons, one entry shows only confirm, and two or more show both.
 * A button tap reports index 0 or 1 to an optional listener and then dismisses. A touch that the
 * content does not consume also dismisses. Title, message and message padding are set after
 * construction through the layout's own views.
 */
package com.brivovia.gamecenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivovia.community.R;

public class AutoCancleAlterDialog extends Dialog implements View.OnClickListener {

    public AutoCancleAlterDialog(Context context, String[] btnTxts) {
        super(context, R.style.AutoCancleAlterStyle);
        init(btnTxts);
    }

    /**
     * With exactly one label, the divider is hidden along with the cancel button, so no line is
     * left next to confirm.
     */
    private void init(String[] txts) {
        setContentView(R.layout.auto_cacle_alter_dialog);
        TextView tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        if (txts != null && txts.length > 0) {
            tv_confirm.setText(txts[0]);
            if (txts.length > 1) {
                tv_cancel.setText(txts[1]);
            } else {
                findViewById(R.id.imgV_line).setVisibility(View.GONE);
                tv_cancel.setVisibility(View.GONE);
            }
        } else {
            tv_confirm.setVisibility(View.GONE);
            tv_cancel.setVisibility(View.GONE);
        }

        tv_confirm.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        // The click listener makes the content layout consume its touches, so only touches outside
        // it reach onTouchEvent and dismiss the dialog; its clicks fall to the default branch and
        // do nothing.
        findViewById(R.id.layout_content).setOnClickListener(this);
    }

    /**
     * Dialog calls this only for touches no view consumed, in practice those outside the content,
     * and any such touch closes the dialog.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return super.onTouchEvent(event);
    }

    public interface ItemClickListener {
        /**
         * @param index 0:confirm, 1:cancel
         */
        public void onItemClick(View view, int index);
    }

    /**
     * Optional: onClick checks for null, so the buttons still dismiss the dialog without a
     * listener.
     */
    ItemClickListener mItemClickLis = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                if (mItemClickLis != null) {
                    mItemClickLis.onItemClick(v, 0);
                }
                dismiss();
                break;
            case R.id.tv_cancel:
                if (mItemClickLis != null) {
                    mItemClickLis.onItemClick(v, 1);
                }
                dismiss();
                break;
            default:
                break;
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickLis = listener;
    }

    /**
     * Writes into the layout's own title view rather than the window title that Dialog would set.
     */
    @Override
    public void setTitle(CharSequence title) {
        TextView tv = (TextView) findViewById(R.id.tv_titile);
        tv.setText(title);
    }

    /**
     * Hides both the title block and the line under it, so no separator is left at the top.
     */
    public void setNoTitle() {
        ((LinearLayout) findViewById(R.id.layout_title)).setVisibility(View.GONE);
        findViewById(R.id.layout_title_line).setVisibility(View.GONE);
    }

    public void setMsg(CharSequence msg) {
        TextView tv = (TextView) findViewById(R.id.tv_msg);
        tv.setText(msg);
    }

    public void addMorePadding(int left, int top, int right, int bottom) {
        View tv = findViewById(R.id.tv_msg);
        tv.setPadding(left, top, right, bottom);
    }

    /**
     * Unlike init, a null or empty array leaves the buttons unchanged. One label hides the cancel
     * button and the divider, and nothing here shows them again.
     */
    public void setButtonTxt(String btnTxts[]) {
        TextView tv_confirm = (TextView) findViewById(R.id.tv_confirm);
        TextView tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        if (btnTxts != null && btnTxts.length > 0) {
            tv_confirm.setText(btnTxts[0]);
            if (btnTxts.length > 1) {
                tv_cancel.setText(btnTxts[1]);
            } else {
                findViewById(R.id.imgV_line).setVisibility(View.GONE);
                tv_cancel.setVisibility(View.GONE);
            }
        }
    }
}
