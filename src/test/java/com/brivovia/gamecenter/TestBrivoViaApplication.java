package com.brivovia.gamecenter;

import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.db.BrivoViaDBHelper;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.network.HttpClientWrapper;
import com.brivovia.gamecenter.task.AppStateManager;

import java.lang.reflect.Field;

/**
 * The application as the tests run it (robolectric.properties): the real one, run as a new process would run it.
 * Robolectric keeps static fields from test to test, so first the process-wide holders the app fills lazily are
 * emptied; and before Robolectric tears the app down it lets the app's two-second start-up task finish, as it
 * always has on a device by the time the process ends, so that task neither meets a torn-down app nor spills
 * into the next test.
 */
public class TestBrivoViaApplication extends BrivoViaApplication {

    @Override
    public void onCreate() {
        clear(Prefs.class, "mPrefs");
        clear(AccountManager.class, "instance");
        clear(BrivoViaDBHelper.class, "mBrivoViaDBHelper");
        clear(AppStateManager.class, "sInstance");
        clear(HttpClientWrapper.class, "sHttpClient");
        clear(MainActivity.class, "startCProgram");
        GlobalVars.currentSessionId = "0";
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        AppDriver.waitFor(15000, () -> field(BrivoViaApplication.class, "gameBoosterAppLoaderHelper", this) != null);
        AppDriver.idle(200);
        super.onTerminate();
    }

    static void clear(Class<?> holder, String name) {
        try {
            Field field = holder.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, field.getType().isPrimitive() ? 0 : null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object field(Class<?> holder, String name, Object owner) {
        try {
            Field field = holder.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
