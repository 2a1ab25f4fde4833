/*
 * Exercises the floating overlay end to end under Robolectric, with the AppDriver server started
 * in setUp before each test. The first test reaches the overlay the way a user would: through a
 * game's details page, then by building FloatViewManagerService by hand from the intent it queued.
 * The other tests launch the FloatDialog activity directly through openFloat with a game id and
 * the four tab ids. Tests switch pages by clicking tab buttons, find a page with page, which
 * searches the dialog's support fragments for an attached view of a given class, and tap list rows
 * with clickRow. The forum test edits the server's static thread list by reflection and removes
 * its thread again, and the account test ends with AccountManager logged out.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.SubActivity;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.fragment.sdk.FloatAccountFragment;
import com.brivovia.gamecenter.fragment.sdk.FloatDiscussFragment;
import com.brivovia.gamecenter.fragment.sdk.FloatGiftFragment;
import com.brivovia.gamecenter.fragment.sdk.FloatGuidesFragment;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.service.FloatViewManagerService;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.FloatDialog;
import com.brivovia.gamecenter.widget.FloatViewAlertDialog;
import com.brivovia.gamecenter.widget.GameFloatView;
import com.brivovia.gamecenter.widget.GiftGetSuccessDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating window over a game with its gift, forum, guide and account tabs. */
@RunWith(RobolectricTestRunner.class)
public class FloatTest {

    /**
     * Set in setUp and used as the context for starting apps, reading queued intents and building
     * the dialog intent.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        app = RuntimeEnvironment.getApplication();
        // The key includes the current version code, so a flag stored under another version's key
        // would not match this run.
        Prefs.getSharedPreferences().edit().putBoolean("pref_key_user_guide_" + Util.getVersionCode(app), true).commit();
    }

    /**
     * The "Open" button of an installed game's details page puts up the floating button (opening our own app
     * or a non-game does not); it half-hides after 5 s; a tap opens the window for that game on its gifts with four
     * tabs, and the next tap closes it.
     */
    @Test
    public void openingAGameShowsTheButtonThatOpensItsWindow() throws Exception {
        // The weather app and our own package are launched first, and each launch is checked to
        // start that package. This queues their intents before the game's, so the service check
        // later also covers them.
        AppDriver.install("com.example.weather", "Weather", 1);
        Util.startApp(app, "com.example.weather");
        assertEquals("com.example.weather", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        Util.startApp(app, app.getPackageName());
        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        AppDriver.install("com.brivovia.demo.game1", "Sky Racer", 101);
        // Opens the details page for game id 1. followStarted turns the queued intent into the
        // running activity.
        Util.openAppDetails(app, 1, new HashMap<String, String>(), "");
        Activity details = AppDriver.followStarted();
        TextView open = details.findViewById(R.id.app_download_btn);
        // The click that follows is checked to start the game's package, so the label is awaited
        // until it reads Open.
        assertTrue(AppDriver.waitFor(10000, () -> "Open".equals(open.getText().toString())));
        open.performClick();
        assertEquals("com.brivovia.demo.game1", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        List<Intent> started = new ArrayList<>();
        assertTrue(AppDriver.waitFor(10000, () -> {
            // Drains every queued started-service intent in order, including any left by the two
            // earlier startApp calls, and keeps only those aimed at FloatViewManagerService.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (FloatViewManagerService.class.getName().equals(i.getComponent().getClassName())) {
                    started.add(i);
                }
            }
            return !started.isEmpty();
        }));
        AppDriver.idle(500);
        // Because the drain saw every earlier intent, a size of exactly 1 also proves that
        // launching the weather app and our own package queued no start of the service.
        assertEquals(1, started.size());
        // The extra carries the id passed to openAppDetails. The fallback of 0 would show up here
        // if the extra were absent.
        assertEquals(1, started.get(0).getIntExtra("gameid", 0));

        // Robolectric records started services without running them, so the service is built from
        // the captured intent and driven through create and one start command.
        ServiceController<FloatViewManagerService> service = Robolectric.buildService(FloatViewManagerService.class,
                started.get(0)).create().startCommand(0, 1);
        GameFloatView button = null;
        // Scans every view added through the shadowed window manager, keeping the last
        // GameFloatView found. If there is none, button stays null and the wait below fails on it.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            button = v instanceof GameFloatView ? (GameFloatView) v : button;
        }
        // Copied into a final local so the lambdas below can read it.
        GameFloatView floatButton = button;
        // Alpha 100 is the half-hidden look. The 8000 ms limit leaves room beyond the 5 s delay.
        assertTrue(AppDriver.waitFor(8000, () -> floatButton.getImageAlpha() == 100));
        // A tap raises the image back to full alpha 255 and starts the dialog activity that
        // followStarted picks up.
        tap(floatButton);
        assertEquals(255, floatButton.getImageAlpha());
        FragmentActivity dialog = (FragmentActivity) AppDriver.followStarted();
        List<String> tabs = new ArrayList<>();
        // Tab labels are read in id order 0 to 3, so the expected string also fixes the tab order.
        for (int id : new int[] {R.id.float_view_btn_tab_txt_0, R.id.float_view_btn_tab_txt_1,
                R.id.float_view_btn_tab_txt_2, R.id.float_view_btn_tab_txt_3}) {
            tabs.add(((TextView) dialog.findViewById(id)).getText().toString());
        }
        assertEquals("[Gifts, Forum, Guides, Account]", tabs.toString());
        ListView gifts = page(dialog, FloatGiftFragment.class).findViewById(R.id.giftFragmentList);
        // More than one child means rows beyond a lone placeholder are laid out. The flattened
        // texts list each row's name, description and button label, then the footer row.
        assertTrue(AppDriver.waitFor(10000, () -> gifts.getChildCount() > 1));
        assertEquals("[Sky Racer starter pack, 500 coins and a blue car, Get, Sky Racer turbo boost, 3 turbo boosts, Run out, More gifts]",
                AppDriver.texts(gifts).toString());

