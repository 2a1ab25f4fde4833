package com.brivovia.gamecenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.util.Util;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertTrue;

/** Issue 8: browsing the home panels, categories, rankings, featured lists and hot/others-playing games. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowseTest {

    private Activity main;

    @Before
    public void openMain() throws Exception {
        AppDriver.startServer();
        Context ctx = RuntimeEnvironment.getApplication();
        Prefs.getSharedPreferences().edit().putBoolean("pref_key_user_guide_" + Util.getVersionCode(ctx), true).commit();
        main = AppDriver.launch(new Intent(ctx, MainActivity.class));
    }

    private static void lists(View v, List<ListView> out) {
        if (v instanceof ListView && v.isShown()) {
            out.add((ListView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void dump(String tag, Activity a) {
        List<ListView> ls = new ArrayList<>();
        lists(a.getWindow().getDecorView(), ls);
        System.out.println(tag + " " + a.getClass().getSimpleName() + " TEXTS " + AppDriver.texts(a.getWindow().getDecorView()));
        for (ListView l : ls) {
            System.out.println(tag + " LIST " + l.getClass().getSimpleName() + " count=" + l.getCount() + " adapter=" + (l.getAdapter() == null ? null : l.getAdapter().getCount()));
        }
    }

    @Test
    public void explore() throws Exception {
        main.findViewById(R.id.btnBottomCategories).performClick();
        AppDriver.waitFor(10000, () -> {
            GridView g = main.findViewById(R.id.gvCategory);
            return g != null && g.getVisibility() == View.VISIBLE && g.getAdapter() != null && g.getAdapter().getCount() > 0;
        });
        GridView g = main.findViewById(R.id.gvCategory);
        g.performItemClick(g.getChildAt(0), 0, 0);
        Activity det = AppDriver.followStarted();
        System.out.println("DET " + det);
        AppDriver.idle(4000);
        dump("CAT", det);
        AppDriver.screenshot(det, new File("/work/builds/browse/catdet.png"));
        List<ListView> ls = new ArrayList<>();
        lists(det.getWindow().getDecorView(), ls);
        for (ListView l : ls) {
            l.setSelection(l.getCount() - 1);
        }
        AppDriver.idle(3000);
        dump("CAT2", det);
        main.findViewById(R.id.btnBottomFeatured).performClick();
        AppDriver.idle(4000);
        dump("FEAT", main);
        AppDriver.screenshot(main, new File("/work/builds/browse/feat.png"));
    }
}
