/*
 * Receives a broadcast and hands it to AlarmIntentService under a wake lock, so the device stays
 * awake until the service has handled it.
 */
package com.brivovia.gamecenter.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.brivovia.gamecenter.service.AlarmIntentService;

public class AlarmReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, AlarmIntentService.class);
		// Flags 3 are FILL_IN_ACTION and FILL_IN_DATA: the broadcast's action and data are copied
		// even where the service intent already has them, and its extras are merged in.
		service.fillIn(intent, 3);
		// The wake lock stays held until the service calls completeWakefulIntent with this intent.
		startWakefulService(context, service);
	}

}
