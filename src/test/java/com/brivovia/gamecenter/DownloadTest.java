/*
 * Covers downloading end to end under Robolectric. start() launches the server, hands
 * DownloadService's binder to the app's bound connections and opens the home screen; openDetails
 * then opens a game's page. The tests pause and resume a download, checking that the resume asks
 * only for the missing byte range, and refuse to download with no network. They also turn a
 * fast-download link into a stored record, and delete a finished download and update a game from
 * the app manager. The helpers find list rows by their text, scrolling the ExpandableListView as
 * needed.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.ActionBarController;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.network.NetService;
import com.brivovia.gamecenter.service.CheckPendingDownloadTaskService;
import com.brivovia.gamecenter.service.DownloadService;
import com.brivovia.gamecenter.util.Util;
import com.dd.processbutton.ProcessButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads, the app manager and fast download. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * The APK the server serves for game 5 at version 105, fetched again later to compare with the
     * file on disk.
     */
    private static final String APK = "http://apk.portal.example/apk/com.brivovia.demo.game5-105.apk";

    /** Download, pause, resume (on mobile data, through the confirm box) and install from the details page. */
    @Test
    public void downloadPauseResumeInstallFromDetails() throws Exception {
        Activity details = openDetails(start(), 5);
        ProcessButton btn = details.findViewById(R.id.app_download_btn);
        btn.performClick();
        // Progress strictly between 0 and 100 shows the download is running but not finished.
        assertTrue("progress shows", AppDriver.waitFor(5000, () -> btn.getProgress() > 0 && btn.getProgress() < 100));
        assertEquals(details.getString(R.string.pause), btn.getText().toString());
        btn.performClick();
        assertTrue(AppDriver.waitFor(3000, () -> btn.getText().toString().equals(details.getString(R.string.resume))));
        // The cache file name joins the package, the version code and "apk" with dots.
        File file = new File(Util.getApksCacheDir(details), "com.brivovia.demo.game5.105.apk");
        // The size of the partial file once paused; the resume must ask for bytes from exactly
        // this offset.
        long partial = file.length();

        // Snapshots the server's APK request log, so that only requests made after the resume are
        // compared.
        List<String> before = new ArrayList<>(StubServer.apkRequests);
        btn.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(details.getString(R.string.dlg_msg_not_wifi_tip),
                ((TextView) confirm.findViewById(R.id.tv_msg)).getText().toString());
        // Only the confirm tap lets the resume go ahead.
        confirm.findViewById(R.id.tv_confirm).performClick();
        assertTrue(AppDriver.waitFor(8000, () -> btn.getText().toString().equals(details.getString(R.string.install))));

        List<String> after = new ArrayList<>(StubServer.apkRequests);
        // Keeps only the new requests for game5, which must be a single ranged request. A partial
        // size of 40000, for example, gives "... bytes=40000-".
        after.removeAll(before);
        after.removeIf(r -> !r.contains("game5"));
        assertTrue(partial > 0);
        assertEquals(List.of("/apk/com.brivovia.demo.game5-105.apk bytes=" + partial + "-"), after);
        byte[] served;
        try (InputStream in = new URL(APK).openStream()) {
            served = in.readAllBytes();
        }
        // A byte-for-byte match with a fresh full fetch shows the resumed bytes were appended at
        // the right offset.
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));

        btn.performClick();
        // Tapping install must start a VIEW intent with the APK MIME type that points at the
        // cached file.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(file.getAbsolutePath(), install.getData().getPath());
    }

    /** With the network off, the download button only says so. */
    @Test
    public void downloadWithNetworkOffShowsToast() throws Exception {
        Activity details = openDetails(start(), 10);
        Application app = RuntimeEnvironment.getApplication();
        // A null active network plus the connectivity broadcast makes the app see no connection.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppDriver.idle(100);
        TextView btn = details.findViewById(R.id.app_download_btn);
        String label = btn.getText().toString();
        btn.performClick();
        AppDriver.idle(300);
        assertEquals(app.getString(R.string.toast_msg_no_network_tip), ShadowToast.getTextOfLatestToast());
        // The unchanged label shows that no download started.
        assertEquals(label, btn.getText().toString());
    }

    /** The app manager opened with a data URI carrying a game id runs the fast download of that game. */
    @Test
    public void fastDownloadFromDataUriAddsTheDownload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        start();
        Activity manager = AppDriver.launch(new Intent(app, AppManagerActivity.class)
                .setData(Uri.parse("http://www.portal.example/fastdownload.html?id=11")));
        Intent started;
        // Pulls started services until one carries game_id "11", skipping any other services
        // started on the way.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !"11".equals(started.getStringExtra("game_id")));
        // Robolectric does not run started services by itself, so the service is built and given
        // its start command here.
        Robolectric.buildService(CheckPendingDownloadTaskService.class, started).create().startCommand(0, 1);
        ExpandableListView list = manager.findViewById(R.id.download_list);
        // Rally Master appearing in either of the first two groups counts.
        assertTrue(AppDriver.waitFor(8000, () -> groupOf(list, "Rally Master") == 0 || groupOf(list, "Rally Master") == 1));
        // The stored record must hold game 11's APK URL at version 111.
        assertEquals("http://apk.portal.example/apk/com.brivovia.demo.game11-111.apk", BrivoViaApplication.getInstance()
                .getBrivoViaDAO().getDownloadRecordByPkgName("com.brivovia.demo.game11").appUrl);
    }

    /** The app manager lists a finished download and an update, deletes the record with its file, and updates. */
    @Test
    public void appManagerListsDownloadedAndUpdateDeletesAndUpdates() throws Exception {
        // Makes Block Quest appear installed, so the app manager can offer an update for it.
        AppDriver.install("com.brivovia.demo.game2", "Block Quest", 100);
        // A new process has no cached update list; statics outlive a test in this JVM.
        Field cached = NetService.class.getDeclaredField("mUpgradableAppsCacheTimestamp");
        cached.setAccessible(true);
        cached.setLong(null, 0);
        Activity home = start();
        // Game 7, Street Drift, is downloaded fully so that it shows as a finished download.
        Activity details = openDetails(home, 7);
        ProcessButton btn = details.findViewById(R.id.app_download_btn);
        btn.performClick();
        assertTrue(AppDriver.waitFor(8000, () -> btn.getText().toString().equals(details.getString(R.string.install))));
        File file = new File(Util.getApksCacheDir(details), "com.brivovia.demo.game7.107.apk");
        assertTrue(file.isFile());

        // Opens the action bar menu popup and taps its download entry to reach the app manager.
        home.findViewById(R.id.action_bar_menu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(ActionBarController.MENU_ID_DOWNLOAD).performClick();
        Activity manager = AppDriver.followStarted();
        ExpandableListView list = manager.findViewById(R.id.download_list);
        // Waits until group 2, the group the update for Block Quest is later taken from, has rows,
        // meaning the update list has loaded.
        assertTrue(AppDriver.waitFor(5000, () -> list.getExpandableListAdapter().getChildrenCount(2) > 0));
        assertEquals(1, groupOf(list, "Street Drift"));

        // Clicking the row shows its actions, and the row is then looked up again, since the list
        // may have rebuilt its views.
        View row = rowOf(list, "Street Drift");
        list.performItemClick(row, list.getPositionForView(row), 0);
        AppDriver.idle(100);
        rowOf(list, "Street Drift").findViewById(R.id.more_delete).performClick();
        AppDriver.idle(300);
        assertEquals(-1, groupOf(list, "Street Drift"));
        // Deleting must remove both the APK file and the DAO record.
        assertFalse(file.exists());
        assertNull(BrivoViaApplication.getInstance().getBrivoViaDAO().getDownloadRecordByPkgName("com.brivovia.demo.game7"));

        // Taps the header of group 2 so that its rows are shown.
        clickGroup(list, 2);
        // The ignore button is kept before updating, so it can still be tapped after its row
        // leaves the list.
        View ignore = rowOf(list, "Block Quest").findViewById(R.id.more_ignore);
        rowOf(list, "Block Quest").findViewById(R.id.update_btn).performClick();
        assertTrue(AppDriver.waitFor(5000, () -> groupOf(list, "Block Quest") == -1));
        // Ignore on the row the update took away does nothing
        ignore.performClick();
        // Version 102 in the DAO shows the update stored a record for the newer version, and the
        // stale ignore did not undo it.
        assertEquals(102, BrivoViaApplication.getInstance().getBrivoViaDAO()
                .getDownloadRecordByPkgName("com.brivovia.demo.game2").versionCode);
        clickGroup(list, 0);
        // After group 0 is tapped, Block Quest must show in group 0.
        assertEquals(0, groupOf(list, "Block Quest"));
    }

    /** Taps the header of the group, as a user does after scrolling to it. */
    private static void clickGroup(ExpandableListView list, int group) {
        // Selecting the group scrolls it into view before its position is taken.
        list.setSelectedGroup(group);
        AppDriver.idle(100);
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group));
        // Flat position minus first visible position gives the header's index among the shown
        // children: a flat position of 7 with the first visible at 5 is child 2.
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, group);
        AppDriver.idle(300);
    }

    /** The group of the row showing the text, -1 when no row shows it. */
    private static int groupOf(ExpandableListView list, String text) {
        View row = rowOf(list, text);
        // Decodes the row's flat position into a packed position and returns its group part.
        return row == null ? -1 : ExpandableListView.getPackedPositionGroup(
                list.getExpandableListPosition(list.getPositionForView(row)));
    }

    /** The list row (direct child of the list) showing the text, scrolling the list to find it; null when none. */
    private static View rowOf(ExpandableListView list, String text) {
        // Makes up to count + 1 passes: each one searches the visible views, then scrolls to
        // position i. The last pass only searches after the final scroll.
        for (int i = 0; i <= list.getCount(); i++) {
            View v = viewWithText(list, text);
            if (v != null) {
                // Climbs to the list's direct child, since position lookups need the row itself
                // and not the inner text view.
                while (v.getParent() != list) {
                    v = (View) v.getParent();
                }
                return v;
            }
            if (i < list.getCount()) {
                list.setSelection(i);
                AppDriver.idle(20);
            }
        }
        return null;
    }

    private static View viewWithText(View root, String text) {
        // Unlike the visibility-checking search in the details tests, hidden views match here too.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts the app as a returning user, with the download service bound as the system does it. */
    private static Activity start() throws Exception {
        AppDriver.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not connect bound services by itself, so the service's binder is handed
        // to each connection the app has bound so far.
        DownloadService service = Robolectric.setupService(DownloadService.class);
        IBinder binder = service.onBind(new Intent(app, DownloadService.class));
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            c.onServiceConnected(new ComponentName(app, DownloadService.class), binder);
        }
        Prefs.getSharedPreferences().edit().putBoolean("pref_key_user_guide_" + Util.getVersionCode(app), true).commit();
        return AppDriver.launch(new Intent(app, MainActivity.class));
    }

    private static Activity openDetails(Activity from, int gameId) throws Exception {
        // Opens details through the app's own helper, with no extras and an empty string argument.
        Util.openAppDetails(from, gameId, new HashMap<String, String>(), "");
        Activity details = AppDriver.followStarted();
        // A non-empty title means the details data has arrived.
        assertTrue(AppDriver.waitFor(10000, () -> ((TextView) details.findViewById(R.id.tvAppName)).getText().length() > 0));
        return details;
    }
}
