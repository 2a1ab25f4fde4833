/*
 * Adds a floating button to the window manager on the first start command and removes it when the
 * service is destroyed; later start commands only update the game id. A receiver registered for
 * the service's lifetime switches the button between its half-hidden look and its normal image. A
 * tap toggles the dialog. The static isDialogShow flag, shared with FloatDialog, decides whether a
 * tap opens a new dialog or sends CLOSE_DIALOG to the open one.
 */
package com.brivovia.gamecenter.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.brivovia.community.R;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.widget.FloatDialog;
import com.brivovia.gamecenter.widget.GameFloatView;

/**
 * Keeps the in-game floating button (GameFloatView) on screen while a game runs; a tap opens
 * FloatDialog for the game id given at start (extra "gameid"), and the view's broadcasts
 * half-hide or restore the button.
 */
public class FloatViewManagerService extends Service {

    public static final String ACTIVITY_FLOAT_WINDOW_SHOW = "com.brivovia.gamecenter.action.FLOAT_WINDOW_SHOW";
    public static final String ACTIVITY_FLOAT_WINDOW_HIDE = "com.brivovia.gamecenter.action.FLOAT_WINDOW_HIDE";

    /**
     * True while FloatDialog is open; FloatDialog clears it when it pauses.
     */
    public static boolean isDialogShow = false;

    private GameFloatView mFloatView;
    private WindowManager mWindowManager;
    private int mGameId;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive before the button exists, or after onDestroy has cleared it,
            // are ignored.
            if (mFloatView == null) {
                return;
            }
            if (ACTIVITY_FLOAT_WINDOW_HIDE.equals(intent.getAction())) {
                mFloatView.setHalfHide();
            } else if (ACTIVITY_FLOAT_WINDOW_SHOW.equals(intent.getAction())) {
                mFloatView.setImageResource(R.drawable.uc_floatbutton);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mWindowManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        IntentFilter filter = new IntentFilter(ACTIVITY_FLOAT_WINDOW_SHOW);
        filter.addAction(ACTIVITY_FLOAT_WINDOW_HIDE);
        // From API 33 the exported state is passed explicitly; RECEIVER_NOT_EXPORTED limits
        // delivery to broadcasts from this app and the system.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // The extra's default is the current id, so a start intent without "gameid" keeps the
            // game id already set.
            mGameId = intent.getIntExtra("gameid", mGameId);
        }
        // Keeps a second button from being added when the service is started again while running.
        if (mFloatView == null) {
            showFloatView();
        }
        // If the system kills the service it is not recreated, so the button stays away until the
        // next explicit start.
        return START_NOT_STICKY;
    }

    private void showFloatView() {
        // The params object comes from the application and is changed in place here.
        WindowManager.LayoutParams params = BrivoViaApplication.getInstance().getWindowParams();
        // TYPE_PHONE cannot be used for app overlays from API 26, so TYPE_APPLICATION_OVERLAY is
        // chosen there.
        params.type = Build.VERSION.SDK_INT >= 26
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        params.format = PixelFormat.RGBA_8888;
        // Not focusable, so keys keep going to the game, and not touch modal, so touches outside
        // the button reach the windows below.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // With top-left gravity, x and y are offsets from the screen's top-left corner, so the
        // button starts in that corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.x = 0;
        params.y = 0;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        mFloatView = new GameFloatView(this);
        mFloatView.setImageResource(R.drawable.uc_floatbutton);
        mFloatView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDialog();
            }
        });
        mWindowManager.addView(mFloatView, params);
    }

    /**
     * Opens FloatDialog, or closes it when it is already open.
     */
    private void toggleDialog() {
        // While the dialog is open, a tap asks it to close through its handler instead of opening
        // another.
        if (isDialogShow) {
            FloatDialog.dialogHandler.sendEmptyMessage(FloatDialog.CLOSE_DIALOG);
            return;
        }
        // Set before startActivity so a second quick tap closes the dialog rather than stacking a
        // second one.
        isDialogShow = true;
        Bundle args = new Bundle();
        args.putIntArray("fragmentIds", new int[]{R.id.float_view_btn_tab_0, R.id.float_view_btn_tab_1,
                R.id.float_view_btn_tab_2, R.id.float_view_btn_tab_3});
        args.putInt("gameid", mGameId);
        Intent intent = new Intent(this, FloatDialog.class);
        intent.putExtra("args", args);
        // Required to start an activity from a service context, which has no task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        if (mFloatView != null) {
            mWindowManager.removeView(mFloatView);
            mFloatView = null;
        }
        // Reset so a later service instance does not treat its first tap as a close request for a
        // dialog that is gone.
        isDialogShow = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
