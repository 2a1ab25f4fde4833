/*
 * Shows the failed-gift layout with a close button and a try button. A tap on either sends that
 * button's view id, in the position argument, to the ItemClickListener and then closes the dialog.
 */
package com.brivovia.gamecenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brivovia.community.R;

public class GiftGetFailDialog extends Dialog implements View.OnClickListener {
	
    ItemClickListener mItemClickLis = null;

	public GiftGetFailDialog(Context context) {
		super(context, R.style.AutoCancleAlterStyle);
		init();
	}

	private void init(){
		this.setContentView(R.layout.gift_get_fail_dialog);
		
		TextView closeBtn = (TextView) this.findViewById(R.id.gift_fail_dialog_close_btn);
		TextView tryBtn = (TextView) this.findViewById(R.id.gift_fail_dialog_try_btn);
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
		// There is no null check here, so setItemClickListener has to be called before the dialog
		// can be tapped.
		mItemClickLis.onItemClick(v, v.getId());
		dismiss();
	}
    
    public void setItemClickListener(ItemClickListener lis){
    	mItemClickLis = lis;
    }
    
    public void setMsg(CharSequence msg){
		// The layout is inflated in the constructor, so the message can be set before the dialog
		// is shown.
		TextView text = (TextView) this.findViewById(R.id.gift_fail_dialog_msg);
		text.setText(msg);
    }
}
