package com.brivovia.gamecenter;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.util.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My games: installed games from the home icon, a row's info button, the empty state and the booster manager. */
@RunWith(RobolectricTestRunner.class)
public class MyGamesTest {

    /** My games from the home icon lists the installed games, not the other app; a row's info button opens the game. */
    @Test
    public void myGamesListsInstalledGamesAndOpensDetails() throws Exception {
        AppDriver.install("com.brivovia.demo.game3", "Desert Kingdom", 1);
        AppDriver.install("com.brivovia.demo.game8", "Castle Guard", 1);
        AppDriver.install("com.example.weather", "Weather", 1);
        Activity manager = openMyGames(start());
        ListView list = manager.findViewById(R.id.my_game_list);
        assertTrue(AppDriver.waitFor(10000, () -> AppDriver.texts(list).containsAll(List.of("Desert Kingdom", "Castle Guard"))));
        assertFalse(AppDriver.texts(manager.getWindow().getDecorView()).contains("Weather"));
        // The booster screens stay switched off, so no booster guide covers the page.
        assertNull(manager.findViewById(R.id.booster_guide));

        View row = rowOf(list, "Desert Kingdom");
        row.findViewById(R.id.my_game_item_layout).performClick();
        assertEquals(View.VISIBLE, rowOf(list, "Desert Kingdom").findViewById(R.id.my_game_btn_list_layout).getVisibility());
        rowOf(list, "Desert Kingdom").findViewById(R.id.my_game_info_btn).performClick();
        Activity details = AppDriver.followStarted();
        assertTrue(AppDriver.waitFor(10000, () -> "Desert Kingdom".equals(
                ((TextView) details.findViewById(R.id.tvAppName)).getText().toString())));
    }

    /** With no game installed the empty state links to the booster manager, where adding an app puts it into my games. */
    @Test
    public void emptyMyGamesLinksToBoosterManagerWhereAnAppIsAdded() throws Exception {
        AppDriver.install("com.example.torch", "Torch", 1);
        Activity manager = openMyGames(start());
        View empty = manager.findViewById(R.id.my_game_empty_layout);
        assertTrue(AppDriver.waitFor(10000, () -> empty.getVisibility() == View.VISIBLE));
        TextView link = manager.findViewById(R.id.mygame_nogame_text);
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Activity booster = AppDriver.followStarted();
        assertTrue(booster instanceof GameBoosterManagerActivity);
        ListView candidates = booster.findViewById(R.id.game_booster_manager_list);
        assertTrue(AppDriver.waitFor(10000, () -> AppDriver.texts(candidates).contains("Torch")));
        rowOf(candidates, "Torch").findViewById(R.id.add_app).performClick();
        booster.finish();
        ListView list = manager.findViewById(R.id.my_game_list);
        assertTrue(AppDriver.waitFor(5000, () -> list.getVisibility() == View.VISIBLE && AppDriver.texts(list).contains("Torch")));
    }

    private static Activity openMyGames(Activity home) throws Exception {
        home.findViewById(R.id.action_bar_left).performClick();
        return AppDriver.followStarted();
    }

    /** The list row (direct child of the list) showing the text. */
    private static View rowOf(ListView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppDriver.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError(text + " not listed");
    }

    private static Activity start() throws Exception {
        AppDriver.startServer();
        Application app = RuntimeEnvironment.getApplication();
        Prefs.getSharedPreferences().edit().putBoolean("pref_key_user_guide_" + Util.getVersionCode(app), true).commit();
        return AppDriver.launch(new Intent(app, MainActivity.class));
    }
}
