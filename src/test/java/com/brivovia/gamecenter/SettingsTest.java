package com.brivovia.gamecenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.SubActivity;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, language, feedback, about, agreement, upgrade check, exit and the game-mode shortcut. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private Context ctx;

    @Before
    public void setUp() {
        AppDriver.startServer();
        ctx = RuntimeEnvironment.getApplication();
        Prefs.getSharedPreferences().edit().putBoolean("pref_key_user_guide_" + Util.getVersionCode(ctx), true).commit();
    }

    private Activity home() throws Exception {
        final Activity home = AppDriver.launch(new Intent(ctx, MainActivity.class));
        assertTrue(AppDriver.waitFor(20000, () -> {
            ViewGroup panels = home.findViewById(R.id.main_container);
            return panels != null && panels.getChildCount() > 1;
        }));
        return home;
    }

    /** Opens the action bar's menu and taps the item with the given id. */
    private void menu(Activity activity, int itemId) {
        activity.findViewById(R.id.action_bar_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(itemId).performClick();
        AppDriver.idle(100);
    }

    private Activity settings() throws Exception {
        menu(home(), 1000);
        return AppDriver.followStarted();
    }

    private List<String> rows(Activity activity, int listId) {
        ListView list = activity.findViewById(listId);
        shadowOf(list).populateItems();
        return AppDriver.texts(list);
    }

    private void tapRow(Activity activity, int listId, String text) {
        ListView list = activity.findViewById(listId);
        shadowOf(list).populateItems();
        int i = shadowOf(list).findIndexOfItemContainingText(text);
        list.performItemClick(list.getChildAt(i), i, i);
        AppDriver.idle(100);
    }

    private String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : String.join("|", AppDriver.texts(d.getWindow().getDecorView()));
    }

    @Test
    public void settingsListsLanguageFeedbackUpdateAbout() throws Exception {
        Activity settings = settings();
        assertTrue(settings instanceof SubActivity);
        assertEquals(java.util.Arrays.asList(ctx.getString(R.string.language), ctx.getString(R.string.feedback),
                ctx.getString(R.string.check_update), ctx.getString(R.string.about)), rows(settings, R.id.setting_list));
    }
}
