package com.brivovia.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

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

/** Issue 15: accounts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {

    private Activity main;

    @Before
    public void openMain() throws Exception {
        AppDriver.startServer();
        Context ctx = RuntimeEnvironment.getApplication();
        Prefs.getSharedPreferences().edit().putBoolean("pref_key_user_guide_" + Util.getVersionCode(ctx), true).commit();
        main = AppDriver.launch(new Intent(ctx, MainActivity.class));
    }

    @Test
    public void explore() throws Exception {
        main.findViewById(R.id.btnBottomPersonalCenter).performClick();
        AppDriver.idle(1500);
        System.out.println("TEXTS " + AppDriver.texts(main.getWindow().getDecorView()));
        AppDriver.screenshot(main, new File("/work/builds/accounts/me1.png"));
        main.findViewById(R.id.sigup_text).performClick();
        Activity reg = AppDriver.followStarted();
        System.out.println("REG " + reg + " " + AppDriver.texts(reg.getWindow().getDecorView()));
        AppDriver.screenshot(reg, new File("/work/builds/accounts/reg1.png"));
        String name = "user" + System.nanoTime() % 100000;
        ((EditText) reg.findViewById(R.id.user_input)).setText(name);
        ((EditText) reg.findViewById(R.id.password_input)).setText("secret1");
        ((EditText) reg.findViewById(R.id.password_confirm_input)).setText("secret1");
        reg.findViewById(R.id.btn_submit).performClick();
        AppDriver.waitFor(10000, reg::isFinishing);
        System.out.println("REG finishing " + reg.isFinishing() + " " + AppDriver.texts(reg.getWindow().getDecorView()));
        AppDriver.idle(1000);
        System.out.println("ME " + AppDriver.texts(main.getWindow().getDecorView()));
        AppDriver.screenshot(main, new File("/work/builds/accounts/me2.png"));
    }
}
