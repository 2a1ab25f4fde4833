/*
 * Dialog for a received gift code. setGiftCode stores the code and shows it after a tip prefix,
 * and the copy button puts the stored code on the clipboard and shows a toast without closing. The
 * close and use buttons pass their view id to the ItemClickListener and then dismiss. Callers can
 * relabel the use button as download and hide the code section.
 */
package com.brivovia.gamecenter.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.ClipboardManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brivovia.community.R;

public class GiftGetSuccessDialog extends Dialog implements View.OnClickListener {
	
    ItemClickListener mItemClickLis = null;
    private String giftCode;
    private boolean isAPPDownloaded = true;

	public GiftGetSuccessDialog(Context context) {
		super(context, R.style.AutoCancleAlterStyle);
		init();
	}

	public void setAPPDownloaded(boolean isDownloaded){
		isAPPDownloaded = isDownloaded;
		TextView useBtn = (TextView) this.findViewById(R.id.gift_success_dialog_use_btn);
		// Only the false case changes the label; passing true later does not restore the original
		// text.
		if(!isAPPDownloaded)
			useBtn.setText(R.string.download);
	}
	
	private void init(){
		this.setContentView(R.layout.gift_get_success_dialog);
		
		TextView closeBtn = (TextView) this.findViewById(R.id.gift_success_dialog_close_btn);
		TextView useBtn = (TextView) this.findViewById(R.id.gift_success_dialog_use_btn);
		TextView copyBtn = (TextView) this.findViewById(R.id.gift_success_dialog_copy_btn);
		// Copies giftCode as last set by setGiftCode, and that field is null if it was never
		// called; the dialog stays open after copying.
		copyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE); 
				cmb.setText(giftCode);
				
				Toast.makeText(getContext(), getContext().getResources().getString(R.string.gift_code_copy_success), Toast.LENGTH_SHORT).show();
				
			}
		});
		closeBtn.setOnClickListener(this);
		useBtn.setOnClickListener(this);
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
		// Called with no null check, so a listener is needed before close or use is tapped.
		mItemClickLis.onItemClick(v, v.getId());
		dismiss();
	}
	
    
    public void setItemClickListener(ItemClickListener lis){
    	mItemClickLis = lis;
    }
    
    public void setGiftCode(String code){
    	giftCode = code;
    	// The tip string is joined directly in front of the code with no separator.
    	String msg = getContext().getResources().getString(R.string.gift_code_tips) + code;
    	TextView text = (TextView) this.findViewById(R.id.gift_code);
    	text.setText(msg);
    }
    
    public void setMsg(CharSequence msg){
		TextView text = (TextView) this.findViewById(R.id.gift_success_dialog_msg);
		text.setText(msg);
    }
    
    /**
     * 是否显示礼包码层
     */
    public void setCodeLayoutVisible(boolean isVisible){
    	View layout = findViewById(R.id.gift_dialog_giftcode_layout);
    	// GONE also removes the section's space from the layout, unlike INVISIBLE.
    	layout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}
