package com.brivovia.gamecenter;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.service.DownloadService;
import com.brivovia.gamecenter.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void explore() throws Exception {
        AppDriver.startServer();
        Application app = RuntimeEnvironment.getApplication();
        bindDownloadService(app);
        Prefs.getSharedPreferences().edit().putBoolean("pref_key_user_guide_" + Util.getVersionCode(app), true).commit();
        Activity home = AppDriver.launch(new Intent(app, MainActivity.class));
        System.out.println("HOME " + home);
        Util.openAppDetails(home, 3, new HashMap<String, String>(), "");
        Activity details = AppDriver.followStarted();
        System.out.println("DETAILS " + details);
        AppDriver.waitFor(10000, () -> details.findViewById(R.id.app_download_btn) != null
                && ((TextView) details.findViewById(R.id.tvAppName)).getText().length() > 0);
        TextView btn = details.findViewById(R.id.app_download_btn);
        System.out.println("BTN " + btn.getText() + " " + AppDriver.texts(details.getWindow().getDecorView()));
        btn.performClick();
        for (int i = 0; i < 20; i++) {
            AppDriver.idle(200);
            System.out.println("BTN " + btn.getText());
        }
    }

    /** The host's part: runs DownloadService and hands its binder to the app's connections. */
    private static void bindDownloadService(Application app) {
        DownloadService service = Robolectric.setupService(DownloadService.class);
        IBinder binder = service.onBind(new Intent(app, DownloadService.class));
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            c.onServiceConnected(new ComponentName(app, DownloadService.class), binder);
        }
    }
}
