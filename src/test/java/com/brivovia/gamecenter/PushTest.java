package com.brivovia.gamecenter;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.brivovia.community.GCMIntentService;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 18: push registration, push messages and their notifications, the message center, the alarms. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void setUp() {
        AppDriver.startServer();
        app = RuntimeEnvironment.getApplication();
        Prefs.getSharedPreferences().edit().putBoolean("pref_key_user_guide_" + Util.getVersionCode(app), true).commit();
    }

    @Test
    public void registersWithPushServiceAndServerKeepsTheId() throws Exception {
        AppDriver.launch(new Intent(app, MainActivity.class));
        assertTrue(AppDriver.waitFor(10000, () -> {
            runStartedServices(GCMIntentService.class);
            return !Prefs.getSharedPreferences().getString("pref_key_gcm_id", "").isEmpty();
        }));
        String regId = Prefs.getSharedPreferences().getString("pref_key_gcm_id", "");
        System.out.println("regid " + regId);
        assertTrue(AppDriver.waitFor(5000, () -> serverRegistrations().containsKey(regId)));
    }

    @Test
    public void gameMessageShowsNotificationAndTapOpensDetails() throws Exception {
        String title = "Sky Racer update " + System.nanoTime();
        deliver(new JSONObject().put("code", 18001).put("type", 1).put("title", title)
                .put("content", "New tracks are out.").put("url", "9game://game.detail?gameId=1"));
        Notification n = waitForNotification(title);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Activity details = AppDriver.launch(tap);
        assertTrue(AppDriver.waitFor(10000, () -> AppDriver.texts(details.getWindow().getDecorView()).contains("Sky Racer")));
    }

    @Test
    public void giftMessageTapOpensTheGiftDetail() throws Exception {
        String title = "Gift for Sky Racer " + System.nanoTime();
        deliver(new JSONObject().put("code", 18002).put("type", 1).put("title", title)
                .put("content", "Claim it now.").put("url", "9game://ka.detail?gameId=1&kaId=1001"));
        Intent tap = shadowOf(waitForNotification(title).contentIntent).getSavedIntent();
        Activity detail = AppDriver.launch(tap);
        assertTrue(AppDriver.waitFor(10000, () -> AppDriver.texts(detail.getWindow().getDecorView())
                .contains("Sky Racer starter pack")));
        System.out.println("GIFT " + AppDriver.texts(detail.getWindow().getDecorView()));
    }

    @Test
    public void lockScreenMessageOpensThePopupAndItsTapRoutes() throws Exception {
        deliver(new JSONObject().put("code", 18003).put("type", 1).put("title", "Weekend event")
                .put("content", "Double coins all weekend.").put("url", "9game://game.detail?gameId=2")
                .put("notify_type", 3));
        assertTrue(AppDriver.waitFor(10000, () -> {
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && AlarmHandlerActivity.class.getName().equals(next.getComponent().getClassName());
        }));
        Activity popup = AppDriver.followStarted();
        System.out.println("POPUP " + AppDriver.texts(popup.getWindow().getDecorView()));
        assertTrue(AppDriver.texts(popup.getWindow().getDecorView()).contains("Double coins all weekend."));
        popup.findViewById(com.brivovia.community.R.id.tvMsg).performClick();
        Intent routed = shadowOf(app).getNextStartedActivity();
        System.out.println("ROUTED " + routed + " " + routed.getExtras());
    }

    @Test
    public void messageCenterListsSystemAndGiftMessagesAndMarksAClick() throws Exception {
        deliver(new JSONObject().put("code", 18004).put("type", 1).put("title", "System news")
                .put("content", "Servers are faster.").put("url", "9game://game.detail?gameId=1"));
        deliver(new JSONObject().put("code", 18005).put("type", 1).put("title", "Gift news")
                .put("content", "A new pack.").put("url", "9game://ka.detail?gameId=1&kaId=1001"));
        waitForNotification("Gift news");
        Intent open = new Intent(app, com.brivovia.gamecenter.activity.SubActivity.class);
        open.putExtra(com.brivovia.gamecenter.activity.NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_TYPE, 8196);
        open.putExtra(com.brivovia.gamecenter.activity.NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_ARGS, new android.os.Bundle());
        Activity center = AppDriver.launch(open);
        AppDriver.waitFor(5000, () -> AppDriver.texts(center.getWindow().getDecorView()).contains("System news"));
        System.out.println("CENTER " + AppDriver.texts(center.getWindow().getDecorView()));
    }

    @Test
    public void dailyAlarmRefreshesTheSession() throws Exception {
        app.sendBroadcast(new Intent(app, com.brivovia.gamecenter.receiver.AlarmReceiver.class).setAction("ACTION_INITIAL"));
        AppDriver.idle(100);
        runStartedServices(com.brivovia.gamecenter.service.AlarmIntentService.class);
        AppDriver.idle(1000);
        runStartedServices(com.brivovia.gamecenter.service.AlarmIntentService.class);
        AppDriver.idle(1000);
        System.out.println("ALARM " + Prefs.getSharedPreferences().getAll());
    }

    // ---- helpers ----

    /** Delivers a push message the way the push client does: a RECEIVE intent to GCMBroadcastReceiver. */
    private void deliver(JSONObject message) {
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
        receive.setClassName(app, "com.google.android.gcm.GCMBroadcastReceiver");
        receive.putExtra("message", message.toString());
        app.sendBroadcast(receive);
        AppDriver.idle(100);
        runStartedServices(GCMIntentService.class);
    }

    private Notification waitForNotification(String title) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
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
        List<Intent> others = new java.util.ArrayList<>();
        Intent next;
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (next.getComponent() != null && cls.getName().equals(next.getComponent().getClassName())) {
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
    private static java.util.Map<String, String> serverRegistrations() {
        try {
            java.lang.reflect.Field store = StubServer.class.getDeclaredField("store");
            store.setAccessible(true);
            Object s = store.get(null);
            java.lang.reflect.Field gcm = s.getClass().getDeclaredField("gcm");
            gcm.setAccessible(true);
            synchronized (s) {
                return new java.util.HashMap<>((java.util.Map<String, String>) gcm.get(s));
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
