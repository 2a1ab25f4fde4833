/*
 * Stand-in for com.google.android.gcm.GCMBaseIntentService from the old GCM client library, which
 * no registry serves: turns REGISTRATION intents into onRegistered / onUnregistered / onError
 * (storing the id for GCMRegistrar) and RECEIVE intents into onMessage.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    /** The sender ids to register with; subclasses supply them. */
    protected String[] getSenderIds(Context context) {
        throw new IllegalStateException("sender ids not set");
    }

    protected abstract void onError(Context context, String errorId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        String action = intent.getAction();
        if (GCMRegistrar.ACTION_RECEIVE.equals(action)) {
            onMessage(context, intent);
        } else if (GCMRegistrar.ACTION_REGISTRATION.equals(action)) {
            String regId = intent.getStringExtra(GCMRegistrar.EXTRA_REGISTRATION_ID);
            String error = intent.getStringExtra("error");
            if (regId != null) {
                GCMRegistrar.setRegistrationId(context, regId);
                onRegistered(context, regId);
            } else if (intent.hasExtra("unregistered")) {
                String oldId = GCMRegistrar.getRegistrationId(context);
                GCMRegistrar.setRegistrationId(context, "");
                GCMRegistrar.setRegisteredOnServer(context, false);
                onUnregistered(context, oldId);
            } else if (error != null) {
                onError(context, error);
            }
        }
    }
}
