/*
 * Robolectric tests that walk the guide screens: from the home navigation row to the guides grid,
 * from a game's guide tab to one guide and its related gift, and a tap on the grid while offline.
 * Each test starts the server through AppDriver, drives real activities, takes each started page
 * with AppDriver.followStarted, and polls views with AppDriver.waitFor until server data appears.
 * Assertions compare shown texts with the fixed data set and read the extras of started intents.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guides page, a game's guide tab and a guide's detail page. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private Context ctx;

    @Before
    public void setUp() {
        // Started before any page opens, since every page here loads its lists from it.
        AppDriver.startServer();
        ctx = RuntimeEnvironment.getApplication();
    }

    /** The home page's navigation row opens the guides page listing the data set's games with guides; a game opens on its guide tab. */
    @Test
    public void guidesPageListsGamesWithGuides() throws Exception {
        Activity main = AppDriver.openHome();
        // The row responds only once its click listener is attached, so the wait checks for the
        // listener, not just the view.
        assertTrue(AppDriver.waitFor(10000, () -> main.findViewById(R.id.llNavigationGuides) != null
                && main.findViewById(R.id.llNavigationGuides).hasOnClickListeners()));
        main.findViewById(R.id.llNavigationGuides).performClick();
        Activity groups = AppDriver.followStarted();
        GridView grid = groups.findViewById(R.id.guide_grid_view);
        assertTrue(AppDriver.waitFor(10000, () -> AppDriver.texts(grid).contains("Space Blaster")));
        // Texts come in pairs per cell, the game name and then its guide count in brackets, so
        // five games give ten entries.
        assertEquals("[Block Quest, (1), Ninja Run, (2), Empire Age, (1), Sky Racer, (3), Space Blaster, (1)]",
                AppDriver.texts(grid).toString());

        // Child 3 is the fourth cell, which in the order above is Sky Racer with three guides; the
        // started intent's "args" bundle must name game 1 and the guide tab.
        grid.performItemClick(grid.getChildAt(3), 3, 0);
        Bundle args = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getBundleExtra("args");
        assertEquals(1, args.getInt("gameid"));
        assertEquals(R.id.tabGuide, args.getInt("openTabId"));
    }

    /** A game's guide tab lists its guides; a guide shows its title, body and game; its related gift opens the gift's detail. */
    @Test
    public void guideShowsBodyAndOpensRelatedGift() throws Exception {
        Util.openAppDetails(ctx, 1, new HashMap<String, String>(), "", R.id.tabGuide);
        Activity details = AppDriver.followStarted();
        ListView list = details.findViewById(R.id.guide_list);
        // Waits for a title other than the first, so more than one row has filled before the order
        // is checked.
        assertTrue(AppDriver.waitFor(10000, () -> AppDriver.texts(list).contains("Sky Racer: best upgrades")));
        List<String> titles = AppDriver.texts(list);
        assertEquals("Sky Racer: five tips for the first race", titles.get(0));
        assertTrue(titles.toString(), titles.contains("Sky Racer: unlocking every car"));

        // List positions count header views, so the first guide row sits at child and position
        // getHeaderViewsCount(); with no headers that is 0.
        int first = list.getHeaderViewsCount();
        list.performItemClick(list.getChildAt(first), first, 0);
        Activity guide = AppDriver.followStarted();
        TextView title = guide.findViewById(R.id.tvGuideTitle);
        assertTrue(AppDriver.waitFor(10000, () -> title.getText().length() > 0));
        assertEquals("Sky Racer: five tips for the first race", title.getText().toString());
        assertEquals("Sky Racer", ((TextView) guide.findViewById(R.id.tvGameName)).getText().toString());
        WebView body = guide.findViewById(R.id.wvContent);
        // The body is HTML handed to the WebView through loadDataWithBaseURL, which the shadow
        // records.
        assertTrue(shadowOf(body).getLastLoadDataWithBaseURL().data.contains("<p>Step one: start the game.</p>"));

        View gift = guide.findViewById(R.id.llGiftDetailMoreLayout1);
        // The related gift row becomes visible only after the guide loads, so the click waits for
        // it.
        assertTrue(AppDriver.waitFor(10000, () -> gift.getVisibility() == View.VISIBLE));
        gift.performClick();
        Activity giftPage = AppDriver.followStarted();
        ListView giftList = giftPage.findViewById(R.id.gift_list);
        assertTrue(AppDriver.waitFor(5000, () -> giftList.getChildCount() > 0));
        assertEquals("Sky Racer starter pack", ((TextView) giftList.getChildAt(0).findViewById(R.id.tvGiftName)).getText().toString());
    }

    /** Offline, tapping a game on the guides page gives the no-network toast and opens nothing. */
    @Test
    public void offlineTapGivesToast() throws Exception {
        // The test expects sub-page 16 to hold the guides grid, which the following wait confirms.
        PageSwitcher.switchToSubPage(ctx, 16);
        Activity groups = AppDriver.followStarted();
        GridView grid = groups.findViewById(R.id.guide_grid_view);
        assertTrue(AppDriver.waitFor(10000, () -> AppDriver.texts(grid).contains("Space Blaster")));

        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        // A null active network looks offline; the broadcast lets the app's receivers notice, and
        // idle(200) runs them before the tap.
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idle(200);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertEquals("No network connection.", ShadowToast.getTextOfLatestToast());
        // Had the tap opened a page, this would return its intent; null shows nothing was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
