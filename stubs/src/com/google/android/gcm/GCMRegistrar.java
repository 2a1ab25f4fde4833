/*
 * Stand-in for com.google.android.gcm.GCMRegistrar from the old GCM client library, which no
 * registry serves. The push service is a plain local stand-in: register() hands out a generated
 * registration id through the same REGISTRATION intent (GCMBroadcastReceiver, then the app's
 * GCMIntentService); the state is kept in SharedPreferences.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public final class GCMRegistrar {

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    private static final String PREFS = "com.google.android.gcm";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** The stand-in push service needs API level 8, as the library does. */
    public static void checkDevice(Context context) {
        if (Build.VERSION.SDK_INT < 8) {
            throw new UnsupportedOperationException("Device must be at least API Level 8");
        }
    }

    /** Throws IllegalStateException when the manifest declares no GCMBroadcastReceiver. */
    public static void checkManifest(Context context) {
        try {
            ActivityInfo[] receivers = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_RECEIVERS).receivers;
            if (receivers != null) {
                for (ActivityInfo receiver : receivers) {
                    if (GCMBroadcastReceiver.class.getName().equals(receiver.name)) {
                        return;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Falls through to the error below.
        }
        throw new IllegalStateException("No receiver " + GCMBroadcastReceiver.class.getName());
    }

    /**
     * Asks the stand-in push service for an id; it arrives as a REGISTRATION intent, or with the
     * error INVALID_SENDER when no sender id is given.
     */
    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setClassName(context, GCMBroadcastReceiver.class.getName());
        if (senderIds.length == 0 || senderIds[0] == null || senderIds[0].length() == 0) {
            intent.putExtra("error", "INVALID_SENDER");
        } else {
            intent.putExtra(EXTRA_REGISTRATION_ID, "standin-" + UUID.randomUUID());
        }
        context.sendBroadcast(intent);
    }

    /** The stored registration id, "" when not registered. */
    public static String getRegistrationId(Context context) {
        return prefs(context).getString(KEY_REG_ID, "");
    }

    public static boolean isRegistered(Context context) {
        return getRegistrationId(context).length() > 0;
    }

    public static void setRegisteredOnServer(Context context, boolean registered) {
        prefs(context).edit().putBoolean(KEY_ON_SERVER, registered).commit();
    }

    public static boolean isRegisteredOnServer(Context context) {
        return prefs(context).getBoolean(KEY_ON_SERVER, false);
    }

    static void setRegistrationId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
