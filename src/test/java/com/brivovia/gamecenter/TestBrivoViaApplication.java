package com.brivovia.gamecenter;

import java.lang.reflect.Field;

/**
 * The application as the tests run it (robolectric.properties): the real one, except that before Robolectric
 * tears it down after a test it lets the app's two-second start-up task finish, as it always has on a device
 * by the time the process ends, so that task neither meets a torn-down app nor spills into the next test.
 */
public class TestBrivoViaApplication extends BrivoViaApplication {

    @Override
    public void onTerminate() {
        AppDriver.waitFor(15000, () -> {
            try {
                Field helper = BrivoViaApplication.class.getDeclaredField("gameBoosterAppLoaderHelper");
                helper.setAccessible(true);
                return helper.get(this) != null;
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        AppDriver.idle(200);
        super.onTerminate();
    }
}
