/*
 * Robolectric tests for the app's web pages, the JavaScript bridge and the notification
 * pass-through activities. Robolectric's WebView fetches nothing and runs no script, so the
 * helpers play the engine's part. HostWebView records every address the app loads. page() fetches
 * it over HTTP with the view's cookies and user agent. tap() and press() hand links and
 * data-bridge prompts to the app's own WebViewClient and WebChromeClient. Each test then checks
 * what the app did: the intents it started, the download records in its DAO, or the JSBridge
 * scripts it loaded back into the view.
 */
package com.brivovia.gamecenter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.text.Html;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivovia.community.R;
import com.brivovia.gamecenter.activity.SubActivity;
import com.brivovia.gamecenter.addon.AddonDialogActivity;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.pojo.NotificationsInfo;
import com.brivovia.gamecenter.requests.ConnectionConstants;
import com.brivovia.gamecenter.service.DownloadService;
import com.brivovia.gamecenter.network.NetService;
import com.brivovia.gamecenter.task.AppStateManager;
import com.brivovia.gamecenter.util.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Web pages in WebViewActivity and the add-on dialog, the JS bridge, and the market and notification pass-throughs. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebTest.HostWebView.class)
public class WebTest {

    /** Robolectric's WebView, telling the page it was sent to apart from the scripts the app runs in it. */
    @Implements(WebView.class)
    public static class HostWebView extends ShadowWebView {
        /**
         * The last address loaded that is not a javascript: URL; page() replaces it with the
         * address reached after redirects, and link() and press() resolve against it.
         */
        String page;
        /**
         * Script bodies in load order. A copy-on-write list lets the polling lambdas call toString
         * and contains while the app appends more, without ConcurrentModificationException.
         */
        final List<String> scripts = new CopyOnWriteArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url, Map<String, String> headers) {
            // The prefix is cut, so "javascript:JSBridge.onCallback('download8')" is stored as
            // "JSBridge.onCallback('download8')", which is the exact string the bridge test looks
            // for.
            if (url.startsWith("javascript:")) {
                scripts.add(url.substring("javascript:".length()));
            } else {
                page = url;
                // Only real pages go into the shadow's back history, so scripts the app runs never
                // count as a step back.
                pushEntryToHistory(url);
            }
            // Still calls the base shadow, so its own record of the last loaded URL stays current.
            super.loadUrl(url, headers);
        }
    }

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppDriver.startServer();
        app = RuntimeEnvironment.getApplication();
        // The key carries the running build's version code, so it matches the build under test.
        // commit() rather than apply() writes synchronously, before any activity starts.
        Prefs.getSharedPreferences().edit().putBoolean("pref_key_user_guide_" + Util.getVersionCode(app), true).commit();
    }

    // ---- the WebView engine's part: Robolectric's WebView loads nothing and runs no script ----

    private static WebView webView(Activity activity) {
        return activity.findViewById(R.id.web_view);
    }

    private static HostWebView host(Activity activity) {
        // Shadow.extract returns the HostWebView registered by @Config, not a plain ShadowWebView,
        // which is what makes this cast hold.
        return Shadow.extract(webView(activity));
    }

    private static String loaded(Activity activity) {
        return host(activity).page;
    }

    /** Fetches the page the WebView was last told to load, with its cookies and user agent, following redirects. */
    private static String page(Activity activity) throws Exception {
        WebView web = webView(activity);
        String url = loaded(activity);
        // At most five requests. After five 3xx answers in a row the loop ends in the
        // AssertionError below.
        for (int hops = 0; hops < 5; hops++) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are followed by hand so that every hop sends the cookies of its own host.
            // Automatic following would resend the Cookie header computed for the first host.
            c.setInstanceFollowRedirects(false);
            c.setRequestProperty("User-Agent", web.getSettings().getUserAgentString());
            String cookie = cookies(url);
            if (!cookie.isEmpty()) {
                c.setRequestProperty("Cookie", cookie);
            }
            if (c.getResponseCode() / 100 == 3) {
                url = new URL(new URL(url), c.getHeaderField("Location")).toString();
                continue;
            }
            // Records where the body actually came from, so later relative links resolve against
            // the final page rather than the first address.
            host(activity).page = url;
            try (InputStream in = c.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                return out.toString(StandardCharsets.UTF_8);
            }
        }
        throw new AssertionError("too many redirects from " + url);
    }

    /** The cookies a WebView sends to the url: those of its host and of each parent domain (set with domain=.parent). */
    private static String cookies(String url) throws Exception {
        StringBuilder out = new StringBuilder();
        // Walks the host and then each parent domain. For forum.portal.example it asks for
        // forum.portal.example, then portal.example, and stops at "example" because it has no dot.
        // It only ever asks with the http scheme.
        for (String host = new URL(url).getHost(); host.contains("."); host = host.substring(host.indexOf('.') + 1)) {
            String c = CookieManager.getInstance().getCookie("http://" + host);
            if (c != null) {
                // Parts are joined with "; ", as in a Cookie header. An empty result means no
                // header is set in page().
                out.append(out.length() > 0 ? "; " : "").append(c);
            }
        }
        return out.toString();
    }

    /** The first link on the shown page whose href contains the text, resolved against the page's address. */
    private static String link(Activity activity, String html, String part) throws Exception {
        Matcher m = Pattern.compile("href=\"([^\"]*" + Pattern.quote(part) + "[^\"]*)\"").matcher(html);
        assertTrue("no link with " + part, m.find());
        // fromHtml decodes entities such as &amp; in the attribute first. A relative href is then
        // resolved against the loaded page.
        return URI.create(loaded(activity)).resolve(Html.fromHtml(m.group(1), 0).toString()).toString();
    }

    /** A user taps a link: the WebView asks the app's WebViewClient and loads the page itself if the app declines. */
    private static void tap(Activity activity, String url) {
        WebView web = webView(activity);
        // Gives the view the hit-test result a real tap on a link leaves behind, for any client
        // code that reads it.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, url));
        // true means the app dealt with the URL itself, for example by starting an activity. Only
        // on false does the view load it in place, which then shows up in HostWebView.page.
        if (!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
        // Lets work the app posted to its looper run before the caller makes assertions.
        AppDriver.idle(100);
    }

    /** A user presses a page button whose script calls prompt(data-bridge): the WebView hands it to onJsPrompt. */
    private static String press(Activity activity, String html, String method, String argsPart) throws Exception {
        return press(activity, loaded(activity), html, method, argsPart);
    }

    /** As press, for the page at pageUrl shown in the same WebView. */
    private static String press(Activity activity, String pageUrl, String html, String method, String argsPart) throws Exception {
        // Attributes are tried in page order; the first whose decoded JSON has the wanted
        // methodName and whose text contains argsPart is pressed. For example, "'state2'" picks
        // the getPackageState button whose call names the callback state2.
        Matcher m = Pattern.compile("data-bridge=\"([^\"]*)\"").matcher(html);
        while (m.find()) {
            String call = Html.fromHtml(m.group(1), 0).toString();
            if (new JSONObject(call).getString("methodName").equals(method) && call.contains(argsPart)) {
                WebView web = webView(activity);
                // The receiver does nothing; the app's answer is read afterwards from
                // getStringResult.
                JsPromptResult result = new JsPromptResult(new JsResult.ResultReceiver() {
                    @Override
                    public void onJsResultComplete(JsResult r) {
                    }
                });
                // The app must return true, meaning it took the prompt. pageUrl is passed as the
                // prompt's origin, which lets a test pose as a page from another domain.
                assertTrue(shadowOf(web).getWebChromeClient().onJsPrompt(web, pageUrl, call, "", result));
                AppDriver.idle(100);
                // The string the app confirmed the prompt with, if it did.
                return result.getStringResult();
            }
        }
        // No button matched both the method name and the argument text.
        throw new AssertionError("no " + method + " button with " + argsPart);
    }

    // ---- the app's side ----

    private Activity home() throws Exception {
        final Activity home = AppDriver.openHome();
        // home() returns only once the discuss tab has a click listener, so tests do not click a
        // tab that is not wired yet.
        assertTrue(AppDriver.waitFor(10000, () -> home.findViewById(R.id.llNavigationDiscuss).hasOnClickListeners()));
        return home;
    }

    /** The intent of the activity of the class the app asked for last, skipping others. */
    private Intent started(Class<? extends Activity> cls) {
        Intent found = null;
        // Drains every started intent and keeps the last one for cls. Intents skipped here are
        // consumed, so a later getNextStartedActivity will not see them.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                found = i;
            }
        }
        assertNotNull(cls.getSimpleName() + " not started", found);
        return found;
    }

    private Activity web(String url) throws Exception {
        // The "url" extra is the address WebViewActivity is given to load.
        return AppDriver.launch(new Intent(app, WebViewActivity.class).putExtra("url", url));
    }

    /** Binds the download service as the system does for the app's bindService call. */
    private void bindDownloads() {
        DownloadService service = Robolectric.setupService(DownloadService.class);
        IBinder binder = service.onBind(new Intent(app, DownloadService.class));
        // Hands the real service's binder to each connection the app has bound so far. Connections
        // bound after this call get nothing from here, so tests call it before opening the page
        // that starts a download.
        for (ServiceConnection c : shadowOf(app).getBoundServiceConnections()) {
            c.onServiceConnected(new ComponentName(app, DownloadService.class), binder);
        }
    }

    private boolean downloading(String pkg, int versionCode) {
        // Polls the DAO for a record with exactly this package and version code; false after five
        // seconds.
        return AppDriver.waitFor(5000, () -> BrivoViaApplication.getInstance().getBrivoViaDAO()
                .getDownloadRecordByPkgNameAndVersionCode(pkg, versionCode) != null);
    }

    @Test
    public void discussOpensTheForumWithCookiesAndWalksBackThroughIt() throws Exception {
        home().findViewById(R.id.llNavigationDiscuss).performClick();
        // Robolectric only records the started intent, so the test builds the activity from it.
        Activity forum = AppDriver.launch(started(WebViewActivity.class));
        assertTrue(forum instanceof WebViewActivity);
        String url = loaded(forum);
        assertTrue(url, url.startsWith(ConnectionConstants.URL_FORUM_MAIN));
        // Cookies the view would send to a forum page. The session id "0" is the one
        // TestBrivoViaApplication sets before the app starts.
        String cookies = cookies("http://forum.portal.example/forum/hot.php");
        assertTrue(cookies, cookies.contains("__SESSIONID=0") && cookies.contains("lang=en"));
        assertTrue(webView(forum).getSettings().getUserAgentString().contains("BrivoViaClient/" + Util.getVersionName(app)));

        String hot = page(forum);
        assertTrue(hot.contains("Hot threads"));
        // the forum opens with load_in_place: a thread link loads in the same page
        String thread = link(forum, hot, "viewthread");
        tap(forum, thread);
        // The thread loaded in the same activity, with ch, lang and version parameters appended to
        // the link.
        assertTrue(loaded(forum), loaded(forum).startsWith(thread + "&ch=") && loaded(forum).contains("&lang=en&version="));
        assertTrue(page(forum).contains("Reply"));
        // With a page in the view's history, back goes back one page in the WebView instead of
        // finishing the activity.
        forum.onBackPressed();
        assertEquals(1, shadowOf(webView(forum)).getGoBackInvocations());
        assertFalse(forum.isFinishing());
    }

    @Test
    public void otherLinksOpenANewPageAndMarketLinksTheMarket() throws Exception {
        Activity likeUs = web(app.getString(R.string.like_us_url));
        String html = page(likeUs);
        assertTrue(html.contains("Like us"));

        tap(likeUs, link(likeUs, html, "market://"));
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.brivovia.community", market.getDataString());

        String forum = link(likeUs, html, "hot.php");
        // From a page that was not opened with load_in_place, a web link starts a new
        // WebViewActivity carrying the resolved link as its url extra.
        tap(likeUs, forum);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(forum, next.getStringExtra("url"));

        // a link that names game files but no game is a page like any other
        tap(likeUs, "http://api.portal.example/gamefiles/list");
        assertEquals("http://api.portal.example/gamefiles/list", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void gamefileLinkStartsThatGamesDownload() throws Exception {
        // The service is bound before the page opens, so the download the tap asks for reaches it.
        bindDownloads();
        Activity page = web("http://api.portal.example/game/9.html");
        String html = page(page);
        // The gamefile link for game 9 must create a download record for game 9's catalogue
        // package and version.
        tap(page, link(page, html, "gamefile-9.html"));
        JSONObject game = catalogueGame(9);
        assertTrue(downloading(game.getString("pkg"), game.getInt("versionCode")));
    }

    @Test
    public void serverErrorShowsRetryWhichReloads() throws Exception {
        Activity page = web("http://www.portal.example/likeus.html");
        WebView web = webView(page);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, reported for the page that is currently loaded.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", loaded(page));
        View retry = page.findViewById(R.id.error_button);
        assertEquals(View.VISIBLE, page.findViewById(R.id.error_view).getVisibility());
        assertEquals(app.getString(R.string.retry), ((TextView) retry).getText().toString());
        String before = loaded(page);
        // Loading about:blank first means the equality below only holds if the retry reloads the
        // failed address.
        web.loadUrl("about:blank");
        retry.performClick();
        assertEquals(before, loaded(page));
    }

    @Test
    public void addonDialogOpensItsPageAndItsDetailsButtonOpensTheGame() throws Exception {
        Activity addon = AppDriver.launch(new Intent(app, AddonDialogActivity.class));
        String url = loaded(addon);
        // The add-on page is loaded with ch, gp=off and width parameters added to the configured
        // address.
        assertTrue(url, url.startsWith(app.getString(R.string.uc_plus_addon_url) + "?ch=") && url.contains("&gp=off&width="));
        String html = page(addon);
        assertTrue(html.contains("Add-ons"));

        press(addon, html, "openDetailGame", "\"gameId\":6");
        Intent details = shadowOf(app).getNextStartedActivity();
        // The details intent opens a page whose HTML names game 6 as the StubServer's store has
        // it.
        Activity game = AppDriver.launch(details);
        assertTrue(page(game).contains(catalogueGame(6).getString("name")));

        press(addon, html, "closeAddon", "");
        // closeAddon from the page finishes the dialog activity.
        assertTrue(addon.isFinishing());
    }

    @Test
    public void bridgeAnswersPackageStateAndStartsDownloads() throws Exception {
        bindDownloads();
        JSONObject installed = catalogueGame(2);
        PackageInfo pi = new PackageInfo();
        pi.packageName = installed.getString("pkg");
        pi.versionCode = installed.getInt("versionCode");
        pi.applicationInfo = new ApplicationInfo();
        pi.applicationInfo.packageName = pi.packageName;
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Game 2 is installed at exactly the catalogue's version code, with a launcher activity,
        // so the bridge can report it as installed and current (state "1").
        pm.installPackage(pi);
        ComponentName main = new ComponentName(pi.packageName, pi.packageName + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
        // Game 3 is installed at version 1, older than the catalogue's, which makes it upgradable.
        AppDriver.install("com.brivovia.demo.game3", "Desert Kingdom", 1);
        // the games were there before the app's process started, so the app reads them at start
        TestBrivoViaApplication.clear(AppStateManager.class, "sInstance");
        TestBrivoViaApplication.clear(NetService.class, "mUpgradableAppsCacheTimestamp");

        Activity addon = AppDriver.launch(new Intent(app, AddonDialogActivity.class));
        String html = page(addon);
        press(addon, html, "getPackageState", "'state2'");
        assertTrue(host(addon).scripts.toString(), AppDriver.waitFor(3000, () -> host(addon).scripts.toString().contains("JSBridge.onCallback('state2',{\"state\":\"1\"")));
        // an older version than the catalogue's can be upgraded, once the server has said so
        String upgrade = "onDownloadStateChange('com.brivovia.demo.game3','" + catalogueGame(3).getInt("versionCode") + "'";
        assertTrue(host(addon).scripts.toString(), AppDriver.waitFor(5000, () -> host(addon).scripts.toString().contains(upgrade)));
        press(addon, html, "getPackageState", "'state3'");
        // Once the upgrade is known, the same query for game 3 answers state "2".
        assertTrue(host(addon).scripts.toString(), AppDriver.waitFor(3000, () -> host(addon).scripts.toString().contains("JSBridge.onCallback('state3',{\"state\":\"2\"")));

        JSONObject wanted = catalogueGame(8);
        // a page from outside the app's domain gets no answer from the bridge
        press(addon, "http://pages.elsewhere.example/", html, "downloadApp", "'download8'");
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        press(addon, html, "downloadApp", "'download8'");
        // off Wi-Fi (Robolectric's network is mobile) the app asks first
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.dlg_msg_not_wifi_tip), shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        assertTrue(downloading(wanted.getString("pkg"), wanted.getInt("versionCode")));
        // After starting the download the app calls the page back with the id it was given, and
        // with no other arguments.
        assertTrue(host(addon).scripts.contains("JSBridge.onCallback('download8')"));
    }

    @Test
    public void marketNotificationOpensTheMarket() throws Exception {
        // The constructor arguments are whatever the pass-through needs; the only value asserted
        // on is the market URI.
        NotificationsInfo info = new NotificationsInfo(7, 3, "New", "Rate us", 0, "market://details?id=com.brivovia.demo.game3",
                1, 0, 0, "", "", 0, 0, "", "", "", 0, 0, "");
        Activity pass = Robolectric.buildActivity(OpenMarketActivity.class,
                new Intent(app, OpenMarketActivity.class).putExtra("notification", info)).setup().get();
        // The pass-through finishes during setup and leaves behind a view intent with exactly that
        // URI.
        assertTrue(pass.isFinishing());
        assertEquals("market://details?id=com.brivovia.demo.game3", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void notificationWithAGameIdOpensItsDetails() throws Exception {
        // A numeric game id, passed as a string extra, leads to the game's detail screen (a
        // SubActivity).
        Activity details = AppDriver.launch(new Intent(app, NotificationDirectActivity.class).putExtra("gameid", "5"));
        assertTrue(details instanceof SubActivity);
        String name = catalogueGame(5).getString("name");
        // Polls until the detail screen shows game 5's name, which arrives after a request.
        assertTrue(AppDriver.waitFor(10000, () -> name.equals(((TextView) details.findViewById(R.id.tvAppName)).getText().toString())));
    }

    /** A game of the stand-in's data set. */
    private static JSONObject catalogueGame(int id) throws Exception {
        // Reads the StubServer's static store and calls its private game(int) by reflection, so
        // expectations come from the same data the server answers with.
        Field f = Class.forName("stubserver.StubServer").getDeclaredField("store");
        f.setAccessible(true);
        Object store = f.get(null);
        java.lang.reflect.Method game = store.getClass().getDeclaredMethod("game", int.class);
        game.setAccessible(true);
        return (JSONObject) game.invoke(store, id);
    }
}
