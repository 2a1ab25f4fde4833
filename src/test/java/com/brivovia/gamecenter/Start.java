package com.brivovia.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.brivovia.community.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import stubserver.StubServer;

/**
 * The start command: runs the stand-in server, launches MainActivity as the launcher does (through the
 * first-run guide), waits for the home page, prints the texts on screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = BrivoViaApplication.class)
public class Start {

    public static void main(String[] args) {
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        StubServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        AppDriver.startServer();
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = AppDriver.launch(launcher);
        if (activity instanceof UserGuideActivity) {
            System.out.println("First launch: " + AppDriver.texts(activity.getWindow().getDecorView()));
            View pager = activity.findViewById(R.id.viewpage);
            ViewGroup pages = (ViewGroup) pager;
            pages.getChildAt(pages.getChildCount() - 1).performClick();
            activity = AppDriver.followStarted();
        }
        final Activity home = activity;
        AppDriver.waitFor(30000, () -> {
            ViewGroup panels = home.findViewById(R.id.main_container);
            return panels != null && panels.getChildCount() > 1;
        });
        AppDriver.idle(2000);
        for (String text : AppDriver.texts(home.getWindow().getDecorView())) {
            System.out.println(text);
        }
        File png = new File("target/start.png");
        AppDriver.screenshot(home, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
