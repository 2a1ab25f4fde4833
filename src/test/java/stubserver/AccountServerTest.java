/*
 * Log-in and SDK account tests that need the StubServer's store, building on AccountTest's helpers
 * for starting the app, signing up, logging out and logging in. The captcha test reads the code
 * the server issued straight from the store. The SDK test plants a session in the store as a
 * game's SDK would have, then checks both the app's account and which sessions the store still
 * holds. Every read or write of the store holds its lock.
 */
package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.brivovia.community.R;
import com.brivovia.gamecenter.AccountTest;
import com.brivovia.gamecenter.AccountDispatcherActivity;
import com.brivovia.gamecenter.AppDriver;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.model.AccountModel;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Log-in and SDK paths that need the server's store: the captcha code, and a session the game's own SDK made. */
@RunWith(RobolectricTestRunner.class)
public class AccountServerTest {

    @After
    public void endProcess() throws Exception {
        // Runs after each test, pass or fail, so the next test does not inherit this test's
        // account state.
        AccountTest.forgetAccountManager();
    }

    @Test
    public void wrongPasswordThenCaptchaThenLogIn() throws Exception {
        Activity main = AccountTest.startApp();
        String name = AccountTest.signUp(main);
        AccountTest.logOut(main);
        Activity login = AccountTest.openLogin(main);

        AccountTest.submitLogin(login, name, "wrong-" + AccountTest.PASSWORD);
        assertTrue(AppDriver.waitFor(10000, () -> !login.findViewById(R.id.loadingView).isShown()));
        // A wrong password must end loading with the password_error tip.
        assertEquals(login.getString(R.string.password_error), AccountTest.errorTip(login));

        AccountTest.submitLogin(login, name, AccountTest.PASSWORD);
        // After a failed attempt, the right password is expected to bring up a captcha; the image
        // view's tag is set once it has loaded.
        assertTrue(AppDriver.waitFor(10000, () -> login.findViewById(R.id.ivCaptcha).getTag() != null));
        assertTrue(login.findViewById(R.id.rlCaptcha).isShown());
        // The tag's text ends in "captchaid=<id>"; everything before the id is dropped.
        String id = login.findViewById(R.id.ivCaptcha).getTag().toString().replaceAll(".*captchaid=", "");
        String code;
        // The store is written from the server's threads, so the test reads it under the same
        // lock.
        synchronized (StubServer.store) {
            code = StubServer.store.captchas.get(id);
        }
        ((EditText) login.findViewById(R.id.etCaptcha)).setText(code);
        login.findViewById(R.id.btn_submit).performClick();

        assertTrue(AppDriver.waitFor(10000, login::isFinishing));
        assertTrue(AppDriver.waitFor(5000, () -> AccountTest.meTabName(main).equals(name)));
    }

    @Test
    public void sdkUserOtherThanTheLoggedInOneIsSwitchedToAfterConfirming() throws Exception {
        Activity main = AccountTest.startApp();
        String other = AccountTest.signUp(main);
        // The first account's uid is kept before logging out, so a second, different account can
        // then be signed up and logged in.
        long otherUid = AccountManager.getInstance().getAccount().getUID();
        AccountTest.logOut(main);
        AccountTest.signUp(main);
        String mySession = AccountManager.getInstance().getAccount().getSessionId();
        // The game's own SDK has logged the other user in.
        String gameSession = "sdk-" + AccountTest.uniqueName();
        // Registers a session for the first account under a fresh id, as the game's SDK would have
        // done after its own log-in.
        synchronized (StubServer.store) {
            StubServer.store.sessions.put(gameSession, otherUid);
        }
        Bundle data = new Bundle();
        data.putLong("gameid", 2);
        data.putLong("uid", otherUid);
        data.putString("sid", gameSession);
        data.putString("uname", other);
        // The dispatcher gets the SDK's user (game id, uid, session id, name) in the "data"
        // bundle. The type "home" is what the confirmation screen is opened with here.
        Activity change = AppDriver.launch(new Intent("com.brivovia.gamecenter.sdk.dispatcher")
                .setClass(main, AccountDispatcherActivity.class).putExtra("type", "home").putExtra("data", data));
        // The confirmation screen must name the other user before anything changes.
        assertTrue(AppDriver.texts(change.getWindow().getDecorView()).contains(other));

        change.findViewById(R.id.btn_ok).performClick();
        assertTrue(AppDriver.waitFor(10000, change::isFinishing));
        AccountModel now = AccountManager.getInstance().getAccount();
        assertEquals(other, now.getUserName());
        // After confirming, the app adopts the SDK's session as is, rather than creating a new
        // one.
        assertEquals(gameSession, now.getSessionId());
        // Gives the app time to end its old session. Afterwards the game's session must still be
        // in the store and the replaced one must be gone.
        AppDriver.idle(1000);
        synchronized (StubServer.store) {
            assertTrue(StubServer.store.sessions.containsKey(gameSession));
            assertFalse(StubServer.store.sessions.containsKey(mySession));
        }
    }
}
