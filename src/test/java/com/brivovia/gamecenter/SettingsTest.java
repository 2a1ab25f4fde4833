/*
 * Tests the action-bar menu and what it opens. That covers settings with its language, feedback,
 * check update and about rows, along with the exit and old-client prompts on back, the game-mode
 * shortcut and the consent gate. setUp starts the server, sets the language from LanguageManager
 * and marks the user guide as seen; home() then launches MainActivity and waits for panels. The
 * helpers tap popup menu items by id, tap list rows by their text, read the latest showing dialog
 * and run a started IntentService by hand. They also read fields of the server's store by
 * reflection, so a test can check what was posted or change what the server answers.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.SubActivity;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.manager.LanguageManager;
import com.brivovia.gamecenter.service.CheckUpgradeService;
import com.brivovia.gamecenter.util.BusinessUtil;
import com.brivovia.gamecenter.util.Util;

import org.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, language, feedback, about, agreement, upgrade check, exit and the game-mode shortcut. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The application context, set in setUp before each test.
     */
    private Context ctx;

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        ctx = RuntimeEnvironment.getApplication();
        // Sets GlobalVars.currentLanguage from LanguageManager before any activity launches, so
        // the first screen starts in that language.
        GlobalVars.currentLanguage = LanguageManager.checkLanguage(ctx);
        Prefs.getSharedPreferences().edit().putBoolean("pref_key_user_guide_" + Util.getVersionCode(ctx), true).commit();
    }

    private Activity home() throws Exception {
        final Activity home = AppDriver.launch(new Intent(ctx, MainActivity.class));
        // Home is ready once main_container has more than one child; 20 s allows time for the
        // server round trip.
        assertTrue(AppDriver.waitFor(20000, () -> {
            ViewGroup panels = home.findViewById(R.id.main_container);
            return panels != null && panels.getChildCount() > 1;
        }));
        return home;
    }

    /** Opens the action bar's menu and taps the item with the given id. */
    private void menu(Activity activity, int itemId) {
        activity.findViewById(R.id.action_bar_menu).performClick();
        // The menu appears in a popup window, and the item is found by id in the latest popup's
        // content view; for example, 1000 opens settings.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(itemId).performClick();
        AppDriver.idle(100);
    }

    private Activity settings() throws Exception {
        // Menu item 1000 opens settings, as menuOpensLikeUsDownloadsAndSettingsWithItsFourRows
        // checks.
        menu(home(), 1000);
        return AppDriver.followStarted();
    }

    private List<String> rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        // populateItems has the shadow ListView create its rows, so their texts can be read
        // without a real layout pass.
        shadowOf(list).populateItems();
        return AppDriver.texts(list);
    }

    private void tapRow(Activity activity, int listId, String text) {
        ListView list = activity.findViewById(listId);
        shadowOf(list).populateItems();
        // Finds the first row whose views contain the text, then clicks that row's child view at
        // the same index.
        int i = shadowOf(list).findIndexOfItemContainingText(text);
        list.performItemClick(list.getChildAt(i), i, i);
        AppDriver.idle(100);
    }

    private String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns an empty string when no dialog exists or the latest one is no longer showing.
        // Otherwise it returns every text joined by a bar, for example Exit|Do you want to
        // exit?|No|Yes.
        return d == null || !d.isShowing() ? "" : String.join("|", AppDriver.texts(d.getWindow().getDecorView()));
    }

    /** A field of the stand-in server's store (its data and what it was sent). */
    private static Object server(String field) throws Exception {
        // Reads the static field store of stubserver.StubServer and then the named field of that
        // store, both by reflection. The live object comes back, so changing it, as the tests do
        // with client, changes what the server answers.
        Field f = Class.forName("stubserver.StubServer").getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(null);
        Field g = store.getClass().getDeclaredField(field);
        g.setAccessible(true);
        return g.get(store);
    }

    private void tapDialog(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        AppDriver.idle(100);
    }

    /** Does the host's part for the next service of the given class that the app started. */
    private void runService(Class<? extends IntentService> cls) {
        Intent i;
        // Takes started services off the queue until one of the wanted class turns up. The intents
        // skipped on the way are used up and no later call will see them.
        do {
            i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (i != null && !cls.getName().equals(i.getComponent().getClassName()));
        assertNotNull(cls.getSimpleName() + " not started", i);
        // The service is built with the intent that was found, and its handler runs here on the
        // test thread.
        Robolectric.buildIntentService(cls, i).create().handleIntent();
        AppDriver.idle(100);
    }

    private List<String> texts(Activity a) {
        return AppDriver.texts(a.getWindow().getDecorView());
    }

    @Test
    public void menuOpensLikeUsDownloadsAndSettingsWithItsFourRows() throws Exception {
        Activity home = home();
        // Item 1001 starts WebViewActivity, passing the like_us_url string as its url extra.
        menu(home, 1001);
        Intent likeUs = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), likeUs.getComponent().getClassName());
        assertEquals(ctx.getString(R.string.like_us_url), likeUs.getStringExtra("url"));
        // Item 1002 starts AppManagerActivity.
        menu(home, 1002);
        assertEquals(AppManagerActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        menu(home, 1000);
        Activity settings = AppDriver.followStarted();
        assertTrue(settings instanceof SubActivity);
        // The settings list must show exactly these four rows, in this order.
        assertEquals(Arrays.asList(ctx.getString(R.string.language), ctx.getString(R.string.feedback),
                ctx.getString(R.string.check_update), ctx.getString(R.string.about)), rows(settings, R.id.setting_list));
    }

    @Test
    public void languageSwitchRestartsHomeInArabicAndBack() throws Exception {
        // Row 1 of the language list switches to Arabic: home then shows the expected Arabic text
        // and the layout runs right to left. Row 0 switches back to English.
        Activity home = chooseLanguage(home(), 1);
        assertTrue(texts(home).toString(), texts(home).contains("\u0627\u0644\u0631\u0626\u064a\u0633\u064a\u0629"));
        assertTrue(Util.isRTL());
        home = chooseLanguage(home, 0);
        assertTrue(texts(home).toString(), texts(home).contains("Home"));
        assertFalse(Util.isRTL());
    }

    private Activity chooseLanguage(Activity home, int row) throws Exception {
        menu(home, 1000);
        Activity settings = AppDriver.followStarted();
        tapRow(settings, R.id.setting_list, settings.getString(R.string.language));
        Activity lang = AppDriver.followStarted();
        ListView list = lang.findViewById(R.id.language_list);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(row), row, row);
        // Advances the main looper by 300 ms, so work posted after the choice has run before the
        // started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The restart intent carries update_language set to true, and launching it gives a new
        // home page in the chosen language.
        assertTrue(restart.getBooleanExtra("update_language", false));
        final Activity next = AppDriver.launch(restart);
        AppDriver.waitFor(20000, () -> ((ViewGroup) next.findViewById(R.id.main_container)).getChildCount() > 1);
        return next;
    }

    @Test
    public void feedbackIsStoredAndABadEmailIsRefused() throws Exception {
        Activity settings = settings();
        tapRow(settings, R.id.setting_list, ctx.getString(R.string.feedback));
        Activity form = AppDriver.followStarted();
        // nanoTime makes the content unique, so the check below cannot match feedback stored by an
        // earlier run.
        String text = "Settings feedback " + System.nanoTime();
        ((TextView) form.findViewById(R.id.feedback_content)).setText(text);
        ((TextView) form.findViewById(R.id.feedback_email)).setText("not-an-email");
        // A malformed email is refused before anything is sent, and the refusal shows as the
        // email_wrong toast.
        form.findViewById(R.id.feedback_submit_btn).performClick();
        assertEquals(ctx.getString(R.string.email_wrong), ShadowToast.getTextOfLatestToast());

        ((TextView) form.findViewById(R.id.feedback_email)).setText("player@example.com");
        form.findViewById(R.id.feedback_submit_btn).performClick();
        // The server's list of received feedback. It is read under its own lock while the server
        // may still be adding to it.
        final List<?> stored = (List<?>) server("feedback");
        assertTrue(AppDriver.waitFor(5000, () -> {
            synchronized (stored) {
                // Each stored entry is expected to hold contact= plus the email, a newline, then
                // the content.
                return stored.toString().contains("contact=player@example.com\n" + text);
            }
        }));
        // After the send, a dialog with the feedback_tips text shows, and confirming it finishes
        // the form.
        assertTrue(dialogText().contains(ctx.getString(R.string.feedback_tips)));
        tapDialog(R.id.tv_confirm);
        assertTrue(form.isFinishing());
    }

    @Test
    public void aboutShowsVersionRatesAndCheckUpdateWhenLatest() throws Exception {
        Activity settings = settings();
        tapRow(settings, R.id.setting_list, ctx.getString(R.string.about));
        Activity about = AppDriver.followStarted();
        // The llUx row is hidden in this channel, as it is on the guide page in StartTest.
        assertEquals(View.GONE, about.findViewById(R.id.llUx).getVisibility());
        assertEquals(ctx.getString(R.string.app_version) + Util.getVersionName(ctx),
                ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        about.findViewById(R.id.llRateClient).performClick();
        // Rating opens the market details URI for this package.
        assertEquals("market://details?id=" + ctx.getPackageName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Sets the server's newest versionCode to the installed one, so the check finds nothing
        // newer. The finally block restores it, so other tests still see an update.
        JSONObject client = (JSONObject) server("client");
        int newest = client.getInt("versionCode");
        client.put("versionCode", Util.getVersionCode(ctx));
        try {
            about.findViewById(R.id.llCheckupdate).performClick();
            // The checking dialog shows as soon as the row is tapped, before the service is run by
            // hand.
            assertTrue(dialogText().contains(ctx.getString(R.string.checking)));
            runService(CheckUpgradeService.class);
        } finally {
            client.put("versionCode", newest);
        }
        // With equal version codes, the result is the client_latest_version toast.
        assertEquals(ctx.getString(R.string.client_latest_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkUpdateOffersANewerVersionAndDownloadsIt() throws Exception {
        Activity settings = settings();
        tapRow(settings, R.id.setting_list, ctx.getString(R.string.check_update));
        // Tapping check_update starts CheckUpgradeService, and running it shows the upgrade dialog
        // with the server's desc text.
        runService(CheckUpgradeService.class);
        JSONObject client = (JSONObject) server("client");
        String shown = dialogText();
        assertTrue(shown, shown.contains(ctx.getString(R.string.upgrade)) && shown.contains(client.getString("desc")));

        // Confirming starts the service again, now to download. Afterwards an install intent with
        // the APK MIME type points at a non-empty file.
        tapDialog(R.id.tv_confirm);
        runService(CheckUpgradeService.class);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
    }

    @Test
    public void backOnHomeAsksToExitAndYesCloses() throws Exception {
        Activity home = home();
        // A back key down on home opens the exit dialog instead of closing; tv_confirm, the Yes
        // button, finishes home.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idle(100);
        assertEquals("Exit|Do you want to exit?|No|Yes", dialogText());
        tapDialog(R.id.tv_confirm);
        assertTrue(home.isFinishing());
    }

    @Test
    public void backWithTheOldClientInstalledOffersItsRemoval() throws Exception {
        // Registers a package named com.brivovia.booster with the shadow package manager, so the
        // app finds it installed.
        PackageInfo old = new PackageInfo();
        old.packageName = "com.brivovia.booster";
        old.applicationInfo = new ApplicationInfo();
        old.applicationInfo.packageName = old.packageName;
        shadowOf(ctx.getPackageManager()).installPackage(old);
        Activity home = home();
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppDriver.idle(100);
        assertTrue(dialogText().contains(ctx.getString(R.string.remove_old_version)));
        tapDialog(R.id.tv_confirm);
        // Confirming the removal prompt starts ACTION_DELETE with that package's package: URI.
        Intent remove = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, remove.getAction());
        assertEquals("package:com.brivovia.booster", remove.getDataString());
    }

    @Test
    public void gameModeAddsTheShortcutOnceThenSaysSo() throws Exception {
        Activity home = home();
        menu(home, 1003);
        // addToDeskTopBtn in the game-mode dialog pins the shortcut. The shortcut is polled for up
        // to 5 s until exactly one is pinned.
        tapDialog(R.id.addToDeskTopBtn);
        final ShortcutManager shortcuts = ctx.getSystemService(ShortcutManager.class);
        assertTrue(AppDriver.waitFor(5000, () -> shortcuts.getPinnedShortcuts().size() == 1));
        ShortcutInfo pinned = shortcuts.getPinnedShortcuts().get(0);
        assertEquals(ctx.getString(R.string.game_short_cut), pinned.getShortLabel().toString());
        // The shortcut carries the game_short_cut label and opens AppManagerActivity.
        assertEquals(AppManagerActivity.class.getName(), pinned.getIntent().getComponent().getClassName());

        // A second request pins nothing new and only shows the games_short_cut_added toast.
        menu(home, 1003);
        assertEquals(ctx.getString(R.string.games_short_cut_added), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void consentGateShowsPolicyUntilAcceptedThenHome() throws Exception {
        // Replaces BusinessUtil's static channelId with kd_25 by reflection, a channel the test
        // expects to show the consent gate. The finally block puts the old value back.
        Field channel = BusinessUtil.class.getDeclaredField("channelId");
        channel.setAccessible(true);
        Object before = channel.get(null);
        channel.set(null, "kd_25");
        try {
            // Clears the stored agreement so the gate shows on launch.
            Prefs.getSharedPreferences().edit().putBoolean("pre_key_ux_agree", false).commit();
            Activity policy = AppDriver.launch(new Intent(ctx, MainActivity.class));
            // Launching MainActivity yields a SubActivity showing the policy text instead of home.
            assertTrue(policy instanceof SubActivity);
            assertTrue(((TextView) policy.findViewById(R.id.tvContent)).getText().toString().startsWith("Privacy Policy"));
            policy.findViewById(R.id.btnAccept).performClick();
            assertTrue(Prefs.getSharedPreferences().getBoolean("pre_key_ux_agree", false));
            // Accepting only stores the flag; pressing back then starts MainActivity, which now
            // shows home.
            policy.onBackPressed();
            Activity home = AppDriver.followStarted();
            assertTrue(home instanceof MainActivity);
            assertNotNull(home.findViewById(R.id.main_container));
        } finally {
            channel.set(null, before);
        }
    }
}
