/*
 * Stand-in for com.google.android.gcm.GCMBroadcastReceiver from the old GCM client library, which
 * no registry serves: the receiver the manifest names hands each REGISTRATION / RECEIVE intent to
 * the app's <package>.GCMIntentService.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(intent);
        service.setClassName(context, context.getPackageName() + ".GCMIntentService");
        context.startService(service);
    }
}
