/*
 * Exercises the data layer against its real storage and bundled resources. Download records are
 * added, updated, bulk-stopped and removed through the application's DAO, and the bundled package
 * list answers whether a package is a game. The raw index resource parses into banners, daily
 * picks and typed portal sections. A search-tips payload splits into one app and a keyword list.
 * record() builds the fixture rows the DAO test writes, all at version code 3 and game id 7.
 */
package com.brivovia.gamecenter;

import com.brivovia.community.R;
import com.brivovia.gamecenter.db.BrivoViaDAO;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.model.SearchSmarttips;
import com.brivovia.gamecenter.model.parcel.index.Banner;
import com.brivovia.gamecenter.model.parcel.index.IndexPageData;
import com.brivovia.gamecenter.model.parcel.index.PortalDataFeactureTypeItem;
import com.brivovia.gamecenter.model.parcel.index.PortalDataGameTypeItem;
import com.brivovia.gamecenter.model.parcel.index.PortalDataItem;
import com.brivovia.gamecenter.model.parcel.index.PortalDataRollingTypeItem;
import com.brivovia.gamecenter.model.parcel.index.PortalNavigationData;
import com.brivovia.gamecenter.network.NetService;
import com.brivovia.gamecenter.pojo.DownloadRecord;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The data layer: download records in brivovia.db, the bundled pkgs.db, and the home index parsers. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * Builds a record for the package at version code 3 and game id 7, with the given state. Its
     * APK URL and local path are derived from the package name.
     */
    private static DownloadRecord record(String pkg, int state) {
        return new DownloadRecord(pkg, "Game", "1.0", 3, "http://apk.portal.example/" + pkg + ".apk", "/tmp/" + pkg + ".apk",
                "", "", "sig", 0, 0, state, 7, 0, 0, false);
    }

    @Test
    public void downloadRecordIsWrittenUpdatedAndStoppedAfterRestart() {
        BrivoViaDAO dao = BrivoViaApplication.getInstance().getBrivoViaDAO();
        // One record starts as downloading and one as complete, so the bulk stop below can be
        // checked against both states.
        dao.addDownloadRecord(record("com.brivovia.demo.game1", DownloadRecord.STATE_DOWNLOADING));
        dao.addDownloadRecord(record("com.brivovia.demo.game2", DownloadRecord.STATE_COMPLETE));
        // The update is keyed by package and version code 3. Of its numbers, 150 must read back as
        // total downloaded bytes, 1000 as file length and 1500 as total file length.
        dao.updateDownloadRecord("com.brivovia.demo.game1", 3, 100, 150, 1000, 1500, DownloadRecord.STATE_DOWNLOADING);

        DownloadRecord read = dao.getDownloadRecordByPkgNameAndVersionCode("com.brivovia.demo.game1", 3);
        assertEquals(150, read.getTotalDownloadedBytes());
        assertEquals(1500, read.getTotalFileLength());
        assertEquals(1000, read.getFileLength());
        // The game id is not part of the update, so it must survive from the insert.
        assertEquals(7, read.gameId);

        // Only the downloading record moves to STATE_STOP; game2 was complete and must keep its
        // state.
        dao.updateDownloadRecordStatesToStopped();
        assertEquals(DownloadRecord.STATE_STOP, dao.getDownloadRecordByPkgName("com.brivovia.demo.game1").state);
        assertEquals(DownloadRecord.STATE_COMPLETE, dao.getDownloadRecordByPkgName("com.brivovia.demo.game2").state);

        // Removal takes the version code as well as the package, and a later lookup by package
        // alone must then return null.
        dao.removeDownloadRecord("com.brivovia.demo.game2", 3);
        assertNull(dao.getDownloadRecordByPkgName("com.brivovia.demo.game2"));
    }

    @Test
    public void bundledPackageListIsUnpackedAndQueried() {
        BrivoViaApplication app = BrivoViaApplication.getInstance();
        // A listed game package must be found and an unlisted package refused, so the lookup
        // cannot simply answer true.
        assertTrue(app.getBrivoViaPkgsDAO(true).isGamePackage("com.brivovia.demo.game5"));
        assertFalse(app.getBrivoViaPkgsDAO(true).isGamePackage("com.example.notes"));
    }

    @Test
    public void bundledIndexParsesIntoWhatThePanelsShow() throws Exception {
        String json = NetService.readInputStreamAsString(
                RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.index));
        // Parses the raw index resource bundled with the app, read as one string.
        IndexPageData index = IndexPageData.parse(new JSONObject(json));
        assertEquals(200, (int) index.status);

        Banner banner = index.bannerData.banners.get(0);
        assertTrue(banner.getImageurl().startsWith("http://"));
        assertEquals(3, index.daily3Data.apps.size());
        assertTrue(index.daily3Data.apps.get(0).getAppName().length() > 0);

        // putIfAbsent keeps the first portal section of each type, so when a type repeats only its
        // first section is checked.
        Map<String, PortalDataItem> byType = new HashMap<>();
        for (PortalDataItem item : index.portalData.portals) {
            byType.putIfAbsent(item.type, item);
        }
        // Each section's datas holds the subclass for its type, so these casts fail if the parser
        // built the wrong item class.
        PortalDataGameTypeItem game = (PortalDataGameTypeItem) byType.get(PortalDataItem.GAME_TYPE).datas.get(0);
        assertTrue(game.getGameId() > 0);
        assertTrue(game.getIconUrl().startsWith("http://img."));
        assertTrue(((PortalDataFeactureTypeItem) byType.get(PortalDataItem.FEATURE_TYPE).datas.get(0)).id > 0);
        assertTrue(((PortalDataRollingTypeItem) byType.get(PortalDataItem.ROLLING_TYPE).datas.get(0)).gameId > 0);
        // The navigation item's data map must carry a "gifts" key.
        assertTrue(((PortalNavigationData) byType.get(PortalDataItem.NAVIGATION_TYPE).datas.get(0)).data.containsKey("gifts"));
    }

    @Test
    public void searchTipsKeepTheAppAndTheKeywords() throws Exception {
        // The data array mixes one entry holding a value object, which is the app, with entries
        // holding only a key, which are keywords.
        SearchSmarttips tips = SearchSmarttips.parse(new JSONObject("{\"status\":200,\"imgdomain\":\"http://img.portal.example\","
                + "\"data\":[{\"value\":{\"appid\":\"com.brivovia.demo.game3\",\"name\":\"Star Racer\",\"gameId\":3,"
                + "\"iconurl\":\"/icons/3.png\"}},{\"key\":\"star racer 2\"},{\"key\":\"stars\"}]}"));
        App app = tips.getApp();
        assertEquals("Star Racer", app.getAppName());
        assertEquals("http://img.portal.example/icons/3.png", app.getIconUrl());
        // Only the two key entries count as tips; the value entry becomes the app instead.
        assertEquals(2, tips.getTipsList().size());
    }
}
