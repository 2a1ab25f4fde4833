package com.brivovia.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.brivovia.community.R;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Issue 9: app details (intro, screenshots gallery), comments and scores. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailsTest {

    private Activity main;

    @Before
    public void openMain() throws Exception {
        long t0 = System.currentTimeMillis();
        AppDriver.startServer();
        Context ctx = RuntimeEnvironment.getApplication();
        Prefs.getSharedPreferences().edit().putBoolean("pref_key_user_guide_" + Util.getVersionCode(ctx), true).commit();
        main = AppDriver.launch(new Intent(ctx, MainActivity.class));
        System.out.println("T main " + (System.currentTimeMillis() - t0));
    }

    @Test
    public void explore() throws Exception {
        long t0 = System.currentTimeMillis();
        Util.openAppDetails(main, 2, null, "test");
        Activity d = AppDriver.followStarted();
        System.out.println("T opened " + (System.currentTimeMillis() - t0));
        android.widget.ImageView icon = d.findViewById(R.id.app_image);
        android.widget.AdapterView<?> strip = d.findViewById(R.id.app_intro_horizontal_view);
        boolean ok = AppDriver.waitFor(10000, () -> strip.getAdapter() != null);
        System.out.println("T strip " + ok + " " + (System.currentTimeMillis() - t0) + " icon " + icon.getDrawable() + " children " + strip.getChildCount());
        AppDriver.idle(1000);
        System.out.println("icon " + icon.getDrawable() + " children " + strip.getChildCount());
        System.out.println("TEXTS " + AppDriver.texts(d.getWindow().getDecorView()));
        AppDriver.screenshot(d, new File("/work/builds/details/d1.png"));
    }
}
