/*
 * Shows a notification's title and content in a dialog window that can appear over the lock screen
 * and turn the screen on. The notification arrives as a Parcelable "data" extra, either at
 * creation or through onNewIntent, and is kept in a field that the click handler reads. Tapping
 * the close icon opens the main activity. Tapping anywhere else opens the notification's target
 * intent, and both paths finish this activity.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.pojo.NotificationsInfo;
import com.brivovia.gamecenter.util.NotificationUtil;

public class AlarmHandlerActivity extends Activity implements
		View.OnClickListener {
	 /**
	  * Replaced on each init call with a non-null intent, so a later intent without "data" sets it
	  * to null, and taps then only finish the activity.
	  */
	 NotificationsInfo notification = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the window show above the keyguard, turn the screen on and keep it on
		// while the window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.message_box);
		init(getIntent());

	}
	
	/**
	 * Called for the first intent and for every later one, so the text always reflects the latest
	 * notification.
	 */
	private void init(Intent intent) {
		findViewById(R.id.ivIconClose).setOnClickListener(this);
		final TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		final TextView tvMsg = (TextView) findViewById(R.id.tvMsg);
		findViewById(R.id.svContent).setOnClickListener(this);
		findViewById(R.id.ivIcon).setOnClickListener(this);
		tvTitle.setOnClickListener(this);
		tvMsg.setOnClickListener(this);
		if (intent != null) {
			notification = (NotificationsInfo) intent.getParcelableExtra("data");
			if (notification != null) {
				tvTitle.setText(notification.title);
				tvMsg.setText(notification.content);
			}
			
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Briefly wake the screen if it is off
		if (!pm.isScreenOn()) {
			// Acquiring with ACQUIRE_CAUSES_WAKEUP turns the screen on at that moment, so the lock
			// is released at once; the window flags keep the screen on afterwards.
			PowerManager.WakeLock wl = pm.newWakeLock(
					PowerManager.SCREEN_BRIGHT_WAKE_LOCK
							| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
			wl.acquire();
			wl.release();
		}
		
		BrivoViaApplication.getInstance().addStat("00_screen_lock```");
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ivIconClose:
			Intent intent = new Intent(this,MainActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			switchToMainActivity(notification);
			BrivoViaApplication.getInstance().addStat("00_screen_lock_click```");
			finish();
			break;
		}
	}
	
	private  void switchToMainActivity(NotificationsInfo notificationsInfo) {
		// Nothing starts without a non-empty url, and an intent marked with "download" true is not
		// started here.
		if (notificationsInfo != null && !TextUtils.isEmpty(notificationsInfo.url)) {
			final Intent intent = NotificationUtil.createNotificationIntent(
					AlarmHandlerActivity.this, notificationsInfo, true);
			if (intent != null) {
				boolean directDownload = intent.getBooleanExtra("download", false);
				if (!directDownload) {
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			}
		} 
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new alarm for a running instance reloads the title and message instead of creating
		// another window.
		init(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}


}
