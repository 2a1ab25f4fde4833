/*
 * Drives a game's details screen from the home page under Robolectric, against the server
 * AppDriver starts. Before each test, MainActivity is launched with the user guide marked as seen.
 * Each test then finds a game's name among the home views, taps it and follows the started details
 * activity. The checks cover the header fields and intro, the screenshot gallery, comment paging,
 * posting comments and scoring once. Screen values are compared with what the server returns for
 * the same game id, fetched directly over HTTP.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.SmallRatingBar;
import com.makeramen.roundedimageview.RoundedDrawable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A game's details (intro, screenshot gallery), its comments and scores, reached from the home page. */
@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

    /**
     * The home activity every test starts from, launched fresh before each test.
     */
    private Activity main;

    @Before
    public void openMain() throws Exception {
        AppDriver.startServer();
        Context ctx = RuntimeEnvironment.getApplication();
        // The guide flag's key includes the version code, so it is set for the running version.
        // commit() writes it before the launch reads it.
        Prefs.getSharedPreferences().edit().putBoolean("pref_key_user_guide_" + Util.getVersionCode(ctx), true).commit();
        main = AppDriver.launch(new Intent(ctx, MainActivity.class));
    }

    /** Tapping a game on the home page shows its details from the data set. */
    @Test
    public void tappingAGameShowsItsDetails() throws Exception {
        Activity d = openFromHome("Block Quest");
        ImageView icon = d.findViewById(R.id.app_image);
        // the stand-in's icons are 96 px; the default icon is not
        assertTrue(AppDriver.waitFor(10000, () -> icon.getDrawable() instanceof RoundedDrawable
                && ((RoundedDrawable) icon.getDrawable()).getSourceBitmap().getWidth() == 96));
        assertEquals(4.0, ((SmallRatingBar) d.findViewById(R.id.srAppRating)).getRating(), 0.01);
        // The download count is shown in shortened form, such as "8.4K".
        assertEquals("8.4K", text(d, R.id.tvDownloadCount));
        // The shown size is checked against the server's own packagesize for game 2, run through
        // the same formatter, so no size is hard-coded.
        long apkSize = new JSONObject(get("/game/detail.html?gameId=2")).getJSONObject("data").getLong("packagesize");
        assertEquals(Util.getFileSizeStr(apkSize), text(d, R.id.tvAppSize));
        assertEquals(d.getString(R.string.free), text(d, R.id.app_status));
        // The intro fills in after the header, so it gets its own wait.
        assertTrue(AppDriver.waitFor(5000, () -> text(d, R.id.intro_details).startsWith("Slide blocks to clear the board.")));
        assertEquals("puzzle", text(d, R.id.app_category));
        assertEquals("1.2.0", text(d, R.id.app_version));
    }

    /** A screenshot in the intro opens the gallery at that picture; tapping the picture closes it. */
    @Test
    public void screenshotOpensTheGalleryAtThatPicture() throws Exception {
        Activity d = openFromHome("Block Quest");
        AdapterView<?> strip = d.findViewById(R.id.app_intro_horizontal_view);
        assertTrue(AppDriver.waitFor(10000, () -> strip.getChildCount() > 1));
        // Child 1 is the second screenshot, so the gallery must open at index 1, not at 0.
        ViewGroup shot = (ViewGroup) strip.getChildAt(1);
        // the picture on top of the row is the one the user sees
        assertTrue(AppDriver.waitFor(5000, () -> ((ImageView) shot.getChildAt(shot.getChildCount() - 1)
                .findViewById(R.id.intro_item_image)).getDrawable() instanceof BitmapDrawable));
        shot.performClick();
        Activity gallery = AppDriver.followStarted();
        assertTrue(gallery instanceof LargerPictureGalleryActivity);
        ViewPager pager = gallery.findViewById(R.id.larger_picture_viewpager);
        // The pager's adapter can still be null at first, so it is waited for before pages are
        // counted.
        AppDriver.waitFor(2000, () -> pager.getAdapter() != null);
        // Three pages are expected, with the pager positioned at the tapped index 1.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        View page = ((ViewGroup) pager).getChildAt(pager.getCurrentItem());
        assertTrue(AppDriver.waitFor(5000, () -> ((ImageView) page.findViewById(R.id.larger_picture_item))
                .getDrawable() instanceof BitmapDrawable));
        page.performClick();
        // Tapping the large picture must finish the gallery activity.
        assertTrue(gallery.isFinishing());
    }

    /** The comments tab lists the game's comments; "more" loads the next page. */
    @Test
    public void commentsTabListsCommentsAndMoreLoadsTheNextPage() throws Exception {
        Activity d = openFromHome("Ninja Run");
        ListView list = openComments(d);
        // The first page of comments holds five rows.
        assertEquals(5, rows(list));
        // The total for game id 4, the game this test opens, must be more than one page so that
        // "more" has something to load.
        int total = serverCommentTotal(4);
        assertTrue(total > 5);
        d.findViewById(R.id.add_more_layout).performClick();
        // After "more", the rows reach min(total, 10): a total of 7 gives 7 rows and a total of 25
        // gives 10.
        assertTrue(AppDriver.waitFor(5000, () -> rows(list) == Math.min(total, 10)));
        // A footer may remain only while more comments exist than the 10 shown.
        assertEquals(total <= 10, list.getFooterViewsCount() == 0);
    }

    /** A new comment shows at once and is still there after reopening; an empty one is refused. */
    @Test
    public void postedCommentStaysAndEmptyCommentIsRefused() throws Exception {
        Activity d = openFromHome("Space Blaster");
        ListView list = openComments(d);
        int before = serverCommentTotal(9);
        EditText box = d.findViewById(R.id.comment_edit);
        // Tapping send with an empty box must show the refusal toast.
        d.findViewById(R.id.btnComment).performClick();
        assertEquals("please write comment!", ShadowToast.getTextOfLatestToast());
        // The pause gives any request a chance to reach the server before the total is compared.
        AppDriver.idle(500);
        assertEquals(before, serverCommentTotal(9));

        // nanoTime makes the text unique, so a comment left by an earlier run cannot satisfy the
        // checks.
        String message = "Nice ships " + System.nanoTime();
        box.setText(message);
        d.findViewById(R.id.btnComment).performClick();
        // The new comment must show in the list before the server count is checked.
        assertTrue(AppDriver.waitFor(2000, () -> AppDriver.texts(list).contains(message)));
        assertTrue(AppDriver.waitFor(5000, () -> serverCommentTotal(9) == before + 1));

        // Finishing and reopening from home forces a fresh load, so the comment must come back
        // from the server.
        d.finish();
        Activity again = openFromHome("Space Blaster");
        ListView reopened = openComments(again);
        assertTrue(AppDriver.texts(reopened).contains(message));
    }

    /** A score is accepted once; a second one in the same screen is refused. */
    @Test
    public void scoreIsAcceptedOnce() throws Exception {
        Activity d = openFromHome("Ninja Run");
        openComments(d);
        String rates = text(d, R.id.rates_text);
        // Strips every non-digit from the label, leaving only the current number of ratings.
        int count = Integer.parseInt(rates.replaceAll("\\D", ""));
        ((RatingBar) d.findViewById(R.id.editor_choice_item_ratingbar)).setRating(5);
        d.findViewById(R.id.rate_btn).performClick();
        assertTrue(AppDriver.waitFor(5000, () -> d.getString(R.string.app_score_submitted).equals(ShadowToast.getTextOfLatestToast())));
        // After scoring, the label must read the rates prefix followed by the old count plus one,
        // for example 12 becoming 13.
        assertEquals(d.getString(R.string.rates) + (count + 1), text(d, R.id.rates_text));
        // The second tap is checked without waiting, so the refusal toast must appear at once.
        d.findViewById(R.id.rate_btn).performClick();
        assertEquals(d.getString(R.string.app_ratting_submitted), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private Activity openFromHome(String name) throws Exception {
        // Home content comes from the server, so up to 30 s is allowed for the name to appear. The
        // view is then searched again, because the lambda does not keep its result.
        assertTrue(AppDriver.waitFor(30000, () -> find(main.findViewById(R.id.main_container), name) != null));
        View row = find(main.findViewById(R.id.main_container), name);
        click(row);
        Activity d = AppDriver.followStarted();
        assertNotNull(d);
        // Returns only once the details title shows the same name, which proves the right game
        // opened.
        assertTrue(AppDriver.waitFor(10000, () -> name.equals(text(d, R.id.tvAppName))));
        return d;
    }

    /**
     * Opens the comments tab and waits for at least one comment row. The list is looked up inside
     * the wait because it may not exist right after the click.
     */
    private ListView openComments(Activity d) {
        d.findViewById(R.id.comment).performClick();
        assertTrue(AppDriver.waitFor(10000, () -> {
            ListView l = d.findViewById(R.id.app_comment_list);
            return l != null && rows(l) > 0;
        }));
        return d.findViewById(R.id.app_comment_list);
    }

    private static int rows(ListView list) {
        // Counts only comment rows: for example, 7 adapter items with one header and one footer
        // give 5.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        // A missing view reads as an empty string, so callers inside waits keep polling instead of
        // throwing.
        return v == null ? "" : v.getText().toString();
    }

    /** The comment count the stand-in server reports for a game, asked as any client would. */
    private static int serverCommentTotal(int gameId) {
        try {
            // Failures become AssertionError, so this helper works inside lambdas that cannot
            // throw checked exceptions.
            return new JSONObject(get("/comment/list.html?gameId=" + gameId)).getInt("total");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String get(String path) throws Exception {
        // Asks the server directly, bypassing the app, and the stream is closed by
        // try-with-resources.
        try (InputStream in = new URL("http://api.portal.example" + path).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static View find(View v, String text) {
        // Hidden subtrees are skipped, so a name sitting in an invisible tab does not match. The
        // search is depth-first and the first match wins.
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the game the view names as a finger would: its row, the list's item click, or its icon. */
    private static void click(View v) {
        // Walks up from the text view. A view that sits directly in an AdapterView gets an item
        // click at its position; otherwise a view with its own listener is clicked.
        while (v != null) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (v.hasOnClickListeners()) {
                v.performClick();
                return;
            }
            // If neither applies, a clickable ImageView among the view's siblings is tried before
            // moving up a level.
            ViewGroup parent = v.getParent() instanceof ViewGroup ? (ViewGroup) v.getParent() : null;
            for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
                View icon = parent.getChildAt(i);
                if (icon instanceof ImageView && icon.hasOnClickListeners()) {
                    icon.performClick();
                    return;
                }
            }
            v = parent;
        }
        // Reaching the top without anything clickable fails the test.
        throw new AssertionError("nothing to tap");
    }
}
