/*
 * Drives the search screen through Robolectric against the server AppDriver starts. Before each
 * test, a fresh MainActivity is launched and the setup waits until the hot keys are cached in
 * Prefs. It then taps the action bar's search button and keeps the activity that the tap started.
 * The tests compare what the screen shows with the JSON files under stubs/data, and they read
 * search history back through Prefs. The helpers read row texts after a short idle, count data
 * rows without header and footer views, and copy JSON arrays into string lists.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.util.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Search from the home page's action bar: hot keys, suggestions, history and paged results. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * The search activity reached in openSearch; every test and most helpers read their views from
     * it.
     */
    private Activity search;

    @Before
    public void openSearch() throws Exception {
        AppDriver.startServer();
        Context ctx = RuntimeEnvironment.getApplication();
        // Marks the user guide for the current version code as seen, so launching MainActivity
        // lands on home rather than on UserGuideActivity.
        Prefs.getSharedPreferences().edit().putBoolean("pref_key_user_guide_" + Util.getVersionCode(ctx), true).commit();
        Activity main = AppDriver.launch(new Intent(ctx, MainActivity.class));
        // MainActivity fetches the hot keys in the background at start; the user opens search after that
        assertTrue(AppDriver.waitFor(15000, () -> Prefs.getObject(ctx,
                "pre_key_search_hotkeys" + GlobalVars.currentLanguage + GlobalVars.currentVersion) != null));
        // The click starts the search activity, and followStarted picks up that started activity
        // for the tests.
        main.findViewById(R.id.action_bar_search).performClick();
        search = AppDriver.followStarted();
    }

    /** The hot keys of the data set show; typing lists matching suggestions and tapping the game opens it. */
    @Test
    public void hotKeysAndSuggestionsOpenTheGame() throws Exception {
        // The grid shows at most nine hot keys, each taken from the data set; for example, 12 hot
        // keys give 9 cells and 4 hot keys give 4.
        List<String> hot = list(data("search.json").getJSONArray("hotkeys"));
        List<String> keys = texts(search.findViewById(R.id.search_keyword_gv));
        assertEquals(Math.min(9, hot.size()), keys.size());
        assertTrue(hot.containsAll(keys));

        // A partial word is enough, because the suggestions for Nin must include Ninja Run. The
        // tip row fills only after a lookup, hence the wait.
        box().setText("Nin");
        View tipApp = search.findViewById(R.id.search_tip_app);
        assertTrue(AppDriver.waitFor(5000, () -> tipApp.getVisibility() == View.VISIBLE
                && AppDriver.texts(tipApp).contains("Ninja Run")));
        tipApp.performClick();
        // The details page fills its name field only after its data loads, so the name is polled
        // for up to 10 s.
        Activity details = AppDriver.followStarted();
        assertTrue(AppDriver.waitFor(10000, () -> "Ninja Run".equals(((TextView) details.findViewById(R.id.tvAppName)).getText().toString())));
    }

    /** A submitted word lists only matching games, page 2 comes on scroll, and the word joins the history. */
    @Test
    public void submittedWordListsMatchesPagedAndGoesToHistory() throws Exception {
        // Builds the expected result set from games.json: the names of every game whose category
        // is action.
        List<String> action = new ArrayList<>();
        JSONArray games = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data/games.json")), "UTF-8"));
        for (int i = 0; i < games.length(); i++) {
            if (games.getJSONObject(i).getString("category").equals("action")) {
                action.add(games.getJSONObject(i).getString("name"));
            }
        }
        // More than ten matches are needed, so the first page of ten rows cannot hold them all and
        // paging gets exercised.
        assertTrue(action.size() > 10);
        submit("action");
        ListView results = search.findViewById(R.id.pull_listview);
        // The results header is the match count followed by the results string; for example, 14
        // matches give 14 joined to that string.
        assertTrue(AppDriver.waitFor(5000, () -> AppDriver.texts(results).contains(action.size() + search.getString(R.string.results))));
        // The first page holds exactly ten data rows, however many games match.
        assertEquals(10, rows(results));
        // Selecting the last adapter position, footer included, acts as scrolling to the bottom,
        // which is expected to load the next page.
        results.setSelection(results.getAdapter().getCount() - 1);
        // The test expects this one scroll to bring the list to the full match count.
        assertTrue(AppDriver.waitFor(5000, () -> rows(results) == action.size()));
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(results); i++) {
            // Adapter positions include header views, so data row i sits at position i plus the
            // header count.
            names.add(((com.brivovia.gamecenter.model.App) results.getAdapter().getItem(i + results.getHeaderViewsCount())).getAppName());
        }
        assertTrue(names.containsAll(action));

        // Closing the search shows the history again, which must now hold the submitted word; the
        // 300 ms idle lets that list refresh.
        search.findViewById(R.id.search_close_btn).performClick();
        AppDriver.idle(300);
        assertTrue(texts(search.findViewById(R.id.search_history_lv)).contains("action"));
    }

    /** A hot key searches for itself; clearing the history empties it. */
    @Test
    public void hotKeySearchesForItselfAndHistoryClears() throws Exception {
        AbsListView grid = search.findViewById(R.id.search_keyword_gv);
        String key = texts(grid).get(0);
        // Clicking the first cell searches for that cell's text, and the box must then hold
        // exactly that key.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals(key, box().getText().toString());
        ListView results = search.findViewById(R.id.pull_listview);
        // The results must be non-empty and must show the key somewhere among their texts.
        assertTrue(AppDriver.waitFor(5000, () -> rows(results) > 0 && AppDriver.texts(results).contains(key)));

        // After closing the search, the history view must be visible and must list the key.
        search.findViewById(R.id.search_close_btn).performClick();
        AppDriver.idle(300);
        View history = search.findViewById(R.id.search_history_view);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertTrue(texts(search.findViewById(R.id.search_history_lv)).contains(key));
        // Deleting the history hides the whole history view and empties the stored list in Prefs,
        // not just the rows on screen.
        search.findViewById(R.id.search_history_delete_view).performClick();
        assertEquals(View.GONE, history.getVisibility());
        assertTrue(Prefs.getSearchHistory(search).isEmpty());
    }

    /** Submitting an empty box searches the hint text instead, as the code does. */
    @Test
    public void emptyBoxSearchesTheHint() throws Exception {
        String hint = box().getHint().toString();
        // The hint comes from the data set's smarttips; the hint is also the failure message, so a
        // failure shows which hint was used.
        assertTrue(hint, list(data("search.json").getJSONArray("smarttips")).contains(hint));
        // Waits past the 500 ms window after typing in which go presses are dropped.
        AppDriver.idle(600);
        search.findViewById(R.id.search_go_btn).performClick();
        ListView results = search.findViewById(R.id.pull_listview);
        assertTrue(AppDriver.waitFor(5000, () -> rows(results) > 0));
        // An empty box still searches. Results fill the fragment container, and the hint, not an
        // empty string, is saved to history.
        assertEquals(View.VISIBLE, search.findViewById(R.id.fragment_container).getVisibility());
        assertTrue(Prefs.getSearchHistory(search).contains(hint));
    }

    // ---- helpers ----

    private EditText box() {
        return search.findViewById(R.id.search_src_text);
    }

    /** Types the word (submits closer than 500 ms to the last typing are dropped, as for a user) and presses go. */
    private void submit(String word) {
        box().setText(word);
        // 600 ms is longer than the 500 ms guard after typing, so the go press below is not
        // dropped.
        AppDriver.idle(600);
        search.findViewById(R.id.search_go_btn).performClick();
    }

    /**
     * Counts data rows only: the adapter count minus headers and footers, so 12 items with one
     * header and one footer give 10. With no adapter yet the count is 0, so waits on it keep
     * polling.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static List<String> texts(AbsListView list) {
        // Idles 100 ms first, so pending adapter and layout updates reach the views before their
        // texts are read.
        AppDriver.idle(100);
        return AppDriver.texts(list);
    }

    /**
     * Copies the array's elements in order as strings.
     */
    private static List<String> list(JSONArray array) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.getString(i));
        }
        return out;
    }

    /**
     * Reads a JSON object from stubs/data, relative to the working directory, and decodes it as
     * UTF-8.
     */
    private static JSONObject data(String file) throws Exception {
        return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data", file)), "UTF-8"));
    }
}
