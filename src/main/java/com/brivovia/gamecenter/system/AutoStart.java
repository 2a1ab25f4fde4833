package com.brivovia.gamecenter.system;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.message.Message;

/**
 * Started once per process from MainActivity: watches the system for package installs and
 * removals and passes them on to the app as PACKAGE_INSTALLED / PACKAGE_UNINSTALLED messages
 * (Bundle{"pkg"}), which the download buttons and AppStateManager follow.
 */
public class AutoStart {

    public static void start() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addDataScheme("package");
        BrivoViaApplication.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An update sends REMOVED then ADDED, both with EXTRA_REPLACING; only ADDED counts.
                boolean replacing = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                boolean added = Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction());
                if (intent.getData() == null || (!added && replacing)) {
                    return;
                }
                Bundle data = new Bundle();
                data.putString("pkg", intent.getData().getSchemeSpecificPart());
                BrivoViaApplication.getInstance().getMessagePump().broadcastMessage(
                        added ? Message.Type.PACKAGE_INSTALLED : Message.Type.PACKAGE_UNINSTALLED, data);
            }
        }, filter);
    }
}
