/*
 * Robolectric tests for push messages and alarms, driven the way the system would drive them.
 * Messages are delivered as the receive broadcast the push client sends, and because Robolectric
 * queues started services instead of running them, runStartedServices builds and runs the wanted
 * service by hand, often inside a waitFor loop. Notifications are found by title in the shadow
 * NotificationManager, and a tap is replayed by launching the intent saved in the notification's
 * PendingIntent. The notification database and preferences are shared across the suite, so checks
 * only require that a row exists rather than that it was just created. Server state is read by
 * reflection.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.brivovia.community.GCMIntentService;
import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.NGBaseFragmentActivity;
import com.brivovia.gamecenter.activity.SubActivity;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.db.NotificationDAO;
import com.brivovia.gamecenter.fragment.FragmentFactory;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.manager.LanguageManager;
import com.brivovia.gamecenter.service.AlarmIntentService;
import com.brivovia.gamecenter.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push registration, push messages and their notifications, the message center, the alarms. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * Application context for the current test, set in setUp.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        app = RuntimeEnvironment.getApplication();
        // Marks the user guide pref for this build's version code, so every MainActivity launch in
        // these tests uses the same stored flag.
        Prefs.getSharedPreferences().edit().putBoolean("pref_key_user_guide_" + Util.getVersionCode(app), true).commit();
    }

    /** On start the app registers with the push service (the server gets the id) and pulls the pending messages. */
    @Test
    public void startRegistersForPushAndPullsPendingMessages() throws Exception {
        // An earlier test's start may still have stamped the hourly throttle into this app's prefs.
        Prefs.getSharedPreferences().edit().remove("pref_last_gcm_register_timestamp").commit();
        AppDriver.launch(new Intent(app, MainActivity.class));
        // Each poll runs any queued GCMIntentService starts, since registration finishes inside
        // that service and stores the id pref.
        assertTrue(AppDriver.waitFor(20000, () -> {
            runStartedServices(GCMIntentService.class);
            return !Prefs.getSharedPreferences().getString("pref_key_gcm_id", "").isEmpty();
        }));
        String regId = Prefs.getSharedPreferences().getString("pref_key_gcm_id", "");
        assertTrue(AppDriver.waitFor(5000, () -> serverRegistrations().containsKey(regId)));
        // The server must store the id under the sender id the app saved alongside it.
        assertEquals(Prefs.getSharedPreferences().getString("pref_key_gcm_send_id", ""), serverRegistrations().get(regId));

        // The server's pending message is stored (the database outlives a test in the whole suite, so an
        // earlier start may have stored and shown it already).
        NotificationDAO dao = BrivoViaApplication.getInstance().getBrivoViaDAO().getNotificationDAO();
        // Message code 1 is the server's pending message; it may already be stored from an earlier
        // test.
        assertTrue(AppDriver.waitFor(5000, () -> dao.getNotificationsForShowByCode(1) != null));
        assertEquals("New gift for Sky Racer", dao.getNotificationsForShowByCode(1).title);
    }

    /** A push message about a game shows a notification; its tap opens the game's details. */
    @Test
    public void gameMessageShowsNotificationAndTapOpensDetails() throws Exception {
        // A type 1 message linking to game 1's details; deliver broadcasts it and runs the push
        // service.
        deliver(new JSONObject().put("code", 18001).put("type", 1).put("title", "Sky Racer update")
                .put("content", "New tracks are out.").put("url", "9game://game.detail?gameId=1"));
        Notification n = waitForNotification("Sky Racer update");
        assertEquals("New tracks are out.", n.extras.getString(Notification.EXTRA_TEXT));
        // Launching the saved intent stands for the user's tap on the notification.
        Activity details = AppDriver.launch(shadowOf(n.contentIntent).getSavedIntent());
        assertTrue(AppDriver.waitFor(10000, () -> AppDriver.texts(details.getWindow().getDecorView())
                .contains("Race across the clouds. Sky Racer is a small demo game of the stand-in catalogue.")));

        // the game id is read by name, whatever follows it
        deliver(new JSONObject().put("code", 18009).put("type", 1).put("title", "Ninja Run event")
                .put("content", "Join now.").put("url", "9game://game.detail?gameId=4&from=push"));
        Intent tap = shadowOf(waitForNotification("Ninja Run event").contentIntent).getSavedIntent();
        // The trailing from=push does not disturb parsing: gameId=4 still yields 4.
        assertEquals(4, tap.getBundleExtra(NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_ARGS).getInt("gameid"));
    }

    /** A gift message's tap opens that gift's detail page. */
    @Test
    public void giftMessageTapOpensTheGiftDetail() throws Exception {
        deliver(new JSONObject().put("code", 18002).put("type", 1).put("title", "Gift for Ninja Run")
                .put("content", "Claim it now.").put("url", "9game://ka.detail?gameId=4&kaId=1003"));
        // kaId=1003 in the link selects the gift whose name and text the detail page must show.
        Intent tap = shadowOf(waitForNotification("Gift for Ninja Run").contentIntent).getSavedIntent();
        Activity detail = AppDriver.launch(tap);
        assertTrue(AppDriver.waitFor(10000, () -> AppDriver.texts(detail.getWindow().getDecorView())
                .containsAll(Arrays.asList("Ninja Run shuriken set", "A golden shuriken set"))));
    }

    /** A message asking for the lock screen opens the popup; tapping its text routes like a notification tap. */
    @Test
    public void lockScreenMessageOpensThePopupAndItsTapRoutes() throws Exception {
        deliver(new JSONObject().put("code", 18003).put("type", 1).put("title", "Weekend event")
                .put("content", "Double coins all weekend.").put("url", "9game://game.detail?gameId=2")
                .put("notify_type", 3));
        assertTrue(AppDriver.waitFor(10000, () -> {
            // peek leaves the intent queued, so followStarted can take the same activity
            // afterwards.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && AlarmHandlerActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        Activity popup = AppDriver.followStarted();
        // Only the title and content are shown, nothing else.
        assertEquals("[Weekend event, Double coins all weekend.]", AppDriver.texts(popup.getWindow().getDecorView()).toString());
        popup.findViewById(R.id.tvMsg).performClick();
        // Tapping the text finishes the popup and starts the routed page; the detail fragment type
        // and game 2 come from the message's link.
        assertTrue(popup.isFinishing());
        Intent routed = shadowOf(app).getNextStartedActivity();
        assertEquals(FragmentFactory.FRAGMENT_TYPE_DETAIL, routed.getIntExtra(NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_TYPE, 0));
        assertEquals(2, routed.getBundleExtra(NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_ARGS).getInt("gameid"));
    }

    /** An "adapterdetail" message names two games; off 2G its tap opens the second one's details. */
    @Test
    public void adapterDetailMessageOpensTheSecondGameOffTwoG() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports a connected Wi-Fi network, so the app is not on 2G when it routes the tap.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        deliver(new JSONObject().put("code", 18006).put("type", 1).put("title", "Pick your version")
                .put("content", "Lite or full.").put("url", "9game://adapterdetail?gameids=3,5"));
        Intent tap = shadowOf(waitForNotification("Pick your version").contentIntent).getSavedIntent();
        // The tap goes through NotificationDirectActivity, which picks the game; with gameids=3,5
        // off 2G it must pass on game 5.
        assertEquals(NotificationDirectActivity.class.getName(), tap.getComponent().getClassName());
        Activity details = AppDriver.launch(tap);
        assertEquals(5, details.getIntent().getBundleExtra(NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_ARGS).getInt("gameid"));
    }

    /**
     * The "me" tab's Messages row opens the message center, which lists system and gift messages apart (a
     * message whose link opens nothing is not kept); a click marks one read and opens its gift.
     */
    @Test
    public void messageCenterListsSystemAndGiftMessagesAndMarksAClick() throws Exception {
        // A link to the home page; the message center must not list it.
        deliver(new JSONObject().put("code", 18007).put("type", 1).put("title", "Welcome back")
                .put("content", "See what is new.").put("url", "9game://home"));
        deliver(new JSONObject().put("code", 18004).put("type", 1).put("title", "System news")
                .put("content", "Servers are faster.").put("url", "9game://game.detail?gameId=1"));
        deliver(new JSONObject().put("code", 18005).put("type", 1).put("title", "Gift news")
                .put("content", "A new pack.").put("url", "9game://ka.detail?gameId=1&kaId=1001"));
        // Waiting for both notifications ensures both messages were handled before the message
        // center is opened.
        waitForNotification("System news");
        waitForNotification("Gift news");
        Activity main = AppDriver.launch(new Intent(app, MainActivity.class));
        main.findViewById(R.id.btnBottomPersonalCenter).performClick();
        AppDriver.idle(500);
        // With no user logged in, the personal center shows this list, which holds the Messages
        // row.
        ListView rows = main.findViewById(R.id.no_login_list);
        View messages = row(rows, "Messages");
        rows.performItemClick(messages, rows.getPositionForView(messages), 0);
        Activity center = AppDriver.followStarted();
        // The gift list appears last, so waiting for it means both lists have been built.
        assertTrue(AppDriver.waitFor(5000, () -> messageList(center, "Gift news") != null));
        ListView system = messageList(center, "System news");
        ListView gifts = messageList(center, "Gift news");
        assertTrue(system != gifts);
        assertFalse(AppDriver.texts(system).contains("Welcome back"));
        // Unread rows carry the "New" label; the date is removed because it depends on when the
        // message arrived.
        assertEquals("[New, System news, Servers are faster.]", withoutDate(row(system, "System news")));
        assertEquals("[New, Gift news, A new pack.]", withoutDate(row(gifts, "Gift news")));

        center.findViewById(R.id.giftMessageBtn).performClick();
        View giftRow = row(gifts, "Gift news");
        int position = gifts.getPositionForView(giftRow);
        // The id argument repeats the position, matching how the list's click handler is called.
        gifts.performItemClick(giftRow, position, position);
        AppDriver.idle(100);
        // The "New" label is gone once the row is clicked.
        assertEquals("[Gift news, A new pack.]", withoutDate(row(gifts, "Gift news")));
        Intent giftDetail = shadowOf(app).getNextStartedActivity();
        // The gift id comes from kaId=1001 in the message link and is passed as a long.
        assertEquals(1001L, giftDetail.getBundleExtra(NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_ARGS).getLong("giftid"));
        // The click is saved in the background, so the test waits for the stored count; the other
        // message's count must stay 0.
        assertTrue(AppDriver.waitFor(5000, () -> BrivoViaApplication.getInstance().getBrivoViaDAO().getNotificationDAO()
                .getNotificationsForShowByCode(18005).getClick() == 1));
        assertEquals(0, BrivoViaApplication.getInstance().getBrivoViaDAO().getNotificationDAO()
                .getNotificationsForShowByCode(18004).getClick());

        // in Arabic the gift page is page 0, and a launch asking for the gift tab opens it
        GlobalVars.currentLanguage = LanguageManager.LANG_ARABIC;
        // A copy of the center's intent with openTabId set, so the same page is launched again
        // asking for the gift tab.
        Activity arabic = AppDriver.launch(new Intent(center.getIntent()).putExtra("openTabId", R.id.giftMessageBtn));
        assertTrue(AppDriver.waitFor(5000, () -> messageList(arabic, "Gift news") != null));
        assertEquals(0, ((ViewPager) arabic.findViewById(R.id.message_center_view_pager)).getCurrentItem());
        assertTrue(((RadioButton) arabic.findViewById(R.id.giftMessageBtn)).isChecked());

        // leaving while the stored messages are still being read ends quietly
        ActivityController<SubActivity> left = Robolectric.buildActivity(SubActivity.class, center.getIntent()).create().start();
        // Sleeps in 20 ms steps while the main looper has nothing queued, at most 100 times (2 s),
        // so the destroy below happens once the stored messages' read has posted work.
        for (int i = 0; i < 100 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(20);
        }
        // Destroyed before the queued work runs; idle(300) then runs it, and the test passes if
        // nothing throws.
        left.destroy();
        AppDriver.idle(300);
    }

    /** The alarms started with the app run the daily task, which refreshes a logged-in session. */
    @Test
    public void dailyAlarmRefreshesTheSession() throws Exception {
        Bundle args = new Bundle();
        args.putString("from", "ucenter");
        Activity login = AppDriver.launch(new Intent(app, AccountDispatcherActivity.class)
                .putExtra(NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_ARGS, args));
        ((EditText) login.findViewById(R.id.email_input)).setText("alice");
        ((EditText) login.findViewById(R.id.password_input)).setText("alice123");
        login.findViewById(R.id.btn_submit).performClick();
        // Login finishes after a server round trip, so the session id is read only after the wait.
        assertTrue(AppDriver.waitFor(10000, () -> AccountManager.getInstance().isLogined()));
        String session = AccountManager.getInstance().getAccount().getSessionId();

        // The application sends ACTION_INITIAL 2 s after start; the service runs its tasks.
        assertTrue(AppDriver.waitFor(10000, () -> {
            // Running queued AlarmIntentService starts on each poll lets the initial action and
            // its daily task execute.
            runStartedServices(AlarmIntentService.class);
            return !session.equals(AccountManager.getInstance().getAccount().getSessionId());
        }));
        // A stored time under the hourly action's key shows the hourly task also ran.
        assertTrue(Prefs.getSharedPreferences().getLong(AlarmIntentService.ACTION_HOUR_INTERVAL, 0) > 0);
        boolean nextDay = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            // True if any alarm carries the daily action and fires more than 23 hours from now (23
            // × 60 × 60 × 1000 = 82,800,000 ms), so a run about a day ahead passes.
            nextDay |= AlarmIntentService.ACTION_DAY_INTERVAL.equals(shadowOf(alarm.operation).getSavedIntent().getAction())
                    && alarm.getTriggerAtMs() > System.currentTimeMillis() + 23 * 60 * 60 * 1000L;
        }
        assertTrue("next daily run scheduled", nextDay);
    }

    // ---- helpers ----

    /** The message center's list showing the text, or null. */
    private static ListView messageList(Activity center, String text) {
        // Gathers every message_list in the window, since the system and gift pages each have one.
        List<View> lists = new ArrayList<>();
        collectLists(center.getWindow().getDecorView(), lists);
        for (View list : lists) {
            if (AppDriver.texts(list).contains(text)) {
                return (ListView) list;
            }
        }
        // Null lets a waitFor caller keep polling until the list is built.
        return null;
    }

    private static void collectLists(View view, List<View> out) {
        // A matched list is not searched further, so lists are only found as direct hits.
        if (view.getId() == R.id.message_list) {
            out.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectLists(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** The list row showing the text. */
    private static View row(ListView list, String text) {
        // Only rows currently laid out are children, so a row scrolled off screen is not found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The row's shown texts without its date. */
    private static String withoutDate(View row) {
        List<String> texts = AppDriver.texts(row);
        // Removes the first text equal to the shown time, leaving the label, title and content in
        // order.
        texts.remove(((TextView) row.findViewById(R.id.tvMsgTime)).getText().toString());
        return texts.toString();
    }

    /** Delivers a push message the way the push client does: a RECEIVE intent to GCMBroadcastReceiver. */
    private void deliver(JSONObject message) {
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // An explicit class name sends the broadcast only to that receiver, with the JSON message
        // as a string extra.
        receive.setClassName(app, "com.google.android.gcm.GCMBroadcastReceiver");
        receive.putExtra("message", message.toString());
        app.sendBroadcast(receive);
        // Lets the receiver run and queue the service start before the service is run by hand.
        AppDriver.idle(100);
        runStartedServices(GCMIntentService.class);
    }

    private Notification waitForNotification(String title) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // An array holder, since the lambda cannot assign a local; a later notification with the
        // same title replaces an earlier one.
        Notification[] found = new Notification[1];
        assertTrue("notification " + title, AppDriver.waitFor(10000, () -> {
            for (Notification n : shadowOf(nm).getAllNotifications()) {
                if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) {
                    found[0] = n;
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }

    /** Does the system's part: runs the started services of the given class (others stay queued). */
    private void runStartedServices(Class<? extends Service> cls) {
        // Other services are set aside and started again after the loop; starting them inside the
        // loop would put them back in the queue and the loop would never end.
        List<Intent> others = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
                // Runs the service with flags 0 and start id 1.
                Robolectric.buildService(cls, next).create().startCommand(0, 1);
            } else {
                others.add(next);
            }
        }
        for (Intent other : others) {
            app.startService(other);
        }
    }

    @SuppressWarnings("unchecked")
    /** The stand-in server's registrations (id -> sender id). */
    private static Map<String, String> serverRegistrations() {
        try {
            // Reads the server's private static store, then its gcm map, by reflection.
            Field store = StubServer.class.getDeclaredField("store");
            store.setAccessible(true);
            Object s = store.get(null);
            Field gcm = s.getClass().getDeclaredField("gcm");
            gcm.setAccessible(true);
            // Copies the map while holding the store's lock, so the caller gets a snapshot, not
            // the live map.
            synchronized (s) {
                return new HashMap<>((Map<String, String>) gcm.get(s));
            }
        } catch (ReflectiveOperationException e) {
            // Any reflection failure becomes an unchecked exception that fails the test.
            throw new IllegalStateException(e);
        }
    }
}
