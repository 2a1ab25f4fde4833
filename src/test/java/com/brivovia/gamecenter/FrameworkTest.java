/*
 * Checks two pieces of the UI framework without the server. One test opens the about page through
 * PageSwitcher, checks that it is hosted in SubActivity, and checks that back finishes it. The
 * other puts three apps into a SimpleAppListAdapter on an XListView and checks that the rows show
 * their names after a manual measure and layout.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.PageSwitcher;
import com.brivovia.gamecenter.activity.SubActivity;
import com.brivovia.gamecenter.adapter.SimpleAppListAdapter;
import com.brivovia.gamecenter.fragment.AboutFragment;
import com.brivovia.gamecenter.fragment.FragmentFactory;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.model.parcel.index.PortalDataGameTypeItem;
import com.brivovia.gamecenter.util.Util;
import com.brivovia.gamecenter.widget.SimpleAppListItemView;
import com.brivovia.gamecenter.widget.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The UI framework: sub pages hosted by SubActivity, and app lists in an XListView. */
@RunWith(RobolectricTestRunner.class)
public class FrameworkTest {

    @Test
    public void subPageShowsItsFragmentAndBackLeavesIt() throws Exception {
        // The page is started as an intent. followStarted yields the running activity so its
        // fragment container can be inspected.
        PageSwitcher.switchToSubPage(RuntimeEnvironment.getApplication(), FragmentFactory.FRAGMENT_TYPE_ABOUT);
        Activity page = AppDriver.followStarted();
        assertTrue(page instanceof SubActivity);
        assertTrue(((FragmentActivity) page).getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof AboutFragment);
        String version = ((TextView) page.findViewById(R.id.about_version)).getText().toString();
        // The assertion message is the full text, so a mismatch prints what the page showed.
        assertTrue(version, version.endsWith(Util.getVersionName(page)));
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void appListShowsOneRowPerApp() {
        // A blank Activity is enough to host the list as its content view.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XListView list = new XListView(activity, null);
        activity.setContentView(list);
        SimpleAppListAdapter adapter = new SimpleAppListAdapter(activity);
        List<App> apps = new ArrayList<>();
        for (String name : new String[] {"Star Racer", "Desert Quest", "Falcon Chess"}) {
            PortalDataGameTypeItem app = new PortalDataGameTypeItem();
            app.mAppName = name;
            // Ids come from the name's length, so Star Racer gives com.brivovia.demo.10, while
            // Desert Quest and Falcon Chess both give com.brivovia.demo.12. The test still expects
            // three rows.
            app.mAppId = "com.brivovia.demo." + name.length();
            apps.add(app);
        }
        list.setAdapter(adapter);
        adapter.setAppList(apps, 1);
        // Without an explicit measure and layout, the list would have no laid-out children to
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Only app item views are read, which skips any other child of the list.
            if (list.getChildAt(i) instanceof SimpleAppListItemView) {
                shown.addAll(AppDriver.texts(list.getChildAt(i)));
            }
        }
        assertEquals(3, adapter.getCount());
        assertTrue(shown.toString(), shown.containsAll(List.of("Star Racer", "Desert Quest", "Falcon Chess")));
    }
}