        // The second tap on the same overlay button closes the dialog rather than opening another
        // one.
        tap(floatButton);
        AppDriver.idle(100);
        assertTrue(dialog.isFinishing());
        // Tears down the service built by hand above, since nothing else stops it.
        service.destroy();
    }

    /** The guides tab lists the game's guides and shows one's body. */
    @Test
    public void guidesTabListsGuidesAndOpensOne() throws Exception {
        FragmentActivity dialog = openFloat(1);
        // Tab 2 is Guides in the label order checked above. The dialog opens on tab 0, Gifts.
        dialog.findViewById(R.id.float_view_btn_tab_2).performClick();
        View guides = page(dialog, FloatGuidesFragment.class);
        assertTrue(AppDriver.waitFor(10000, () -> AppDriver.texts(guides).contains("Sky Racer: best upgrades")));
        clickRow(guides.findViewById(R.id.guide_list), "Sky Racer: five tips for the first race");
        WebView body = guides.findViewById(R.id.wvContent);
        // The shadow WebView records the last loadDataWithBaseURL call. It is null until the body
        // arrives, so it is checked before its data is read.
        assertTrue(AppDriver.waitFor(10000, () -> shadowOf(body).getLastLoadDataWithBaseURL() != null
                && shadowOf(body).getLastLoadDataWithBaseURL().data.contains("Step one: start the game.")));
        // Once a guide is open, the page's texts are just its title, author and time; the list
        // rows are no longer among them.
        assertEquals("[Sky Racer: five tips for the first race, Stand-in Editor, 2024-06-05 11:20:00]", AppDriver.texts(guides).toString());
    }

    /** The forum tab lists the game's threads and shows one's comments. */
    @Test
    public void forumTabListsThreadsAndOpensComments() throws Exception {
        // a thread nobody has answered yet, in the stand-in's forum
        Field storeField = Class.forName("stubserver.StubServer").getDeclaredField("store");
        // The server keeps its data in a static store field. Reflection reaches it and its threads
        // list, which is cast unchecked to JSONObject entries.
        storeField.setAccessible(true);
        Object store = storeField.get(null);
        Field threadsField = store.getClass().getDeclaredField("threads");
        threadsField.setAccessible(true);
        @SuppressWarnings("unchecked")
        List<JSONObject> threads = (List<JSONObject>) threadsField.get(store);
        // Thread 7100 belongs to game 1 with an empty comments array, unlike thread 7001 which has
        // two replies.
        JSONObject unanswered = new JSONObject().put("threadid", 7100).put("gameid", 1).put("title", "Any clans? (Sky Racer)")
                .put("authoruid", 10003).put("author", "carol").put("createtime", 1718020240000L).put("comments", new JSONArray());
        // The insert and the removal at the end both hold the store's monitor. The thread goes in
        // at index 0 of the server's list.
        synchronized (store) {
            threads.add(0, unanswered);
        }
        FragmentActivity dialog = openFloat(1);
        dialog.findViewById(R.id.float_view_btn_tab_1).performClick();
        View forum = page(dialog, FloatDiscussFragment.class);
        assertTrue(AppDriver.waitFor(10000, () -> AppDriver.texts(forum).contains("Best settings? (Sky Racer)")));
        assertTrue(AppDriver.texts(forum).containsAll(Arrays.asList("Bug on level 3 (Sky Racer)", "Show your score (Sky Racer)")));
        // Opens thread 7001, whose reply rows are awaited next.
        clickRow(forum.findViewById(R.id.listView), "Best settings? (Sky Racer)");
        assertTrue(AppDriver.waitFor(10000, () -> AppDriver.texts(forum).contains("Reply 2 to thread 7001")));
        assertTrue(AppDriver.texts(forum).containsAll(Arrays.asList("2 replies", "Reply 1 to thread 7001")));

        // back in the list, the unanswered thread shows its own header and no replies
        forum.findViewById(R.id.ivBack).performClick();
        ListView threadList = forum.findViewById(R.id.listView);
        // clickRow only scans laid-out children, so the list is scrolled to its last item, where
        // this thread's row is expected to appear.
        threadList.setSelection(threadList.getCount() - 1);
        AppDriver.idle(100);
        clickRow(threadList, unanswered.getString("title"));
        assertTrue(AppDriver.waitFor(10000, () -> AppDriver.texts(forum).contains("0 replies")));
        // The header reads the ByUser string followed directly by the author name.
        assertTrue(AppDriver.texts(forum).contains(dialog.getString(R.string.ByUser) + "carol"));
        // Shows that the replies from thread 7001 were replaced rather than kept on screen.
        assertFalse(AppDriver.texts(forum).contains("Reply 1 to thread 7001"));
        synchronized (store) {
            // The store is static, so without this removal the extra thread would stay in the list
            // for later tests in the same process.
            threads.remove(unanswered);
        }
    }

    /** Logs in from the account tab, claims a gift from the gift tab (the tab then shows it received), logs out. */
    @Test
    public void accountTabLogsInAndAGiftClaimGivesACode() throws Exception {
        FragmentActivity dialog = openFloat(9);
        dialog.findViewById(R.id.float_view_btn_tab_3).performClick();
        View account = page(dialog, FloatAccountFragment.class);
        // A logged-out account page offers Log in and Sign up.
        assertEquals("[Account, Guest, Log in, Sign up]", AppDriver.texts(account).toString());
        // btn_one is Log in here. It finishes the dialog and starts the login activity.
        account.findViewById(R.id.btn_one).performClick();
        assertTrue(dialog.isFinishing());
        Activity login = AppDriver.followStarted();
        ((EditText) login.findViewById(R.id.email_input)).setText("bob");
        ((EditText) login.findViewById(R.id.password_input)).setText("bob12345");
        login.findViewById(R.id.btn_submit).performClick();
        // isLogined turns true only after the login response is handled.
        assertTrue(AppDriver.waitFor(10000, () -> AccountManager.getInstance().isLogined()));

        // A fresh dialog opens on the gift tab again, now with the account logged in.
        FragmentActivity again = openFloat(9);
        ListView gifts = page(again, FloatGiftFragment.class).findViewById(R.id.giftFragmentList);
        assertTrue(AppDriver.waitFor(10000, () -> gifts.getChildCount() > 1));
        gifts.getChildAt(0).findViewById(R.id.giftFragmentTabGetBtn).performClick();
        // The alert's OPEN button queues a SubActivity intent. Robolectric does not run it, so it
        // is built by hand from that intent.
        ShadowDialog.getLatestDialog().findViewById(FloatViewAlertDialog.OPEN).performClick();
        ActivityController<SubActivity> detail = Robolectric.buildActivity(SubActivity.class,
                shadowOf(app).getNextStartedActivity()).setup();
        ListView gift = detail.get().findViewById(R.id.gift_list);
        assertTrue(AppDriver.waitFor(10000, () -> gift.getChildCount() > 1));
        gift.getChildAt(0).findViewById(R.id.tvGiftGetBtn).performClick();
        assertTrue(AppDriver.waitFor(10000, () -> ShadowDialog.getLatestDialog() instanceof GiftGetSuccessDialog));
        String code = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.gift_code)).getText().toString();
        assertTrue(code, code.startsWith("Code: SPC-"));
        ShadowDialog.getLatestDialog().dismiss();
        // Tearing the detail page down is what the gift tab's row is awaited after, to switch its
        // label to Received.
        detail.pause().stop().destroy();
        assertTrue(AppDriver.waitFor(5000, () -> "Received".equals(((TextView) gifts.getChildAt(0)
                .findViewById(R.id.giftFragmentTabGetBtn)).getText().toString())));

        again.findViewById(R.id.float_view_btn_tab_3).performClick();
        View account2 = page(again, FloatAccountFragment.class);
        // When logged in, the page shows the user name with Edit info and Log out. btn_two is Log
        // out.
        assertEquals("[Account, bob, Edit info, Log out]", AppDriver.texts(account2).toString());
        account2.findViewById(R.id.btn_two).performClick();
        assertTrue(AppDriver.waitFor(10000, () -> AppDriver.texts(account2).contains("Guest")));
        // Logging out clears the account itself, not just the page's label.
        assertNull(AccountManager.getInstance().getAccount());
    }

    // ---- helpers ----

    private static void tap(View view) {
        // Raw touch events are sent instead of performClick, so the view's touch handling sees a
        // press at (10, 10) released 50 ms later.
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    /** Taps the list row showing the text. */
    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                // Child indexes count from the first laid-out row, so the adapter position adds
                // the first visible position. For example, a match at child 2 with first visible 5
                // clicks position 7.
                int position = list.getFirstVisiblePosition() + i;
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
        // Also reached when the matching row exists in the adapter but is scrolled out of the
        // laid-out children.
        throw new AssertionError("no row " + text);
    }

    /**
     * The dialog reads its pages from the fragmentIds array, in order, and the game from gameid,
     * both inside the args bundle.
     */
    private FragmentActivity openFloat(int gameId) throws Exception {
        Bundle args = new Bundle();
        args.putIntArray("fragmentIds", new int[] {R.id.float_view_btn_tab_0, R.id.float_view_btn_tab_1,
                R.id.float_view_btn_tab_2, R.id.float_view_btn_tab_3});
        args.putInt("gameid", gameId);
        return (FragmentActivity) AppDriver.launch(new Intent(app, FloatDialog.class).putExtra("args", args));
    }

    /** The root view of the dialog's page of the given fragment class. */
    private View page(FragmentActivity dialog, Class<? extends Fragment> cls) {
        // A one-element array lets the lambda hand the found view back out.
        View[] found = new View[1];
        assertTrue(AppDriver.waitFor(5000, () -> {
            for (Fragment f : dialog.getSupportFragmentManager().getFragments()) {
                // Fragments whose views are not yet created are skipped until a later poll. If
                // several match, the last one wins.
                if (cls.isInstance(f) && f.getView() != null) {
                    found[0] = f.getView();
                }
            }
            return found[0] != null;
        }));
        return found[0];
    }
}
