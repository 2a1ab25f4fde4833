/*
 * Dialog with a message and two buttons. Either button reports its own view id as the position to
 * the registered ItemClickListener and then dismisses the dialog, so the caller tells the buttons
 * apart by id.
 */
package com.brivovia.gamecenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brivovia.community.R;

public class GiftExpiredDialog extends Dialog implements View.OnClickListener {
	
    ItemClickListener mItemClickLis = null;

	public GiftExpiredDialog(Context context) {
		super(context, R.style.AutoCancleAlterStyle);
		init();
	}

	private void init(){
		this.setContentView(R.layout.gift_get_expired_dialog);
		
		TextView closeBtn = (TextView) this.findViewById(R.id.gift_expired_dialog_close_btn);
		TextView tryBtn = (TextView) this.findViewById(R.id.gift_expired_dialog_try_btn);
		closeBtn.setOnClickListener(this);
		tryBtn.setOnClickListener(this);
	}	
	

	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = super.onTouchEvent(event);
		return result;
	}
	


    public static interface ItemClickListener{
        void onItemClick(View v, int position);
    }

	@Override
	public void onClick(View v) {
		// A listener must be set before a button is tapped, because it is called without a null
		// check.
		mItemClickLis.onItemClick(v, v.getId());
		dismiss();
	}
    
    public void setItemClickListener(ItemClickListener lis){
    	mItemClickLis = lis;
    }
    
    public void setMsg(CharSequence msg){
		// The content view is set in the constructor, so the message can be set right after
		// construction, before show().
		TextView text = (TextView) this.findViewById(R.id.gift_expired_dialog_msg);
		text.setText(msg);
    }
}
