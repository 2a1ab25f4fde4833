/*
 * Drives the app through Robolectric as a user would, against the stub server and with the
 * first-run guide already marked seen. The tests sign up, log in and out, pick a photo, restart
 * the app, fire the daily alarm and call the SDK dispatcher intent, then check what the screens
 * and the account holder show. The static helpers chain together. openMeTab leads to signUp or
 * submitSignUp, openDetail to logOut, and openLogin to submitLogin. Each one follows the activity
 * its click started through AppDriver.followStarted and runs the main looper with AppDriver.idle
 * or waitFor. Tests share the AccountManager singleton, the preferences and
 * GlobalVars.currentSessionId.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.db.usercenter.sdk.UCAccountDBDao;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.model.AccountModel;
import com.brivovia.gamecenter.service.AlarmIntentService;
import com.brivovia.gamecenter.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The "me" tab, log in, sign up, account detail with photo and log out, the SDK dispatcher. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * The password every helper signs up and logs in with; the tests treat it as valid input for
     * the form.
     */
    public static final String PASSWORD = "secret1";

    /**
     * The activity the current test drives; stillLoggedInAfterTheAppRestarts replaces it with the
     * relaunched main activity.
     */
    private Activity main;

    @Before
    public void openMain() throws Exception {
        // Runs before each test, so each one begins on a newly launched main activity.
        main = startApp();
    }

    /** Starts the app as the launcher would, past the first-run guide. */
    public static Activity startApp() throws Exception {
        // The stub server is started before the launch, so requests made while the main activity
        // sets up can reach it.
        AppDriver.startServer();
        Context ctx = RuntimeEnvironment.getApplication();
        // The guide flag's key includes the current version code, so only a flag stored for this
        // version counts as seen.
        Prefs.getSharedPreferences().edit().putBoolean("pref_key_user_guide_" + Util.getVersionCode(ctx), true).commit();
        // launch also follows each activity started by one that finishes at once, and returns the
        // last of them.
        return AppDriver.launch(new Intent(ctx, MainActivity.class));
    }

    /** What the end of the process does to the account holder: the next start builds it anew from storage. */
    public static void forgetAccountManager() throws Exception {
        // Reflection clears the private static field named "instance", so the next
        // AccountManager.getInstance builds a new holder from storage; renaming that field breaks
        // this helper.
        Field instance = AccountManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // The session id is reset along with the holder, so the relaunched app cannot reuse the
        // value held in memory.
        GlobalVars.currentSessionId = "0";
    }

    public static String uniqueName() {
        // The base-36 nanoTime gives a short name that differs between calls, so each sign-up in a
        // run uses a new name; a nanoTime of 46656 gives "user1000".
        return "user" + Long.toString(System.nanoTime(), 36);
    }

    public static void openMeTab(Activity main) {
        main.findViewById(R.id.btnBottomPersonalCenter).performClick();
        // The idle gives the tab's fragment time to lay out before callers look up its views.
        AppDriver.idle(300);
    }

    public static String errorTip(Activity dialog) {
        TextView tip = dialog.findViewById(R.id.error_tip);
        // Returns "" while the tip is hidden, so a test expecting a message cannot match text left
        // in a hidden view.
        return tip.isShown() ? tip.getText().toString() : "";
    }

    /** Fills the sign-up form and submits it; returns the dialog. */
    public static Activity submitSignUp(Activity reg, String name, String password, String confirm) {
        ((EditText) reg.findViewById(R.id.user_input)).setText(name);
        ((EditText) reg.findViewById(R.id.password_input)).setText(password);
        ((EditText) reg.findViewById(R.id.password_confirm_input)).setText(confirm);
        // On a refused field the error tip shows and the activity stays open, so the same activity
        // can be filled and submitted again.
        reg.findViewById(R.id.btn_submit).performClick();
        // Returns the same activity it was given, so a caller can chain on it.
        return reg;
    }

    /** Signs up a new user from the "me" tab and waits until the tab shows the name. */
    public static String signUp(Activity main) throws Exception {
        String name = uniqueName();
        openMeTab(main);
        main.findViewById(R.id.sigup_text).performClick();
        // followStarted launches the registration activity that the click asked for.
        Activity reg = AppDriver.followStarted();
        submitSignUp(reg, name, PASSWORD, PASSWORD);
        // The registration activity finishing marks a sign-up the server accepted; the 10 s wait
        // covers the round trip.
        assertTrue(AppDriver.waitFor(10000, reg::isFinishing));
        // After that, the "me" tab must come to show exactly the new name.
        assertTrue(AppDriver.waitFor(5000, () -> meTabName(main).equals(name)));
        return name;
    }

    public static String meTabName(Activity main) {
        TextView name = main.findViewById(R.id.account_username);
        // Empty when the view is missing or hidden, as on the logged-out tab, so the waits above
        // keep polling.
        return name != null && name.isShown() ? name.getText().toString() : "";
    }

    /** Opens the account detail page from the "me" tab. */
    public static Activity openDetail(Activity main) throws Exception {
        main.findViewById(R.id.account_user_info).performClick();
        Activity detail = AppDriver.followStarted();
        // The 500 ms idle lets the detail page fill before the caller looks up its views.
        AppDriver.idle(500);
        return detail;
    }

    /** Logs out from the account detail page; the "me" tab then offers log in again. */
    public static void logOut(Activity main) throws Exception {
        Activity detail = openDetail(main);
        detail.findViewById(R.id.account_username_logout).performClick();
        // The detail page closes once log out completes; the login button showing again on the
        // main activity marks the logged-out state.
        assertTrue(AppDriver.waitFor(10000, detail::isFinishing));
        assertTrue(AppDriver.waitFor(3000, () -> main.findViewById(R.id.btn_login).isShown()));
    }

    public static Activity openLogin(Activity main) throws Exception {
        main.findViewById(R.id.btn_login).performClick();
        // Returns null when the click started no activity.
        return AppDriver.followStarted();
    }

    public static void submitLogin(Activity login, String name, String password) {
        ((EditText) login.findViewById(R.id.email_input)).setText(name);
        ((EditText) login.findViewById(R.id.password_input)).setText(password);
        login.findViewById(R.id.btn_submit).performClick();
    }

    // logged out, then logged in
    @Test
    public void signUpFromMeTabChecksTheFormThenShowsTheName() throws Exception {
        openMeTab(main);
        // The test begins logged out, so the login button is shown.
        assertTrue(main.findViewById(R.id.btn_login).isShown());
        main.findViewById(R.id.sigup_text).performClick();
        Activity reg = AppDriver.followStarted();
        String name = uniqueName();

        // A three-letter name is refused with the name_invalid tip and the form stays open.
        submitSignUp(reg, "abc", PASSWORD, PASSWORD);
        assertEquals(main.getString(R.string.name_invalid), errorTip(reg));
        // A confirmation that differs by one character is refused with password_differ.
        submitSignUp(reg, name, PASSWORD, PASSWORD + "x");
        assertEquals(main.getString(R.string.password_differ), errorTip(reg));
        // The third submission has valid fields, so the activity should now finish.
        submitSignUp(reg, name, PASSWORD, PASSWORD);

        assertTrue(AppDriver.waitFor(10000, reg::isFinishing));
        assertTrue(AppDriver.waitFor(5000, () -> meTabName(main).equals(name)));
    }

    // log out, then log in (empty name refused)
    @Test
    public void logOutThenLogInAgainWithTheSameName() throws Exception {
        String name = signUp(main);
        // signUp leaves the user logged in, so logOut is needed before the login page can be
        // reached.
        logOut(main);

        Activity login = openLogin(main);
        // An empty name is refused with the same name_invalid tip the sign-up form uses.
        submitLogin(login, "", PASSWORD);
        assertEquals(main.getString(R.string.name_invalid), errorTip(login));
        submitLogin(login, name, PASSWORD);

        assertTrue(AppDriver.waitFor(10000, login::isFinishing));
        assertTrue(AppDriver.waitFor(5000, () -> meTabName(main).equals(name)));
    }

    @Test
    public void photoFromGalleryIsCroppedUploadedAndShown() throws Exception {
        signUp(main);
        Activity detail = openDetail(main);
        detail.findViewById(R.id.account_photo_layout).performClick();
        // The photo layout opens a choice dialog; the latest dialog shown is that one.
        Dialog choice = ShadowDialog.getLatestDialog();
        choice.findViewById(R.id.choose_from_library).performClick();

        // The gallery's crop screen writes the cropped picture where it was asked to, then returns.
        Intent crop = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, crop.getAction());
        // The output Uri's path is the file the detail page reads back, so the test writes the
        // picture there.
        File out = new File(((android.net.Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The 123 by 77 size is unusual, so finding it in the photo view shows the written picture
        // reached it.
        ImageIO.write(new BufferedImage(123, 77, BufferedImage.TYPE_INT_RGB), "png", out);
        // Delivers RESULT_OK to the detail activity as the crop screen would, with an empty data
        // intent.
        shadowOf(detail).receiveResult(crop, Activity.RESULT_OK, new Intent());

        ImageView photo = detail.findViewById(R.id.user_photo);
        assertTrue(AppDriver.waitFor(10000, () -> size(photo.getDrawable()).equals("123x77")));
        // The account's avatar URL containing "/avatar/" shows the upload reached the server and
        // the holder was updated.
        assertTrue(AccountManager.getInstance().getAccount().getAvatarurl().contains("/avatar/"));
    }

    private static String size(Drawable d) {
        // Returns "" for any non-bitmap drawable or missing bitmap, so waitFor keeps polling
        // instead of throwing; a 123 by 77 bitmap gives "123x77".
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) {
            return "";
        }
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getWidth() + "x" + b.getHeight();
    }

    // AccountManager storage
    @Test
    public void stillLoggedInAfterTheAppRestarts() throws Exception {
        // The time is taken before the sign-up, so the stored login time can be bounded from both
        // sides.
        long before = System.currentTimeMillis();
        String name = signUp(main);
        Context ctx = RuntimeEnvironment.getApplication();
        // The account object stored in preferences under "pref_key_account" is what the restart
        // reads back.
        assertTrue(AppDriver.waitFor(5000, () -> Prefs.getObject(ctx, "pref_key_account") != null));
        // the account database gives back the time of the login it stored, in milliseconds
        long stored = new UCAccountDBDao().getAccountModelByUid(AccountManager.getInstance().getAccount().getUID()).getLastLoginTime();
        // On failure the message shows both times.
        assertTrue(stored + " " + before, stored >= before && stored <= System.currentTimeMillis());
        // Finishing the activity and forgetting the holder act as the end of the process; nothing
        // in memory carries the account over.
        main.finish();
        forgetAccountManager();

        // The relaunched app must rebuild the account from storage to show the name.
        main = AppDriver.launch(new Intent(ctx, MainActivity.class));
        openMeTab(main);
        assertEquals(name, meTabName(main));
    }

    // daily session refresh (AccountManager storage)
    @Test
    public void dailyAlarmRefreshesTheSession() throws Exception {
        signUp(main);
        AccountModel account = AccountManager.getInstance().getAccount();
        // The session id before the alarm, to compare against after the refresh.
        String before = account.getSessionId();
        Intent day = new Intent(RuntimeEnvironment.getApplication(), AlarmIntentService.class)
                .setAction(AlarmIntentService.ACTION_DAY_INTERVAL);
        // Runs the service's intent handler directly with the day-interval action, as the alarm
        // would.
        Robolectric.buildIntentService(AlarmIntentService.class, day).create().handleIntent();

        // Waits for the session id to change, then checks that the global copy matches it and is
        // not empty.
        assertTrue(AppDriver.waitFor(5000, () -> !before.equals(AccountManager.getInstance().getAccount().getSessionId())));
        assertEquals(AccountManager.getInstance().getAccount().getSessionId(), GlobalVars.currentSessionId);
        assertNotEquals("", GlobalVars.currentSessionId);
    }

    @Test
    public void sdkDispatcherGameDetailOpensThatGame() throws Exception {
        signUp(main);
        AccountModel account = AccountManager.getInstance().getAccount();
        // The bundle carries the game id and the logged-in account's uid, sid and uname, as an SDK
        // caller would send them.
        Bundle data = new Bundle();
        data.putLong("gameid", 3);
        data.putLong("uid", account.getUID());
        data.putString("sid", account.getSessionId());
        data.putString("uname", account.getUserName());
        Intent call = new Intent("com.brivovia.gamecenter.sdk.dispatcher")
                .setPackage(main.getPackageName()).putExtra("type", "gamedetail").putExtra("data", data);
        // resolveActivity finds the app's activity that answers the dispatcher action; its class
        // is set on the intent because launch reads the component's class name.
        ResolveInfo target = main.getPackageManager().resolveActivity(call, 0);
        call.setClassName(target.activityInfo.packageName, target.activityInfo.name);

        Activity details = AppDriver.launch(call);
        // Passes once the page shows the title that the stub data gives to game 3.
        assertTrue(AppDriver.waitFor(10000, () -> AppDriver.texts(details.getWindow().getDecorView()).contains("Desert Kingdom")));
    }
}
