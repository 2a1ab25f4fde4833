/*
 * Covers the gift features under Robolectric against the server that AppDriver starts in setUp.
 * Some steps drive the UI: openGiftTab opens a game's details on its gift tab and waits for rows,
 * and assertLoginAsked pops the next started activity and checks that it is the login screen with
 * the gift tip. Other steps act as a second client: session and signUp send login or sign-up
 * requests with an AES-encrypted password and block on AccountListener, and claimElsewhere sends
 * the ka.get request directly. This changes server state, such as stock or who holds a code,
 * behind the pages already open.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.NGBaseFragmentActivity;
import com.brivovia.gamecenter.activity.SubActivity;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.model.AccountModel;
import com.brivovia.gamecenter.model.AppDetailsBaseInfo;
import com.brivovia.gamecenter.model.gift.GiftEntity;
import com.brivovia.gamecenter.requests.ConnectionConstants;
import com.brivovia.gamecenter.requests.GiftGetRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.requests.UserLoginRequest;
import com.brivovia.gamecenter.requests.UserRegistRequest;
import com.brivovia.gamecenter.util.EncryptUtils;
import com.brivovia.gamecenter.util.GetNetworkKey;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.GiftExpiredDialog;
import com.brivovia.gamecenter.widget.GiftGetFailDialog;
import com.brivovia.gamecenter.widget.GiftGetSuccessDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gift center, received gifts, a game's gift tab, the gift detail page and claiming a code. */
@RunWith(RobolectricTestRunner.class)
public class GiftTest {

    private Context ctx;

    @Before
    public void setUp() {
        AppDriver.startServer();
        ctx = RuntimeEnvironment.getApplication();
        // The key includes the version code, so only this version's flag is set.
        Prefs.getSharedPreferences().edit().putBoolean("pref_key_user_guide_" + Util.getVersionCode(ctx), true).commit();
    }

    /** The home page's navigation row opens the gift center listing the data set's games with gifts; a game opens its gift tab. */
    @Test
    public void giftCenterListsGamesWithGifts() throws Exception {
        Activity main = AppDriver.openHome();
        // The row must exist and have a listener before the click, otherwise performClick would
        // start nothing.
        assertTrue(AppDriver.waitFor(10000, () -> main.findViewById(R.id.llNavigationGifts) != null
                && main.findViewById(R.id.llNavigationGifts).hasOnClickListeners()));
        main.findViewById(R.id.llNavigationGifts).performClick();
        Activity center = AppDriver.followStarted();
        center.findViewById(R.id.giftCenterBtn).performClick();
        GridView grid = center.findViewById(R.id.gift_center_grid);
        // The wait's result is not asserted; the exact comparison below carries the check.
        AppDriver.waitFor(10000, () -> AppDriver.texts(grid).contains("Space Blaster"));
        List<String> texts = AppDriver.texts(grid);
        // Each game appears as its name followed by its gift count in parentheses, in grid order.
        assertEquals("[Sky Racer, (2), Block Quest, (1), Ninja Run, (2), Space Blaster, (1)]", texts.toString());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent details = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Bundle args = details.getBundleExtra("args");
        assertEquals(1, args.getInt("gameid"));
        // The details intent asks to open on the gift tab through openTabId.
        assertEquals(R.id.tabBtnGift, args.getInt("openTabId"));
    }

    /**
     * On a game's gift tab a gift opens its detail page; claiming asks to log in (a closed login leaves the
     * page as it was), then shows the code; the tab then shows it received.
     */
    @Test
    public void claimFromGiftDetailShowsCodeAfterLogin() throws Exception {
        Activity tab = openGiftTab(1);
        ListView list = tab.findViewById(R.id.giftFragmentList);
        assertEquals("[Sky Racer starter pack, 500 coins and a blue car, Get, Sky Racer turbo boost, 3 turbo boosts, Run out]",
                AppDriver.texts(list).toString());

        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detailIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // the system hands the page a copy of the intent read back from a parcel; the game's flags come along
        Parcel parcel = Parcel.obtain();
        // setDataPosition(0) rewinds the parcel before it is read back; without it the read would
        // start past the written data.
        detailIntent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        detailIntent = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // Reading the game from the copy checks that its gift flag and fid survive the parcel.
        AppDetailsBaseInfo game = detailIntent.getBundleExtra(NGBaseFragmentActivity.INTENT_EXTRA_FRAGMENT_ARGS).getParcelable("appBaseInfo");
        assertEquals(1, game.getHasGift());
        assertEquals("101", game.getFid());
        ActivityController<SubActivity> detail = Robolectric.buildActivity(SubActivity.class, detailIntent).setup();
        ListView gift = detail.get().findViewById(R.id.gift_list);
        assertTrue(AppDriver.waitFor(5000, () -> gift.getChildCount() > 1));
        TextView getBtn = gift.getChildAt(0).findViewById(R.id.tvGiftGetBtn);
        assertEquals("Get", getBtn.getText().toString());

        getBtn.performClick();
        // The first click starts the login screen. Closing that screen must leave the button at
        // Get.
        Robolectric.buildActivity(AccountDispatcherActivity.class, assertLoginAsked()).setup().get().findViewById(R.id.close).performClick();
        AppDriver.idle(100);
        assertEquals("Get", getBtn.getText().toString());
        getBtn.performClick();
        // assertLoginAsked also removes this intent from the queue, so later reads see newer
        // intents.
        assertLoginAsked();
        // No second click follows, so the page itself completes the claim once an account is set.
        logIn("alice", "alice123");
        assertTrue(AppDriver.waitFor(10000, () -> ShadowDialog.getLatestDialog() instanceof GiftGetSuccessDialog));
        Dialog success = ShadowDialog.getLatestDialog();
        String code = ((TextView) success.findViewById(R.id.gift_code)).getText().toString();
        assertTrue(code, code.startsWith("Code: SKY-AAA"));
        success.findViewById(R.id.gift_success_dialog_close_btn).performClick();
        // After the success dialog closes, the row turns to Received and its texts include the
        // whole Code line.
        assertTrue(AppDriver.waitFor(5000, () -> "Received".equals(((TextView) gift.getChildAt(0).findViewById(R.id.tvGiftGetBtn)).getText().toString())));
        assertTrue(AppDriver.texts(gift.getChildAt(0)).contains(code));

        detail.pause().stop().destroy();
        AppDriver.idle(300);
        // The gift tab beneath was not rebuilt, yet its first row now reads Received too.
        assertEquals("Received", ((TextView) list.getChildAt(0).findViewById(R.id.giftFragmentTabGetBtn)).getText().toString());
    }

