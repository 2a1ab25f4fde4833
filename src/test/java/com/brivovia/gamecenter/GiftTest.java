package com.brivovia.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** Issue 13: gift center, received gifts, a game's gifts, claiming a code. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GiftTest {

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
        AppDriver.waitFor(3000, () -> main.findViewById(R.id.llNavigationGifts) != null);
        View nav = main.findViewById(R.id.llNavigationGifts);
        System.out.println("NAV " + nav);
        if (nav != null) {
            nav.performClick();
        } else {
            PageSwitcher.switchToSubPage(main, 4097);
        }
        Activity sub = AppDriver.followStarted();
        AppDriver.idle(4000);
        System.out.println("TEXTS " + AppDriver.texts(sub.getWindow().getDecorView()));
        android.widget.GridView grid = sub.findViewById(R.id.gift_center_grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity det = AppDriver.followStarted();
        AppDriver.idle(4000);
        System.out.println("DET " + AppDriver.texts(det.getWindow().getDecorView()));
        AppDriver.screenshot(det, new File("/work/builds/gifts/det.png"));
        android.widget.ListView list = det.findViewById(R.id.giftFragmentList);
        list.getChildAt(0).findViewById(R.id.giftFragmentTabGetBtn).performClick();
        AppDriver.idle(500);
        Intent next = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        System.out.println("NEXT " + next + " " + (next == null ? null : next.getExtras()));
    }
}
