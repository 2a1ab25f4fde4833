/*
 * Base activity for sub pages that finishes itself when an EXIT message reaches the application
 * message pump. onCreate sets the keyboard input mode, stores this instance in a static field and
 * registers for EXIT. onDestroy unregisters and clears the field before super.onDestroy.
 */
package com.brivovia.gamecenter.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;

import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.logger.L;
import com.brivovia.gamecenter.message.Message;
import com.brivovia.gamecenter.message.MessageCallback;

/**
 * 子页面的基类Activity。
 *
 */
public class SubActivity extends BaseSubActivity implements OnClickListener,MessageCallback{

    protected BrivoViaApplication mApp;
    
    /**
     * Holds the most recently created instance. Any instance clears it in onDestroy, so
     * getSubActivity can return null while another sub page is still alive.
     */
    private static SubActivity sActivity;
    
    public static SubActivity getSubActivity(){	
	return sActivity;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Adjust-resize shrinks the layout to make room for the soft keyboard; state-unchanged
        // leaves the keyboard as it was when the window opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        sActivity = this;
        mApp = BrivoViaApplication.getInstance();
        // mApp must be set before this call because registerMessagePump reads it.
        registerMessagePump();
    }

    @Override
    public void onClick(View v) {
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		L.i( "SubActivity# onActivityResult requestCode " + requestCode );
	}

	@Override
    protected void onPause() {        
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    protected void registerMessagePump() {
        mApp.getMessagePump().register(Message.Type.EXIT, this);
    }

    protected void unregisterMessagePump() {
        mApp.getMessagePump().unregister(Message.Type.EXIT, this);
    }
    
    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, using the same type and callback.
        unregisterMessagePump();
	sActivity = null;
        super.onDestroy();
    }

    @Override
    public void onReceiveMessage(Message message) {
        // Only EXIT is acted on; every other message type is ignored.
        switch(message.type) {
        case EXIT:
            finish();
            break;
        default:
            break;
        }
    }
}
