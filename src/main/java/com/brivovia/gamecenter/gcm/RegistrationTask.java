/*
 * Registers the device for GCM push on a background thread and reports the result as a message
 * string. Runs are throttled: a stored timestamp under a shared static lock makes any run within
 * an hour of the last registration return early. Given a non-empty argument, the current sender id
 * is added to an exclusion list and a fresh one is fetched from the server. Otherwise the stored
 * sender id is used, or fetched when missing. The registration id is then stored, and the server
 * is told of a new or changed id. onPostExecute reads the returned message to set the
 * application's GCM support flag.
 */
package com.brivovia.gamecenter.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.google.android.gcm.GCMRegistrar;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.network.GCMNetService;
import com.brivovia.gamecenter.util.LogUtils;

public class RegistrationTask extends AsyncTask<String, Void, String> {

	private Context context;

	private String gcmRegId;

	private String gcmSendId;

	private SharedPreferences mPrefs;

	/**
	 * Throttle window in milliseconds.
	 */
	private static final long oneHour = 60 * 60 * 1000L;

	/**
	 * Static, so every RegistrationTask instance checks the timestamp under the same lock.
	 */
	private static final Object syncObject = new Object();

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	public RegistrationTask(Context context) {
		this.context = context;
		mPrefs = Prefs.getSharedPreferences();
	}

	@Override
	protected String doInBackground(String... arg) {
		String msg = "";
		try {
			String localRegId = null;
			String localSendId = null;
			String localInvaildSendIds = null;
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			synchronized (syncObject) {
				long lastGCMRegisterTimestamp = mPrefs.getLong("pref_last_gcm_register_timestamp", 0);
				long now = System.currentTimeMillis();
				// skip if the last registration was less than an hour ago
				if (lastGCMRegisterTimestamp != 0 && lastGCMRegisterTimestamp + oneHour > now) {
					return "No need register";
				}
			}
			// try register sender
			if (arg.length > 0 && !TextUtils.isEmpty(arg[0]))
			{
				localSendId = mPrefs.getString("pref_key_gcm_send_id", null);
				localInvaildSendIds = mPrefs.getString("pref_key_gcm_invaild_send_id", null);
				if (!TextUtils.isEmpty(localSendId))
				{
					if (TextUtils.isEmpty(localInvaildSendIds))
					{
						localInvaildSendIds = localSendId;
					}
					else
					{
						localInvaildSendIds = localInvaildSendIds + "," + localSendId;
					}
				}

				String tmp = GCMNetService.getGCMSendIds(context, localInvaildSendIds);
				if (!TextUtils.isEmpty(tmp))
				{
					// The server returns a comma-separated list; only its first entry is used.
					String[] sendIds = tmp.split("\\,");
					if (sendIds != null && sendIds.length > 0)
					{
						localSendId = sendIds[0];
						try
						{
							gcmSendId = localSendId;
							Prefs.putObj("pref_key_gcm_send_id", gcmSendId);
							// The timestamp is written before register is called, so an exception
							// from register still blocks retries for an hour.
							Prefs.putObj("pref_last_gcm_register_timestamp", Long.valueOf(System.currentTimeMillis()));
							GCMRegistrar.register(context, localSendId);	// send registration to GCM
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						catch (OutOfMemoryError error)
						{
							error.printStackTrace();
						}
					}
					msg = "Registering...";

					return msg;
				}
				else
				{
					// No sender is available, so the stored sender id is cleared and no
					// registration is attempted.
					Prefs.putObj("pref_key_gcm_send_id", "");
					msg = "Have no GCM send id.";
					return msg;
				}
			}
			if (mPrefs != null) {
				localRegId = mPrefs.getString("pref_key_gcm_id", null);
				localSendId = mPrefs.getString("pref_key_gcm_send_id", null);
			}
			gcmSendId = localSendId;
			if (TextUtils.isEmpty(gcmSendId)) {

				// No sender id is stored yet; fetches one with no exclusion list, since
				// localInvaildSendIds is still null on this path.
				String tmp = GCMNetService.getGCMSendIds(context, localInvaildSendIds);
				if (!TextUtils.isEmpty(tmp)) {
					String[] sendIds = tmp.split("\\,");
					if (sendIds != null && sendIds.length > 0) {
						localSendId = sendIds[0];
						Prefs.putObj("pref_key_gcm_send_id", localSendId);
						Prefs.putObj("pref_last_gcm_register_timestamp", Long.valueOf(System.currentTimeMillis()));
						GCMRegistrar.register(context, localSendId);
					}
					msg = "Registering...";
					return msg;
				} else {
					Prefs.putObj("pref_key_gcm_send_id", "");
					msg = "Have no GCM send id.";
					return msg;
				}
			}
			gcmRegId = GCMRegistrar.getRegistrationId(context);
			if (TextUtils.isEmpty(gcmRegId)) {
				{
					// Requests a registration, then re-reads the id only if GCMRegistrar already
					// reports the device as registered; otherwise gcmRegId stays empty and the run
					// reports failure.
					GCMRegistrar.register(context, gcmSendId);// send
																// registration
																// to GCM
					if (GCMRegistrar.isRegistered(context)) {
						gcmRegId = GCMRegistrar.getRegistrationId(context);
						LogUtils.v("new device:" + GCMRegistrar.isRegistered(context));
					}
				}
			} else {
				// Device is already registered on GCM
				GCMRegistrar.setRegisteredOnServer(context, true);
				LogUtils.v("Already registered");
			}
			if (!TextUtils.isEmpty(gcmRegId)) {
				// Successfully registered, store this registration id in the preferences
				Prefs.putObj("pref_key_gcm_id", gcmRegId);
				Prefs.putObj("pref_key_gcm_send_id", gcmSendId);
				Prefs.putObj("pref_key_has_gcm", "1");
				Prefs.putObj("pref_last_gcm_register_timestamp", Long.valueOf(System.currentTimeMillis()));
				// A null previous id means first registration; a different id is reported as an
				// update with both old and new values; an equal id sends nothing and leaves the
				// message empty.
				if (localRegId == null) {
					// send registration ID to the server
					GCMNetService.registerGCM(context, gcmRegId, gcmSendId, "null");
					msg = "Successfully Registered for GCM";
				} else if (!localRegId.equalsIgnoreCase(gcmRegId)) {
					// update the ID
					BrivoViaApplication.getInstance().addStat("00_gcm_update_register```" + gcmRegId);
					GCMNetService.updateRegisterGCM(context, gcmRegId, localRegId, localSendId, gcmSendId);
					msg = "Successfully Update Registered for GCM";
				}
				LogUtils.v("registering device");
			} else {
				msg = "Unable register Gcm.";
			}

		} catch (UnsupportedOperationException ex) {
			ex.printStackTrace();
			msg = "UnsupportedOperationException";
		} catch (OutOfMemoryError e) {
			msg = "Error while Out of memory.";
		} catch (Exception e) {
			msg = "Error while registering for GCM.";
		}
		LogUtils.d(msg);
		return msg;
	}

	@Override
	protected void onPostExecute(String msg) {
		// Only that exact message clears the flag; every other result, including other failures,
		// marks GCM as supported.
		if (msg.equalsIgnoreCase("UnsupportedOperationException")) {
			BrivoViaApplication.getInstance().isGCMSupport = false;
		} else {
			BrivoViaApplication.getInstance().isGCMSupport = true;
		}
		if (!TextUtils.isEmpty(gcmRegId)) {
		}
	}
}