    /** A message's gift that the game no longer lists shows the invalid-gift page, also once the game's guides arrive. */
    @Test
    public void unknownGiftShowsInvalidPage() throws Exception {
        // Gift id 999999 is not among game 1's gifts.
        Activity detail = AppDriver.launch(Util.createGiftDetailIntent(ctx, 1, 999999L));
        assertTrue(AppDriver.waitFor(10000, () -> detail.findViewById(R.id.gift_detail_invalid_layout).getVisibility() == View.VISIBLE));
        // The second check, after a further idle, covers the guides loading later and must still
        // find the invalid layout shown.
        AppDriver.idle(1000);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.gift_detail_invalid_layout).getVisibility());
    }

    /** A user who already has a gift (from another device) gets no second code, but the failure dialog. */
    @Test
    public void claimingAgainHandsOutNoSecondCode() throws Exception {
        AccountModel carol = session("carol", "carol123");
        // Gift 1003 is claimed for this user by direct request before the page ever opens.
        String first = claimElsewhere(carol, 1003);
        assertTrue(first, first.startsWith("NIN-"));
        Activity tab = openGiftTab(4);
        ListView list = tab.findViewById(R.id.giftFragmentList);
        assertEquals("[Ninja Run shuriken set, A golden shuriken set, Get, Ninja Run summer event, Event skin, Expired]",
                AppDriver.texts(list).toString());

        // Clicking while logged out only asks to log in. The account is then set directly, without
        // the login screen.
        list.getChildAt(0).findViewById(R.id.giftFragmentTabGetBtn).performClick();
        assertLoginAsked();
        AccountManager.getInstance().setAccount(carol);
        list.getChildAt(0).findViewById(R.id.giftFragmentTabGetBtn).performClick();
        assertTrue(AppDriver.waitFor(10000, () -> ShadowDialog.getLatestDialog() instanceof GiftGetFailDialog));
        assertTrue(AppDriver.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("You already have this gift."));
        // A repeat direct claim returns the server's error text in place of a code.
        assertEquals("KASCENE_USERHASGOTGIFT", claimElsewhere(carol, 1003));
    }

    /** A gift whose stock runs out after the list showed it answers the claim with the expired dialog. */
    @Test
    public void claimingRunOutGiftShowsExpiredDialog() throws Exception {
        logIn("alice", "alice123");
        Activity tab = openGiftTab(2);
        ListView list = tab.findViewById(R.id.giftFragmentList);
        TextView getBtn = list.getChildAt(0).findViewById(R.id.giftFragmentTabGetBtn);
        assertEquals("Get", getBtn.getText().toString());
        // The last two codes go to two new users meanwhile.
        assertTrue(claimElsewhere(signUp(), 1006).startsWith("BLK-"));
        assertTrue(claimElsewhere(signUp(), 1006).startsWith("BLK-"));

        // The list still shows Get from before the stock ran out. Only the server's answer to the
        // claim brings up the expired dialog.
        getBtn.performClick();
        assertTrue(AppDriver.waitFor(10000, () -> ShadowDialog.getLatestDialog() instanceof GiftExpiredDialog));
    }

    /** "my gifts" asks to log in; logged in, it lists the received code, which copies to the clipboard. */
    @Test
    public void receivedGiftsListCodesThatCopy() throws Exception {
        AccountModel carol = session("carol", "carol123");
        String code = claimElsewhere(carol, 1001);
        Activity main = AppDriver.launch(new Intent(ctx, MainActivity.class));
        // The personal center's logged-out list is used, and its first row is tapped as the
        // received-gifts entry.
        main.findViewById(R.id.btnBottomPersonalCenter).performClick();
        AppDriver.idle(500);
        ListView rows = main.findViewById(R.id.no_login_list);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity center = AppDriver.followStarted();
        AppDriver.idle(500);
        assertEquals(View.VISIBLE, center.findViewById(R.id.gift_history_login_tips_layout).getVisibility());

        // Setting the account on the singleton is enough for the open page to load the list.
        AccountManager.getInstance().setAccount(carol);
        ListView list = center.findViewById(R.id.pull_listview);
        assertTrue(AppDriver.waitFor(10000, () -> list.getVisibility() == View.VISIBLE && list.getChildCount() > 0));
        AppDriver.idle(300);
        List<String> texts = AppDriver.texts(list);
        // A row joins the game name and gift name with a newline, and shows the code after a Code
        // prefix.
        assertTrue(texts.toString(), texts.contains("Sky Racer\nSky Racer starter pack") && texts.contains("Code: " + code));

        // Only the row that carries this code has its copy button clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains("Code: " + code)) {
                list.getChildAt(i).findViewById(R.id.my_gift_item_copy_btn).performClick();
            }
        }
        ClipboardManager clip = (ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getText().toString());
        assertEquals("Code copied.", ShadowToast.getTextOfLatestToast());
    }

    private Activity openGiftTab(int gameId) throws Exception {
        // R.id.tabBtnGift makes the details page open on its gift tab.
        Util.openAppDetails(ctx, gameId, new HashMap<String, String>(), "", R.id.tabBtnGift);
        Activity details = AppDriver.followStarted();
        ListView list = details.findViewById(R.id.giftFragmentList);
        // The extra idle after the first rows appear lets the list settle before tests read it.
        assertTrue(AppDriver.waitFor(10000, () -> list.getChildCount() > 0));
        AppDriver.idle(300);
        return details;
    }

    private Intent assertLoginAsked() {
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AccountDispatcherActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("Log in to get gifts.", login.getBundleExtra("args").getString("tips"));
        return login;
    }

    /** Logs in through the request the login screen sends; returns the account it gets. */
    private AccountModel session(String name, String password) throws Exception {
        AccountModel account = new AccountModel();
        account.setUserName(name);
        // The password is encrypted with the server key before sending, as the login screen does.
        account.setPassword(EncryptUtils.encryptAES(GetNetworkKey.getServerAESKey(), password));
        AccountListener out = new AccountListener();
        UserLoginRequest.createRequest(ctx, account, "", "", out).sendRequest();
        return out.await();
    }

    /** Signs a new user up through the request the sign-up screen sends. */
    private AccountModel signUp() throws Exception {
        AccountModel account = new AccountModel();
        // A base-36 nanosecond suffix keeps each new user name distinct within a run.
        account.setUserName("gifts" + Long.toString(System.nanoTime(), 36));
        account.setPassword(EncryptUtils.encryptAES(GetNetworkKey.getServerAESKey(), "secret123"));
        AccountListener out = new AccountListener();
        UserRegistRequest.createRequest(ctx, account, out).sendRequest();
        return out.await();
    }

    private static class AccountListener implements ResponseCallbackListener<AccountModel> {
        /**
         * Holds either the AccountModel or the VolleyError, whichever callback arrives.
         */
        private Object result;

        @Override
        public void onResponseSuccess(AccountModel response, Object tag, boolean fromCache) {
            result = response;
        }

        @Override
        public void onResponseFailure(VolleyError error, Object tag) {
            result = error;
        }

        AccountModel await() {
            // If nothing arrives within 10000 ms, result stays null and the instanceof check fails
            // with the message null. On an error, the message prints the error.
            AppDriver.waitFor(10000, () -> result != null);
            assertTrue(String.valueOf(result), result instanceof AccountModel);
            return (AccountModel) result;
        }
    }

    /** Logs in as the login screen does on success. */
    private void logIn(String name, String password) throws Exception {
        AccountManager.getInstance().setAccount(session(name, password));
    }

    /** Claims a gift for a user as another device would; returns the code or the error code. */
    private String claimElsewhere(AccountModel user, long kaid) {
        // The request needs the gift id plus the user's uid and session id from that user's login.
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("kaid", kaid);
        params.put("uid", user.getUID());
        params.put("sessionid", user.getSessionId());
        Object[] out = new Object[1];
        new GiftGetRequest(ConnectionConstants.URL_GIFT_HOST + "ka.get", "ka.get", params, new ResponseCallbackListener<GiftEntity>() {
            @Override
            public void onResponseSuccess(GiftEntity response, Object tag, boolean fromCache) {
                // On success this is the code. On failure it is the error's message, such as the
                // already-has-gift text checked above.
                out[0] = response.getGiftCode();
            }

            @Override
            public void onResponseFailure(VolleyError error, Object tag) {
                out[0] = error.getMessage();
            }
        }).sendRequest();
        // If no answer arrives in time, out[0] stays null and null is returned.
        AppDriver.waitFor(10000, () -> out[0] != null);
        return (String) out[0];
    }
}
