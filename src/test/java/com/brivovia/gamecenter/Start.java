package com.brivovia.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.brivovia.community.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

import stubserver.StubServer;

/**
 * The start command: runs the stand-in server, launches MainActivity as the launcher does (through the
 * first-run guide), waits for the home page, prints the texts on screen and saves target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = BrivoViaApplication.class)
public class Start {

    /** The stand-in server is up before the app's process starts, as the real one always is. */
    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    public static void main(String[] args) throws Exception {
        // The app's log and the host's notices go to a file, so the console shows what is on screen.
        File log = new File("target/start.log");
        log.getParentFile().mkdirs();
        PrintStream file = new PrintStream(new FileOutputStream(log), true);
        System.setErr(file);
        org.junit.runner.Result result = JUnitCore.runClasses(Start.class);
        System.out.println("Log: " + log.getAbsolutePath());
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        StubServer.stop();
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.err;
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = AppDriver.launch(launcher);
        if (activity instanceof UserGuideActivity) {
            ViewGroup pages = activity.findViewById(R.id.viewpage);
            System.out.println("First launch: the user guide (" + pages.getChildCount() + " pages); tapping the last one");
            pages.getChildAt(pages.getChildCount() - 1).performClick();
            activity = AppDriver.followStarted();
        }
        final Activity home = activity;
        AppDriver.waitFor(30000, () -> {
            ViewGroup panels = home.findViewById(R.id.main_container);
            return panels != null && panels.getChildCount() > 1;
        });
        AppDriver.scrollThrough(home.findViewById(R.id.main_scroll_view));
        AppDriver.idle(1000);
        System.out.println("Home page:");
        for (String text : AppDriver.texts(home.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        File png = new File("target/start.png");
        AppDriver.screenshot(home, png);
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }
}
