/*
 * Checks the browse screens against the stub data files under stubs/data, read relative to the
 * working directory. Each test starts the main activity past the guide and taps home panels or the
 * categories, featured or rank entries. It then follows the started activity and compares the
 * shown rows with names rebuilt from the JSON. assertShows is the central check: it polls until
 * exactly one shown ListView holds the expected labels in order. ranked, names, game, column and
 * columnGames compute the expected lists. homePanels, homeView and categoryGrid wait for the views
 * to appear, and homePanels scrolls through the home page so its lazily loaded panels fill.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.SubActivity;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.fragment.OtherPlayingFragment;
import com.brivovia.gamecenter.manager.LanguageManager;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.model.Category;
import com.brivovia.gamecenter.model.Featured;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.BrivoViaViewPager;
import com.brivovia.gamecenter.widget.pannel.HorizontalAppsPanel;
import com.brivovia.gamecenter.widget.pannel.RollingAppPanel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import in.srain.cube.views.list.ListViewDataAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Browsing categories, rankings, featured lists, hot and others-playing games, and home panel taps. */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private Activity main;

    @Before
    public void openMain() throws Exception {
        // The same start as AccountTest.startApp: the stub server is up, then the guide is marked
        // seen for this version code before the launch.
        AppDriver.startServer();
        Context ctx = RuntimeEnvironment.getApplication();
        Prefs.getSharedPreferences().edit().putBoolean("pref_key_user_guide_" + Util.getVersionCode(ctx), true).commit();
        main = AppDriver.launch(new Intent(ctx, MainActivity.class));
    }

    /** On the home page a daily game opens its details page, and "more" on a games strip opens the featured detail list. */
    @Test
    public void homeGameOpensDetailsAndStripMoreOpensFeaturedList() throws Exception {
        JSONObject home = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/home.json")), StandardCharsets.UTF_8));
        // The test takes daily_icon1 to stand for the first game id in home.json's daily3 array.
        String daily = game(home.getJSONArray("daily3").getInt(0)).getString("name");
        homeView(R.id.daily_icon1).performClick();
        Activity details = AppDriver.followStarted();
        assertTrue(details instanceof SubActivity);
        assertTrue(AppDriver.waitFor(10000, () -> AppDriver.texts(details.getWindow().getDecorView()).contains(daily)));

        // find returns the first HorizontalAppsPanel in depth-first order, so the strip checked is
        // the topmost one.
        HorizontalAppsPanel strip = find(homePanels(), HorizontalAppsPanel.class);
        strip.findViewById(R.id.tvMore).performClick();
        Activity featured = AppDriver.followStarted();
        JSONObject column = null;
        JSONArray portals = home.getJSONArray("portals");
        // The loop stops at the first portal whose liststyle is "h", taken as the strip's column;
        // if none matches, column stays null and columnGames fails on it.
        for (int i = 0; column == null && i < portals.length(); i++) {
            if (portals.getJSONObject(i).optString("liststyle").equals("h")) {
                column = column(portals.getJSONObject(i).getString("colmid"));
            }
        }
        assertShows(featured, columnGames(column));
    }

    /** The categories tab lists the data set's categories; one opens its games, page 2 loading on scroll. */
    @Test
    public void categoryOpensItsGamesAndPagesOnScroll() throws Exception {
        GridView grid = categoryGrid();
        JSONArray categories = data("categories.json");
        // The grid must hold exactly the data set's categories, with their titles in file order.
        assertEquals(categories.length(), grid.getCount());
        for (int i = 0; i < categories.length(); i++) {
            assertEquals(categories.getJSONObject(i).getString("title"), ((Category) grid.getItemAtPosition(i)).getTitle());
        }

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity detail = AppDriver.followStarted();
        // The expected list is the first category's games, most downloads first.
        String key = categories.getJSONObject(0).getString("cateKey");
        List<String> expected = names(ranked(g -> g.getString("category").equals(key), "downloads"));
        // A page holds 10 rows, so a category with 23 games shows 10 first and all 23 after the
        // scroll.
        assertTrue("the category needs more than one page of games", expected.size() > 10);
        // The first page is checked before scrolling, which shows that paging is what adds the
        // rest.
        ListView list = assertShows(detail, expected.subList(0, 10));

        scrollToEnd(list);
        assertShows(detail, expected);
    }

    /** A harmless mistake: a category whose click URL is malformed gives a toast and opens nothing. */
    @Test
    public void malformedCategoryUrlGivesToast() throws Exception {
        GridView grid = categoryGrid();
        @SuppressWarnings("unchecked")
        ListViewDataAdapter<Category> adapter = (ListViewDataAdapter<Category>) grid.getAdapter();
        // Replaces the first category in the adapter's own list, so the server data stays
        // unchanged; notifyDataSetChanged and the idle redraw the grid with it.
        adapter.getDataList().set(0, Category.parse(new JSONObject().put("title", "Broken")
                .put("cateKey", "broken").put("clickUrl", "http://api.example/category?catekey=broken")));
        adapter.notifyDataSetChanged();
        AppDriver.idle(200);

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        AppDriver.idle(200);
        // The click gives the category_occur_error toast, and no activity was started.
        assertEquals(main.getString(R.string.category_occur_error), ShadowToast.getTextOfLatestToast());
        assertNull(org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
    }

    /** The navigation row's rank entry opens three lists ordered as the data's downloads, upload times and week say. */
    @Test
    public void rankShowsThreeListsAsTheDataSays() throws Exception {
        View rank = homeView(R.id.llNavigationRank);
        rank.performClick();
        Activity page = AppDriver.followStarted();
        assertTrue(page instanceof SubActivity);
        // Each tab's first 10 rows must follow the whole data set sorted by that tab's field,
        // highest first.
        assertShows(page, names(ranked(g -> true, "downloads")).subList(0, 10));

        page.findViewById(R.id.radio_new).performClick();
        assertShows(page, names(ranked(g -> true, "uploadTime")).subList(0, 10));

        page.findViewById(R.id.radio_weekly).performClick();
        assertShows(page, names(ranked(g -> true, "weekly")).subList(0, 10));
    }

    /** The featured tab shows all and hot lists; a featured list opens its detail with the column's games. */
    @Test
    public void featuredTabAndDetailShowTheirGames() throws Exception {
        JSONArray columns = data("columns.json");
        List<String> all = new ArrayList<>();
        List<String> hot = new ArrayList<>();
        for (int i = 0; i < columns.length(); i++) {
            JSONObject c = columns.getJSONObject(i);
            // A column without "list" counts as listed, and one without "hot" goes to the all
            // list; {"list":false} is skipped and {"hot":true} goes to hot.
            if (c.optBoolean("list", true)) {
                (c.optBoolean("hot") ? hot : all).add(c.getString("title"));
            }
        }
        main.findViewById(R.id.btnBottomFeatured).performClick();
        assertShows(main, all);

        main.findViewById(R.id.radio_hot).performClick();
        ListView hotList = assertShows(main, hot);

        // Position equals the header count, which is the first data row past any headers; the view
        // argument is not needed, so null is passed.
        hotList.performItemClick(null, hotList.getHeaderViewsCount(), 0);
        Activity detail = AppDriver.followStarted();
        // The test takes columns.json's first entry as the first row of the hot list.
        JSONObject column = columns.getJSONObject(0);
        assertShows(detail, columnGames(column));
        assertTrue(AppDriver.texts(detail.getWindow().getDecorView()).contains(column.getString("title")));
    }

    /** "more" on the rolling panel opens others-playing and hot games, each with the data set's games. */
    @Test
    public void hotAndOthersPlayingShowTheirLists() throws Exception {
        ViewGroup panels = homePanels();
        // Clicking "more" before the panel has its listener would start nothing, so the test waits
        // for both the panel and the listener.
        assertTrue(AppDriver.waitFor(10000, () -> {
            RollingAppPanel rolling = find(panels, RollingAppPanel.class);
            return rolling != null && rolling.findViewById(R.id.tvMore).hasOnClickListeners();
        }));
        find(panels, RollingAppPanel.class).findViewById(R.id.tvMore).performClick();
        Activity page = AppDriver.followStarted();
        assertTrue(page instanceof HotAndOthersPlayingGamesActivity);
        List<String> gameNames = names(ranked(g -> true, "weekly"));
        List<String> shown = new ArrayList<>();
        assertTrue(AppDriver.waitFor(10000, () -> {
            shown.clear();
            rowNames(page.findViewById(R.id.layout), shown);
            return !shown.isEmpty();
        }));
        // Others-playing rows are only checked to be games of the data set; neither their order
        // nor their count is compared.
        assertTrue(shown.toString(), gameNames.containsAll(shown));

        page.findViewById(R.id.btnHotGame).performClick();
        AppDriver.idle(300);
        // The hot games tab moves the pager to page 1 in this language.
        assertEquals(1, ((BrivoViaViewPager) page.findViewById(R.id.view_pager)).getCurrentItem());
        List<JSONObject> weekly = ranked(g -> true, "weekly");
        // List.sort is stable, so games with equal hot values keep their weekly order; two games
        // with hot 5 keep the higher weekly one first.
        weekly.sort(Comparator.comparingInt((JSONObject g) -> g.optInt("hot")).reversed());
        assertShows(page, names(weekly).subList(0, 10));

        // the others-playing rows stay when the page's view is built again
        FragmentManager fm = ((FragmentActivity) page).getSupportFragmentManager();
        Fragment others = fm.getFragments().stream().filter(f -> f instanceof OtherPlayingFragment).findFirst().get();
        // Detaching and attaching destroys and rebuilds the fragment's view; commitNow applies
        // each step at once.
        fm.beginTransaction().detach(others).commitNow();
        fm.beginTransaction().attach(others).commitNow();
        assertTrue(((ViewGroup) others.getView().findViewById(R.id.layout)).getChildCount() > 0);

        // in Arabic hot games is page 0 and its tab is the one recorded; a tall screen has more
        // rows than others-playing has games
        GlobalVars.currentLanguage = LanguageManager.LANG_ARABIC;
        // The language and the 2000dp height are set before the launch, so the new activity is
        // built with them.
        RuntimeEnvironment.setQualifiers("h2000dp");
        HotAndOthersPlayingGamesActivity rtl = (HotAndOthersPlayingGamesActivity) AppDriver.launch(
                new Intent(main, HotAndOthersPlayingGamesActivity.class));
        assertTrue(AppDriver.waitFor(10000, () -> ((ViewGroup) rtl.findViewById(R.id.layout)).getChildCount() > 0));
        rtl.findViewById(R.id.btnHotGame).performClick();
        AppDriver.idle(300);
        assertEquals(0, ((BrivoViaViewPager) rtl.findViewById(R.id.view_pager)).getCurrentItem());
        // lastTab records "hg" for the hot games tab.
        assertEquals("hg", rtl.lastTab);
    }

    // ---- helpers ----

    private GridView categoryGrid() {
        main.findViewById(R.id.btnBottomCategories).performClick();
        // Waits for the categories fragment's grid to show with at least one item.
        assertTrue(AppDriver.waitFor(10000, () -> {
            GridView grid = main.findViewById(R.id.gvCategory);
            return grid != null && grid.isShown() && grid.getCount() > 0;
        }));
        return main.findViewById(R.id.gvCategory);
    }

    /** Waits for the home page's panels and scrolls through them as a user would, so each loads; returns their container. */
    private ViewGroup homePanels() {
        assertTrue(AppDriver.waitFor(20000, () -> {
            ViewGroup panels = main.findViewById(R.id.main_container);
            // More than one child in the container marks the panels as added.
            return panels != null && panels.getChildCount() > 1;
        }));
        // Scrolling makes each panel come into view, so each loads its data before the test looks
        // inside.
        AppDriver.scrollThrough(main.findViewById(R.id.main_scroll_view));
        return main.findViewById(R.id.main_container);
    }

    /** The tappable view with the id in the home panels. */
    private View homeView(int id) {
        ViewGroup panels = homePanels();
        assertTrue(AppDriver.waitFor(10000, () -> {
            View v = panels.findViewById(id);
            // A view also needs a click listener, since panels may show before they are wired.
            return v != null && v.isShown() && v.hasOnClickListeners();
        }));
        return panels.findViewById(id);
    }

    /** The texts of the game name views (id name) under the view. */
    private static void rowNames(View v, List<String> out) {
        // Matches views by the id name and collects only shown ones, in depth-first order.
        if (v.getId() == R.id.name && v instanceof android.widget.TextView && v.isShown()) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                rowNames(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static <T> T find(View v, Class<T> type) {
        // Depth-first search returning the first view of the type, or null when none is found.
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits for the list the user sees in the activity to show the expected rows (game names or featured titles); returns it. */
    private static ListView assertShows(Activity activity, List<String> expected) {
        List<ListView> found = new ArrayList<>();
        // The waitFor result is ignored; the assertions that follow report the count or the labels
        // that differed.
        AppDriver.waitFor(10000, () -> {
            found.clear();
            lists(activity.getWindow().getDecorView(), found);
            return found.size() == 1 && labels(found.get(0)).equals(expected);
        });
        assertEquals(1, found.size());
        assertEquals(expected, labels(found.get(0)));
        return found.get(0);
    }

    private static void lists(View v, List<ListView> out) {
        // Only shown lists count, so lists in hidden tabs or pages are left out.
        if (v instanceof ListView && v.isShown()) {
            out.add((ListView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static Adapter rows(ListView list) {
        Adapter a = list.getAdapter();
        // Unwraps header and footer wrappers, so only data rows are counted.
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /** The game names or featured list titles of the list's rows. */
    private static List<String> labels(ListView list) {
        List<String> out = new ArrayList<>();
        Adapter a = rows(list);
        // A missing adapter gives an empty list; any row that is not an App is cast to Featured.
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object item = a.getItem(i);
            out.add(item instanceof App ? ((App) item).getAppName() : ((Featured) item).getName());
        }
        return out;
    }

    /** Scrolls the list down as a finger would until its last row shows, then lets the next page load. */
    private static void scrollToEnd(ListView list) {
        // At most 20 scrolls of half the list height each; with a height of 800, each scroll moves
        // 400 pixels.
        for (int i = 0; i < 20 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
            AppDriver.idle(100);
        }
        // The final idle leaves time for the next page's request to finish and its rows to be
        // added.
        AppDriver.idle(500);
    }

    private static JSONArray data(String file) throws Exception {
        return new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/data", file)), StandardCharsets.UTF_8));
    }

    private static JSONObject game(int id) throws Exception {
        JSONArray games = data("games.json");
        for (int i = 0; i < games.length(); i++) {
            if (games.getJSONObject(i).getInt("id") == id) {
                return games.getJSONObject(i);
            }
        }
        // An unknown id fails the test with the id in the message.
        throw new AssertionError("no game " + id);
    }

    private static JSONObject column(String colmid) throws Exception {
        JSONArray columns = data("columns.json");
        for (int i = 0; i < columns.length(); i++) {
            if (columns.getJSONObject(i).getString("colmid").equals(colmid)) {
                return columns.getJSONObject(i);
            }
        }
        // An unknown colmid fails the test with the id in the message.
        throw new AssertionError("no column " + colmid);
    }

    /** The names of the column's games on the first page of its featured detail list. */
    private static List<String> columnGames(JSONObject column) throws Exception {
        List<String> out = new ArrayList<>();
        JSONArray ids = column.getJSONArray("games");
        // Only the first 10 ids count, as one page holds 10 rows; a column of 4 ids gives 4 names.
        for (int i = 0; i < Math.min(10, ids.length()); i++) {
            out.add(game(ids.getInt(i)).getString("name"));
        }
        return out;
    }

    /**
     * Lets the filter lambdas call JSON getters that throw the checked JSONException.
     */
    private interface GameFilter {
        boolean test(JSONObject game) throws Exception;
    }

    /** The data set's games passing the filter, highest value of the field first. */
    private static List<JSONObject> ranked(GameFilter filter, String field) throws Exception {
        JSONArray games = data("games.json");
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < games.length(); i++) {
            if (filter.test(games.getJSONObject(i))) {
                out.add(games.getJSONObject(i));
            }
        }
        // optLong gives 0 for a missing field, so such games sort last; the stable sort keeps file
        // order among ties.
        out.sort(Comparator.comparingLong((JSONObject g) -> g.optLong(field)).reversed());
        return out;
    }

    private static List<String> names(List<JSONObject> games) throws Exception {
        List<String> out = new ArrayList<>();
        for (JSONObject g : games) {
            out.add(g.getString("name"));
        }
        return out;
    }
}
