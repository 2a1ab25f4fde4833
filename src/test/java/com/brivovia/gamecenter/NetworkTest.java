/*
 * Robolectric tests that call the client's network code directly, without any screen. Api requests
 * report through callbacks registered beforehand, and the Volley request classes report through a
 * ResponseCallbackListener; every outcome is appended to one shared list. Each test then polls the
 * list's size with AppDriver.waitFor and checks the type and content of what arrived, so a success
 * and a failure are told apart by whether a JSONObject or a VolleyError was added.
 */
package com.brivovia.gamecenter;

import com.android.volley.VolleyError;
import com.brivovia.gamecenter.model.AccountModel;
import com.brivovia.gamecenter.model.Api;
import com.brivovia.gamecenter.model.App;
import com.brivovia.gamecenter.model.Category;
import com.brivovia.gamecenter.requests.GiftListRequest;
import com.brivovia.gamecenter.requests.ResponseCallbackListener;
import com.brivovia.gamecenter.requests.UserLoginRequest;
import com.brivovia.gamecenter.util.EncryptUtils;
import com.brivovia.gamecenter.util.GetNetworkKey;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The client's network layer against the stand-in servers: the Api facade and the signed Volley requests. */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    private Api api;
    /**
     * Filled in arrival order by every callback of a test, so index 0 is the first outcome and
     * later requests in the same test use later indexes.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void setUp() {
        AppDriver.startServer();
        // Built per test after the server starts, with the application's own user-agent string.
        api = new Api(RuntimeEnvironment.getApplication(), BrivoViaApplication.getInstance().getCustomUA());
    }

    @Test
    public void apiReadsHomePageCategoriesAndSearchFromServerData() {
        // Callbacks are registered before each request, because the reply is handed only to the
        // registered callback.
        api.registerOnMainPageDataCallback((error, json, page, total) -> results.add(json));
        api.getMainPageJson(RuntimeEnvironment.getApplication(), 1, 10, "", 1);
        assertTrue(AppDriver.waitFor(10000, () -> results.size() == 1));
        assertTrue(((JSONObject) results.get(0)).optJSONArray("data").length() > 0);

        api.registerOnGetCategoryCallback((code, cates) -> results.add(cates));
        api.getCategory(RuntimeEnvironment.getApplication());
        // The categories are the second outcome, after the home page JSON at index 0.
        assertTrue(AppDriver.waitFor(10000, () -> results.size() == 2));
        @SuppressWarnings("unchecked") List<Category> cates = (List<Category>) results.get(1);
        assertTrue(cates.size() > 1);

        // A separate list, because the search callback hands over a list of apps rather than one
        // object.
        final List<App> found = new ArrayList<>();
        api.registerOnGetSearchListCallback((code, hasData, list, page, total, ver) -> found.addAll(list));
        api.getSearchList(RuntimeEnvironment.getApplication(), 1, "", "", 20, "racer", 0);
        assertTrue(AppDriver.waitFor(10000, () -> !found.isEmpty()));
        // Every hit must contain "racer" in any case; the wait above guarantees the loop sees at
        // least one.
        for (App app : found) {
            assertTrue(app.getAppName(), app.getAppName().toLowerCase().contains("racer"));
        }
    }

    @Test
    public void signedGiftListReplyPassesTheClientSignCheck() {
        Map<String, Object> params = new HashMap<>();
        params.put("gameid", 1);
        // An empty session id and uid 0, so the gift list is requested without a logged-in user.
        params.put("sessionid", "");
        params.put("uid", 0);
        params.put("pageindex", 1);
        params.put("pagesize", 10);
        GiftListRequest.createRequest(RuntimeEnvironment.getApplication(), params, listener()).sendRequest();
        assertTrue(AppDriver.waitFor(10000, () -> !results.isEmpty()));
        // A failed sign check would arrive as a VolleyError; the assertion message prints whatever
        // arrived.
        assertTrue(String.valueOf(results.get(0)), results.get(0) instanceof JSONObject);
        assertTrue(((JSONObject) results.get(0)).optJSONArray("gifts").length() > 0);
    }

    @Test
    public void wrongPasswordComesBackAsPasswordErrorCode() throws Exception {
        AccountModel account = new AccountModel();
        account.setUserName("dave");
        // The password is AES-encrypted with the server key, as the client does, so only its value
        // is wrong.
        account.setPassword(EncryptUtils.encryptAES(GetNetworkKey.getServerAESKey(), "not-his-password"));
        UserLoginRequest request = UserLoginRequest.createRequest(RuntimeEnvironment.getApplication(), account, "", "", listener());
        request.sendRequest();
        assertTrue(AppDriver.waitFor(10000, () -> !results.isEmpty()));
        assertTrue(results.get(0) instanceof VolleyError);
        // The response code is read from the request after the failure; the test expects 50001 for
        // a wrong password.
        assertEquals(50001, request.getResponseCode());
    }

    /**
     * Generic, so one helper fits any request's response type; seqNo and fromCache are ignored.
     */
    private <T> ResponseCallbackListener<T> listener() {
        return new ResponseCallbackListener<T>() {
            @Override
            public void onResponseSuccess(T response, Object seqNo, boolean fromCache) {
                results.add(response);
            }

            @Override
            public void onResponseFailure(VolleyError error, Object seqNo) {
                results.add(error);
            }
        };
    }
}
