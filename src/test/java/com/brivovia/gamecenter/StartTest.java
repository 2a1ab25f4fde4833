/*
 * Checks the start from the launcher. A first launch passes through UserGuideActivity to
 * MainActivity, whose panels come from the server. A start with the server stopped falls back to
 * the bundled raw index. The server is started once for the class; the second test stops it and
 * starts it again in finally. homeTexts waits for the panels, scrolls through them and collects
 * every text on screen. The tests match those texts against known titles and check the prefs
 * written at start, including the index version that separates the server page from the bundled
 * one.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.service.AlarmIntentService;
import com.brivovia.gamecenter.util.Util;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher start through the first-run guide to the home page panels. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** The stand-in server is up before the app's process starts, as the real one always is. */
    @BeforeClass
    public static void server() {
        AppDriver.startServer();
    }

    @Test
    public void firstLaunchGoesThroughGuideToHomePanelsFromServer() throws Exception {
        // Uses the launch intent the package manager resolves for this package, so the start
        // enters the app as the launcher does.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity guide = AppDriver.launch(launcher);
        assertTrue(guide instanceof UserGuideActivity);
        // Not the GP channel: no user-experience row.
        assertEquals(View.GONE, guide.findViewById(R.id.llUx).getVisibility());
        ViewGroup pages = guide.findViewById(R.id.viewpage);
        // Clicking the last guide page moves on to home.
        pages.getChildAt(pages.getChildCount() - 1).performClick();
        Activity home = AppDriver.followStarted();

        List<String> texts = homeTexts(home);
        // Panel titles and game names expected from the server's home data; on failure, the
        // message prints all the texts.
        assertTrue(texts.toString(), texts.containsAll(List.of("Hot games", "Sky Racer", "Players are downloading",
                "Empire Age", "Sky Racer starter pack", "Top games", "Block Quest")));
        // Pulling down at the top shows the refresh header at the top of the page.
        ScrollView scroll = home.findViewById(R.id.main_scroll_view);
        TextView hint = scroll.findViewById(R.id.xlistview_header_hint_textview);
        // Simulates a pull down: a press at y=100, then moves every 20 px from 120 to 500, all
        // timed from one start. That drags 400 px in total.
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 500; y += 20) {
            scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        AppDriver.idle(100);
        // The hint must read the release text and also lie on screen, not merely have its text
        // set.
        assertEquals("Release to refresh", hint.getText().toString());
        assertTrue(hint.getGlobalVisibleRect(new Rect()));
        // Lifting at y=500 switches the header to refreshing.
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, 100, 500, 0));
        assertEquals("Refreshing...", hint.getText().toString());
        // Shown from the server's answer: the bundled default page was never read.
        assertEquals("", Prefs.getSharedPreferences().getString(
                BrivoViaApplication.getInstance().getHomeIndexDataHelper().getCurrentIndexVerPref(), ""));
        // Passing the guide stores its flag under the current version code.
        assertTrue(Prefs.getSharedPreferences().getBoolean("pref_key_user_guide_" + Util.getVersionCode(home), false));
        // The device specs were posted, the download service is bound, and the alarm receiver got
        // ACTION_INITIAL (it passes it on to the alarm service).
        assertTrue(Prefs.getSharedPreferences().getBoolean("pref_posted_device_specs", false));
        // Once home is up, the application must already hold the bound download service.
        assertTrue(BrivoViaApplication.getInstance().getBoundDownloadService() != null);
        // The alarm service may start later, so the started-service list is polled for up to 5 s.
        assertTrue(AppDriver.waitFor(5000, () -> shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()
                .stream().anyMatch(i -> i.getComponent().getClassName().equals(AlarmIntentService.class.getName())
                        && "ACTION_INITIAL".equals(i.getAction()))));
    }

    @Test
    public void serverStoppedShowsBundledDefaultPage() throws Exception {
        // Marks the guide as seen, so MainActivity opens directly.
        Prefs.getSharedPreferences().edit()
                .putBoolean("pref_key_user_guide_" + Util.getVersionCode(RuntimeEnvironment.getApplication()), true).commit();
        // With the server stopped, the home request cannot be answered, so home must come from the
        // bundled raw index.
        StubServer.stop();
        try {
            Activity home = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
            assertFalse(home instanceof UserGuideActivity);
            List<String> texts = homeTexts(home);
            assertTrue(texts.toString(), texts.containsAll(List.of("Hot games", "Ninja Run", "Top games")));
            String ver;
            // Reads ver from the raw index resource; the stored index version must equal it, while
            // after a server-fed start it stays empty.
            try (InputStream in = home.getResources().openRawResource(R.raw.index)) {
                ver = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getString("ver");
            }
            assertEquals(ver, Prefs.getSharedPreferences().getString(
                    BrivoViaApplication.getInstance().getHomeIndexDataHelper().getCurrentIndexVerPref(), ""));
        } finally {
            // Starts the server again in finally, even when an assertion failed.
            AppDriver.startServer();
        }
    }

    /** Waits for the panels, scrolls through them so each loads, and returns the texts on screen. */
    private static List<String> homeTexts(Activity home) {
        // The same readiness check used elsewhere: main_container has more than one child.
        assertTrue(AppDriver.waitFor(20000, () -> {
            ViewGroup panels = home.findViewById(R.id.main_container);
            return panels != null && panels.getChildCount() > 1;
        }));
        // Scrolling through the whole scroll view lets panels that load when shown fill in before
        // their texts are read.
        AppDriver.scrollThrough(home.findViewById(R.id.main_scroll_view));
        return AppDriver.texts(home.getWindow().getDecorView());
    }
}
