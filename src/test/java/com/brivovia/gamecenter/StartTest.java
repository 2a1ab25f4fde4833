package com.brivovia.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.brivovia.community.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstLaunchThroughGuideToHome() throws Exception {
        ShadowLog.stream = System.out;
        AppDriver.startServer();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = AppDriver.launch(launcher);
        assertTrue(activity instanceof UserGuideActivity);
        ViewGroup pages = activity.findViewById(R.id.viewpage);
        pages.getChildAt(pages.getChildCount() - 1).performClick();
        final Activity home = AppDriver.followStarted();
        AppDriver.waitFor(20000, () -> {
            ViewGroup panels = home.findViewById(R.id.main_container);
            return panels != null && panels.getChildCount() > 1;
        });
        System.out.println(AppDriver.texts(home.getWindow().getDecorView()));
    }
}
