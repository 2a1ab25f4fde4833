/*
 * Handles the push messaging lifecycle callbacks for the app. Registration failures are retried
 * through a delayed handler message that runs a RegistrationTask. Incoming payloads are forwarded
 * as a broadcast to NotificationsBroadcast. New registration ids are stored and reported to the
 * server through GCMNetService. Shared preferences hold the sender id and the last known
 * registration id, and getSenderIds reads the same sender id that onRegistered requires before it
 * records anything.
 */
package com.brivovia.community;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.gcm.RegistrationTask;
import com.brivovia.gamecenter.network.GCMNetService;
import com.brivovia.gamecenter.service.NotificationsBroadcast;
import com.brivovia.gamecenter.util.LogUtils;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Only what == 1 is acted on, and msg.obj must carry the Context that onError puts there.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1){
				try {
					RegistrationTask task = new RegistrationTask((Context) msg.obj);
					task.execute("OnError");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	protected void onError(Context context, String registrationId) {
		LogUtils.d("Register GCM Occur error"); 
		
		BrivoViaApplication app = BrivoViaApplication.getInstance();
		
		// Retry registration up to 3 times, 2 seconds apart
		if (app.gcmRegisterCount < 3) {
		 
	        // The counter lives on the application singleton, so it is shared across error
	        // callbacks and is not reset in this class; after three scheduled retries, further
	        // errors are only logged.
	        Message msg = mHandler.obtainMessage();
	        msg.obj = context;
	        msg.what = 1;
	        mHandler.sendMessageDelayed(msg, 2000);
	        app.gcmRegisterCount++;
			
		}
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		BrivoViaApplication.getInstance().addStatOnlyAction("00_gcm_receive");
		
		String data = intent.getStringExtra("message");
		
		// A missing or empty "message" extra is still counted by the stat above but produces no
		// broadcast.
		if(!TextUtils.isEmpty(data)){
			try {
				LogUtils.d("GCM Recv new message->"+data);
				
				Intent it = new Intent(context,NotificationsBroadcast.class);
				it.setAction("com.brivovia.gamemanager.gcm");
				it.setClass(context, NotificationsBroadcast.class);
				it.setType("JSONDATA");
				// The payload string is passed on unparsed under this extra key.
				it.putExtra("notifictionsData", data);
				context.sendBroadcast(it);
				
			} catch (Exception e) {
			    e.printStackTrace();
			}
		}
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		if (!TextUtils.isEmpty(registrationId))
		{
			try{
				LogUtils.d("Device GCM registered->"+registrationId);
				String regId = "";
				String oldRegisteId = "";
				String oldGcmSendId = "";
				SharedPreferences mPrefs = Prefs.getSharedPreferences();
				if (mPrefs != null)
				{
					oldRegisteId = mPrefs.getString("pref_key_gcm_id", "");
					regId = mPrefs.getString("pref_key_gcm_id", "");
					oldGcmSendId =  mPrefs.getString("pref_key_gcm_send_id", "");
					
					// Without a stored sender id, nothing is saved or sent to the server.
					if (TextUtils.isEmpty(oldGcmSendId)){
						return;
					}
					
					if (TextUtils.isEmpty(oldRegisteId) || !oldRegisteId.equalsIgnoreCase(registrationId))
					{
						BrivoViaApplication.getInstance().addStat("00_gcm_new_register```"+registrationId);
					}
					
					Prefs.putObj("pref_key_gcm_id", registrationId);
					Prefs.putObj("pref_key_has_gcm", "1");
				}
			
				// Example: a stored "abc" and a new "ABC" compare equal ignoring case, so the
				// update call is made; a different or empty stored id leads to registerGCM. If
				// preferences are null, regId stays empty and registerGCM runs with an empty
				// sender id.
				if (!TextUtils.isEmpty(regId) && regId.equalsIgnoreCase(registrationId))
					GCMNetService.updateRegisterGCM(this, registrationId, regId, oldGcmSendId, oldGcmSendId);
				else
					GCMNetService.registerGCM(this, registrationId, oldGcmSendId, "");
				
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		if (!TextUtils.isEmpty(registrationId))
		{
			try {
				LogUtils.d("Device GCM unregistered");
				if (!GCMRegistrar.isRegisteredOnServer(context))
				{
					LogUtils.d("Ignoring unregister callback");
				}
				RegistrationTask task = new RegistrationTask(context);
				task.execute("Unregistered");
			} catch (Exception e) {
				e.printStackTrace();
			}		
		}
	}
	
	@Override
	protected String[] getSenderIds(Context context) {
		SharedPreferences mPrefs = Prefs.getSharedPreferences();
		// When no sender id is stored, an empty string is returned as the single sender id.
		String gcmSenderId = mPrefs.getString("pref_key_gcm_send_id", "");
	
		String[] ids = new String[1];
		ids[0] = gcmSenderId;
	
		return ids;
	}
}
