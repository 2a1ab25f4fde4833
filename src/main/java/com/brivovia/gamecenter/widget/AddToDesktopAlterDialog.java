/*
 * Single-button dialog in the auto-cancel style: tapping the add-to-desktop button passes the
 * tapped view to the registered listener and then dismisses the dialog.
 */
package com.brivovia.gamecenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.brivovia.community.R;

public class AddToDesktopAlterDialog extends Dialog implements View.OnClickListener {

    public AddToDesktopAlterDialog(Context context) {
        super(context, R.style.AutoCancleAlterStyle);
        init();
    }

    private void init() {
        setContentView(R.layout.add_to_desktop_dialog_layout);
        findViewById(R.id.addToDeskTopBtn).setOnClickListener(this);
    }

    public interface ItemClickListener {
        public void onItemClick(View view);
    }

    /**
     * Must be set before the button is tapped, because onClick calls it without checking for null.
     */
    ItemClickListener mItemClickLis = null;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.addToDeskTopBtn:
            mItemClickLis.onItemClick(v);
            dismiss();
            break;

        default:
            break;
        }
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.mItemClickLis = listener;
    }
}
