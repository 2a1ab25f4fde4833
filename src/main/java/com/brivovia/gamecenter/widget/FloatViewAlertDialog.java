/*
 * Shows a two-button alert with a remind checkbox. Either button reports the clicked view and the
 * checkbox state to the ItemClickListener and then dismisses the dialog.
 */
package com.brivovia.gamecenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brivovia.community.R;

public class FloatViewAlertDialog extends Dialog implements View.OnClickListener {
	/**
	 * Public button ids so listeners can tell the buttons apart by v.getId().
	 */
	public static int NOT_NOW = R.id.float_alert_dialog_not_now_btn;
	public static int OPEN =  R.id.float_alert_dialog_open_btn;
	private CheckBox remind;
	public interface ItemClickListener{
		public void onItemClick(View v, boolean remindChecked);
	}
	private ItemClickListener mItemClickLis = null;
	public FloatViewAlertDialog(Context context) {
		super(context, R.style.AutoCancleAlterStyle);
		init();
	}
	
	private void init(){
		setContentView(R.layout.float_view_alert_dialog);
		findViewById(FloatViewAlertDialog.NOT_NOW).setOnClickListener(this);
		findViewById(FloatViewAlertDialog.OPEN).setOnClickListener(this);
		remind = (CheckBox) findViewById(R.id.float_alert_dialog_remind_checkbox);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
	public void onClick(View v) {
		boolean remindFlag = false;
		// The checkbox is read before dismissing, and reported as false if it is missing from the
		// layout.
		if(remind != null){
			remindFlag = remind.isChecked();
		}
		if(mItemClickLis != null){
			mItemClickLis.onItemClick(v, remindFlag);
		}
		dismiss();
	}

	public void setItemClickListener(ItemClickListener listener){
		this.mItemClickLis = listener;
	}	
	
    public void setMsg(CharSequence msg) {
        ((TextView)findViewById(R.id.float_alert_dialog_msg)).setText(msg);
    }
}
