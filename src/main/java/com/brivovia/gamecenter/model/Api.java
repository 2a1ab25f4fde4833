/*
 * Builds catalogue request URLs, sends each one through the application's shared Volley queue with
 * send, and turns the JSON answer into model objects. Those objects go to every callback
 * registered under the callback's interface class. Callbacks live in mCallbacks, keyed by that
 * class. Each getXxx takes a fresh copy of its list when the answer arrives, so registering or
 * unregistering during delivery cannot disturb the loop. Most getXxx methods count a reply as good
 * only when it parses and its "status" field is 200; otherwise callbacks still run, with FAILED,
 * null lists, zero totals and empty version strings. While mContext is null, answers are dropped
 * before any callback runs.
 */
package com.brivovia.gamecenter.model;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.config.GlobalVars;
import com.brivovia.gamecenter.config.Prefs;
import com.brivovia.gamecenter.manager.AccountManager;
import com.brivovia.gamecenter.model.parcel.index.PortalDataGameTypeItem;
import com.brivovia.gamecenter.network.NetService;
import com.brivovia.gamecenter.requests.GiftDetailAPPDetailRequest;
import com.brivovia.gamecenter.util.BusinessUtil;
import com.brivovia.gamecenter.util.Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Client for the catalogue API at api_host: each getXxx sends one Volley request and hands the parsed
 * answer to the callbacks registered for it, on the UI thread. Code 0 is success, 1 failure or no news.
 */
public class Api {

    /**
     * This is the first argument callbacks receive. getMainPageJson passes it whenever the body
     * parsed as JSON, whatever its status; the other list methods also require status 200.
     */
    private static final int OK = 0;
    private static final int FAILED = 1;

    /**
     * This field is not final, because setNullable swaps it. send reads it when each answer
     * arrives; getSearchTips and submitComment read it when they are called.
     */
    private Context mContext;
    /**
     * This value is sent as the User-Agent header of every request built in send.
     */
    private final String mUserAgent;
    /**
     * Each key is a callback interface class, and its value holds the callbacks registered for
     * that class. Values are stored as Object and cast back in callbacks().
     */
    private final Map<Class<?>, List<Object>> mCallbacks = new HashMap<Class<?>, List<Object>>();

    public Api(Context context, String userAgent) {
        mContext = context;
        mUserAgent = userAgent;
    }

    /** Drops (or replaces) the held context; answers arriving without one are ignored. */
    public void setNullable(Context context) {
        mContext = context;
    }

    // ---- callback registry ----

    private void add(Class<?> type, Object callback) {
        // The list is created even when callback is null, so a type can map to an empty list.
        List<Object> list = mCallbacks.get(type);
        if (list == null) {
            list = new ArrayList<Object>();
            mCallbacks.put(type, list);
        }
        // Duplicates are skipped, so registering the same object twice still gives one call per
        // answer.
        if (callback != null && !list.contains(callback)) {
            list.add(callback);
        }
    }

    private void remove(Class<?> type, Object callback) {
        // Removing a callback that was never added, or one for a type with no list, does nothing.
        // An emptied list stays in the map.
        List<Object> list = mCallbacks.get(type);
        if (list != null) {
            list.remove(callback);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> callbacks(Class<T> type) {
        List<Object> list = mCallbacks.get(type);
        // A new copy is returned each time, so a callback that unregisters itself or registers
        // another while being notified cannot upset the delivery loop. A type with no list yields
        // an empty list, so no callback runs. The cast holds because each register method stores
        // only instances of the class it uses as the key.
        return list == null ? new ArrayList<T>() : new ArrayList<T>((List<T>) (List<?>) list);
    }

    // ---- transport ----

    /** Gets the parsed answer of one request; json is null when it failed. */
    private interface Reply {
        /**
         * json is null both on a network error and on a body that is not a JSON object. The status
         * field is not checked here.
         */
        void onReply(JSONObject json);
    }

    private static String enc(String value) {
        try {
            // A null value becomes an empty parameter. For example, enc("a b&c") gives "a+b%26c".
            // UTF-8 is a charset every Java runtime supports, so the catch returns "" only if
            // encoding itself throws.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** Keeps a value the caller already URL-encoded, encodes one that is not. */
    private static String encOnce(String value) {
        // A value made only of letters, digits, '%', '+', '.', '_', '*' and '-' passes through
        // unchanged; anything else is encoded by enc. For example, "fifa%2015" is kept as it is,
        // while "fifa 15" becomes "fifa+15".
        return value != null && value.matches("[A-Za-z0-9%+._*-]*") ? value : enc(value);
    }

    private StringBuilder url(Context context, String path) {
        // Each caller appends its own parameters to this builder as "&name=value" pairs.
        return NetService.buildUrl(context, path);
    }

    private void send(int method, String url, final Map<String, String> form, final Reply reply) {
        // Wraps one StringRequest. The whole body must parse as a JSONObject; a JSON array, HTML
        // or an empty body all reach the Reply as null, just like a failed request.
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The context is checked when the answer arrives, not when the request was sent.
                // So clearing it with setNullable also silences requests already in flight.
                if (mContext == null) {
                    return;
                }
                JSONObject json = null;
                try {
                    json = new JSONObject(response);
                } catch (Exception e) {
                    json = null;
                }
                reply.onReply(json);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors get the same check, so a cleared context suppresses failure callbacks
                // too.
                if (mContext != null) {
                    reply.onReply(null);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // A new map is built per call, holding only the User-Agent header.
                Map<String, String> headers = new HashMap<String, String>();
                headers.put("User-Agent", mUserAgent);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Volley turns this map into a form body only for requests that carry one, such as
                // the POST from submitComment. GET requests pass null here.
                return form;
            }
        };
        // Volley's response cache is skipped, so every call reaches the server and a repeated page
        // request is never answered from disk.
        request.setShouldCache(false);
        // Each attempt times out after 10000 ms, with one retry. The backoff multiplier of 1 keeps
        // the retry at 10000 ms too, so a dead server takes about 20 s before the failure
        // callbacks run.
        request.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1f));
        // This queue is the same one VolleyImageLoaderUtil uses for images.
        BrivoViaApplication.getInstance().getRequestQueue().add(request);
    }

    private void get(StringBuilder url, Reply reply) {
        send(Request.Method.GET, url.toString(), null, reply);
    }

    private static boolean ok(JSONObject json) {
        // This reads the "status" field from the body, not the HTTP code. A missing field reads as
        // 0 and counts as failure.
        return json != null && json.optInt("status") == 200;
    }

    /** The game items of a list answer. */
    private static List<App> apps(JSONArray array) {
        // The list returned is never null. A null array gives an empty list.
        List<App> list = new ArrayList<App>();
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                // Items that throw while parsing, or that parse to null, are skipped, so the list
                // can be shorter than the array.
                App app = PortalDataGameTypeItem.parse(array.optJSONObject(i));
                if (app != null) {
                    list.add(app);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    // ---- home page ----

    public String getMainPageJsonUrl(Context context, int page, int pageSize, String ver, int flag) {
        // For example, page 2, pageSize 20, ver "1.0" and flag 0 append
        // "&page=2&pagesize=20&ver=1.0&flag=0" to the base URL. Only ver is encoded; the numbers
        // are appended as they are.
        return url(context, "/portal/index.html").append("&page=").append(page).append("&pagesize=").append(pageSize)
                .append("&ver=").append(enc(ver)).append("&flag=").append(flag).toString();
    }

    public void getMainPageJson(Context context, final int page, int pageSize, String ver, int flag) {
        send(Request.Method.GET, getMainPageJsonUrl(context, page, pageSize, ver, flag), null, new Reply() {
            @Override
            public void onReply(JSONObject json) {
                for (OnGetMainPageDataCallback c : callbacks(OnGetMainPageDataCallback.class)) {
                    // The raw JSON goes to the callbacks unparsed, with total taken from its
                    // "total" field (0 when absent). page is passed back so answers for different
                    // pages can be told apart.
                    c.OnGetMainPageDataList(json == null ? FAILED : OK, json, page, json == null ? 0 : json.optInt("total"));
                }
            }
        });
    }

    /** The home page has been shown once: the user is no longer new. */
    public void updateNewUserFlag(Context context) {
        // Only the preference is written; no request is sent.
        Prefs.putObj("pref_key_home_newuser", 0);
    }

    public void getMainTopGamesList(Context context, String columnId, int page, int pageSize, String ver) {
        get(url(context, "/portal/column.html").append("&colmid=").append(enc(columnId)).append("&page=").append(page)
                .append("&pagesize=").append(pageSize).append("&ver=").append(enc(ver)), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                for (OnGetMainTopGamesListDataCallback c : callbacks(OnGetMainTopGamesListDataCallback.class)) {
                    // The callbacks get the whole answer object, or null when the status is not
                    // 200, followed by the code. The argument order is the reverse of most other
                    // callbacks.
                    c.onGetMainTopGamesListData(ok(json) ? json : null, ok(json) ? OK : FAILED);
                }
            }
        });
    }

    // ---- search ----

    /** Fetches the hot keywords and stores them for the search screen, with the time of the fetch. */
    public void getSearchHotkeys(final Context context) {
        // Only the application context is captured by the reply, which uses it to store the parsed
        // keywords.
        final Context appContext = context.getApplicationContext();
        get(url(context, "/search/hotkeys.html"), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                SearchHotkeys hotkeys = ok(json) ? SearchHotkeys.parse(json) : null;
                // With no usable answer nothing is written: the keywords and fetch time stored
                // earlier stay as they were. No callback exists for this request.
                if (hotkeys == null || hotkeys.hotkeys == null) {
                    return;
                }
                // Keys are suffixed with the current language and app version, so each combination
                // gets its own stored list and fetch time.
                String suffix = GlobalVars.currentLanguage + GlobalVars.currentVersion;
                Prefs.storeObject(appContext, Prefs.PRE_KEY_SEARCH_HOTKEYS + suffix, hotkeys);
                // The fetch time is stored in milliseconds since the epoch, under the same suffix
                // as the list.
                Prefs.putObj(Prefs.PRE_KEY_KEYWORDS_TIME + suffix, System.currentTimeMillis());
            }
        });
    }

    /** query comes URL-encoded from the search box. */
    public void getSearchTips(String query, String ver) {
        // Uses the held context. When it has been cleared, no request is sent and no callback
        // runs.
        if (mContext == null) {
            return;
        }
        get(url(mContext, "/search/smarttips.html").append("&keyword=").append(encOnce(query)).append("&ver=").append(enc(ver)),
                new Reply() {
                    @Override
                    public void onReply(JSONObject json) {
                        // The status is not checked here. Whatever SearchSmarttips.parse returns
                        // for the body, including a null body, decides between OK with tips and
                        // FAILED with null.
                        SearchSmarttips tips = SearchSmarttips.parse(json);
                        for (OnGetSearchTipsCallback c : callbacks(OnGetSearchTipsCallback.class)) {
                            c.onGetSearchResult(tips == null ? FAILED : OK, tips);
                        }
                    }
                });
    }

    public void getSearchList(Context context, final int page, String type, String ver, int pageSize, String keyword, int catId) {
        get(url(context, "/search/list.html").append("&page=").append(page).append("&pagesize=").append(pageSize)
                .append("&type=").append(enc(type)).append("&keyword=").append(encOnce(keyword)).append("&catid=")
                .append(catId).append("&ver=").append(enc(ver)), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                // hasData, total and ver are read only on success. On failure they are false, 0
                // and "", and the list is null.
                boolean ok = ok(json);
                List<App> list = ok ? apps(json.optJSONArray("data")) : null;
                for (OnGetSearchListCallback c : callbacks(OnGetSearchListCallback.class)) {
                    c.onGetSearchList(ok ? OK : FAILED, ok && json.optBoolean("hasData"), list, page,
                            ok ? json.optInt("total") : 0, ok ? json.optString("ver") : "");
                }
            }
        });
    }

    // ---- categories ----

    public void getCategory(Context context) {
        get(url(context, "/category/list.html"), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                List<Category> list = null;
                // An OK answer without a "data" array still gives OK, with an empty list. Only a
                // failed answer gives null.
                if (ok(json)) {
                    list = new ArrayList<Category>();
                    JSONArray array = json.optJSONArray("data");
                    // Entries that Category.parse turns into null are left out.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        Category category = Category.parse(array.optJSONObject(i));
                        if (category != null) {
                            list.add(category);
                        }
                    }
                }
                for (OnGetCategoryCallback c : callbacks(OnGetCategoryCallback.class)) {
                    c.onGetCategory(list == null ? FAILED : OK, list);
                }
            }
        });
    }

    public void getGetCategoryDetailList(Context context, final int page, String type, String cateKey, String ver, int pageSize) {
        get(url(context, "/category/games.html").append("&catekey=").append(enc(cateKey)).append("&type=").append(enc(type))
                .append("&page=").append(page).append("&pagesize=").append(pageSize).append("&ver=").append(enc(ver)), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                boolean ok = ok(json);
                // This follows the same pattern as the search list. page is passed back unchanged,
                // so a caller showing several pages can place the answer.
                List<App> list = ok ? apps(json.optJSONArray("data")) : null;
                for (OnGetCategoryDetailListCallback c : callbacks(OnGetCategoryDetailListCallback.class)) {
                    c.onGetCategoryDetailList(ok ? OK : FAILED, list, page, ok ? json.optInt("total") : 0, ok ? json.optString("ver") : "");
                }
            }
        });
    }

    // ---- featured ----

    private void featured(Context context, final int page, String type, String ver, int pageSize) {
        get(url(context, "/featured/list.html").append("&type=").append(enc(type)).append("&page=").append(page)
                .append("&pagesize=").append(pageSize).append("&ver=").append(enc(ver)), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                boolean ok = ok(json);
                List<Featured> list = null;
                if (ok) {
                    list = new ArrayList<Featured>();
                    JSONArray array = json.optJSONArray("data");
                    // Entries that Featured.parse turns into null are skipped, so the list can be
                    // shorter than the server's "data" array.
                    for (int i = 0; array != null && i < array.length(); i++) {
                        Featured featured = Featured.parse(array.optJSONObject(i));
                        if (featured != null) {
                            list.add(featured);
                        }
                    }
                }
                for (OnGetFeaturedListCallback c : callbacks(OnGetFeaturedListCallback.class)) {
                    // hotLength is clamped to the parsed list size. If the server says 8 hot items
                    // but only 5 parsed, callbacks get 5, so taking the first hotLength items
                    // never runs past the end.
                    c.onGetFeaturedList(ok ? OK : FAILED, list, page, ok ? json.optInt("total") : 0,
                            ok ? json.optString("ver") : "", ok ? Math.min(json.optInt("hotLength"), list.size()) : 0,
                            ok ? json.optString("hotVer") : "", ok ? json.optString("allVer") : "");
                }
            }
        });
    }

    /** type "merge": the hot and the other columns in one list, the hot ones first. */
    public void getMergeFeaturedList(Context context, int page, String type, String ver, int pageSize) {
        // This sends the same request as getFeaturedList; the two differ only in the type value
        // the caller passes.
        featured(context, page, type, ver, pageSize);
    }

    public void getFeaturedList(Context context, int page, String type, String ver, int pageSize) {
        featured(context, page, type, ver, pageSize);
    }

    public void getFeatureDetails(Context context, final int page, int pageSize, final String colmId, String ver) {
        get(url(context, "/featured/detail.html").append("&colmid=").append(enc(colmId)).append("&page=").append(page)
                .append("&pagesize=").append(pageSize).append("&ver=").append(enc(ver)), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                boolean ok = ok(json);
                List<App> list = ok ? apps(json.optJSONArray("data")) : null;
                for (OnGetFeatureDeatialsCallback c : callbacks(OnGetFeatureDeatialsCallback.class)) {
                    // The column id is passed back with the column's image, description and title,
                    // so a callback can tell which column the answer belongs to.
                    c.onGetFeatureDeatials(ok ? OK : FAILED, list, page, ok ? json.optInt("total") : 0,
                            ok ? json.optString("ver") : "", ok ? json.optString("imageUrl") : "",
                            ok ? json.optString("description") : "", ok ? json.optString("title") : "", colmId);
                }
            }
        });
    }

    // ---- rankings and other lists ----

    public void getRankMergeApplist(Context context) {
        get(url(context, "/rank/merge.html").append("&pagesize=10"), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                boolean ok = ok(json);
                JSONObject n = ok ? json.optJSONObject("new") : null;
                JSONObject t = ok ? json.optJSONObject("top") : null;
                JSONObject w = ok ? json.optJSONObject("weekly") : null;
                // All three sections must be present. If any one is missing, the whole answer is
                // FAILED and every list is null.
                ok = n != null && t != null && w != null;
                for (OnGetRankMergeAppListCallback c : callbacks(OnGetRankMergeAppListCallback.class)) {
                    // page is always 1 for this merged answer.
                    c.onGetRankMergeAppList(ok ? OK : FAILED, 1, ok ? apps(n.optJSONArray("data")) : null,
                            ok ? apps(t.optJSONArray("data")) : null, ok ? apps(w.optJSONArray("data")) : null,
                            ok ? n.optString("ver") : "", ok ? t.optString("ver") : "", ok ? w.optString("ver") : "");
                }
            }
        });
    }

    public void getRankList(Context context, final int page, String type, String ver, int pageSize) {
        get(url(context, "/rank/list.html").append("&type=").append(enc(type)).append("&page=").append(page)
                .append("&pagesize=").append(pageSize).append("&ver=").append(enc(ver)), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                boolean ok = ok(json);
                // The list is built inside the loop, so each callback receives its own list
                // instance.
                for (OnGetRankListCallback c : callbacks(OnGetRankListCallback.class)) {
                    c.onGetRankList(ok ? OK : FAILED, ok ? apps(json.optJSONArray("data")) : null, page,
                            ok ? json.optInt("total") : 0, ok ? json.optString("ver") : "");
                }
            }
        });
    }

    public void getHotGameList(Context context, final int page, int pageSize, String ver) {
        get(url(context, "/hotgames.html").append("&page=").append(page).append("&pagesize=").append(pageSize)
                .append("&ver=").append(enc(ver)), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                boolean ok = ok(json);
                for (OnGetHotGamesCallback c : callbacks(OnGetHotGamesCallback.class)) {
                    c.OnGetHotGamesList(ok ? OK : FAILED, ok ? apps(json.optJSONArray("data")) : null, page,
                            ok ? json.optInt("total") : 0, ok ? json.optString("ver") : "");
                }
            }
        });
    }

    public void getOtherPlayingList(Context context, boolean flag, final int structureTreeId, final int pageSize, final String id) {
        get(url(context, "/otherplaying.html").append("&structureTreeId=").append(structureTreeId).append("&pagesize=")
                .append(pageSize).append("&id=").append(enc(id)), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                boolean ok = ok(json);
                JSONArray data = ok ? json.optJSONArray("data") : null;
                // The list stays null on failure and is empty on an OK answer without data.
                List<App> list = ok ? new ArrayList<App>() : null;
                // OtherPlayingFragment reads each game's "isBusiness" flag (a promoted game) from its map.
                for (int i = 0; data != null && i < data.length(); i++) {
                    JSONObject item = data.optJSONObject(i);
                    // Wrapping one item at a time keeps each parsed App paired with the JSON
                    // object it came from. Parsing the whole array at once would lose that pairing
                    // whenever apps() skips an entry.
                    for (App app : apps(new JSONArray().put(item))) {
                        // The flag is stored in the App's map as an Integer; it is 0 when the item
                        // has no "isBusiness" field.
                        app.getMap().put("isBusiness", item == null ? 0 : item.optInt("isBusiness"));
                        list.add(app);
                    }
                }
                for (OnGetOtherPlayingCallback c : callbacks(OnGetOtherPlayingCallback.class)) {
                    // pageSize, structureTreeId and id are passed back from the request rather
                    // than read from the answer.
                    c.OnGetOtherPlayingList(ok ? OK : FAILED, list, pageSize,
                            structureTreeId, id);
                }
            }
        });
    }

    // ---- game detail and comments ----

    public void getAppBaseInfo(Context context, int gameId) {
        get(url(context, "/game/detail.html").append("&gameId=").append(gameId), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                // The base info is built by GiftDetailAPPDetailRequest from the whole answer. The
                // flags below are then read from its "data" object, with 0 or "" for missing
                // fields.
                AppDetailsBaseInfo info = ok(json) ? GiftDetailAPPDetailRequest.formAppBaseInfo(json) : null;
                if (info != null) {
                    JSONObject data = json.optJSONObject("data");
                    info.setHasGift(data.optInt("hasGift"));
                    info.setHasGuide(data.optInt("hasGuide"));
                    info.setHasDiscuss(data.optInt("hasDiscuss"));
                    info.setHasGiftComingSoon(data.optInt("hasGiftComingSoon"));
                    info.setFid(data.optString("fid"));
                }
                for (OnGetAppBaseInfoCallback c : callbacks(OnGetAppBaseInfoCallback.class)) {
                    // A null info, whether from a failed request or a failed parse, gives FAILED.
                    c.onGetAppBaseInfo(info == null ? FAILED : OK, info);
                }
            }
        });
    }

    public void getAppCommentList(Context context, final int page, int pageSize, String gameId) {
        get(url(context, "/comment/list.html").append("&gameId=").append(enc(gameId)).append("&page=").append(page)
                .append("&pagesize=").append(pageSize), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                boolean ok = ok(json);
                List<Comment> list = null;
                if (ok) {
                    list = new ArrayList<Comment>();
                    JSONArray array = json.optJSONArray("data");
                    for (int i = 0; array != null && i < array.length(); i++) {
                        JSONObject item = array.optJSONObject(i);
                        Comment comment = new Comment();
                        // A missing name, message or time becomes "" rather than null.
                        comment.setName(item.optString("name"));
                        comment.setMessage(item.optString("message"));
                        comment.setTime(item.optString("time"));
                        list.add(comment);
                    }
                }
                // The score is parsed only for page 1; later pages pass null, so callers keep the
                // score from the first page.
                AppDetailsScore score = ok && page == 1 ? AppDetailsScore.parse(json.optJSONObject("score")) : null;
                for (OnGetAppCommentListCallback c : callbacks(OnGetAppCommentListCallback.class)) {
                    c.onGetAppCommentList(ok ? OK : FAILED, page, ok ? json.optInt("total") : 0, list, score);
                }
            }
        });
    }

    /** Posts a comment under the signed-in user's name (fire and forget). */
    public void submitComment(String gameId, String comment) {
        // If the held context has been cleared, the application instance builds the URL, so the
        // comment is still posted.
        Context context = mContext != null ? mContext : BrivoViaApplication.getInstance();
        Map<String, String> form = new HashMap<String, String>();
        form.put("gameId", gameId);
        form.put("content", comment);
        AccountModel account = AccountManager.getInstance().getAccount();
        // A signed-out user, or an account without a name, posts under "".
        form.put("name", account != null && account.getUserName() != null ? account.getUserName() : "");
        // The reply does nothing, so neither success nor failure is reported.
        send(Request.Method.POST, url(context, "/comment/submit.html").toString(), form, new Reply() {
            @Override
            public void onReply(JSONObject json) {
            }
        });
    }

    /** Blocking: sends the feedback with its type and contact address through NetService.postFeedback. */
    public void submitFeedback(Context context, String content, int type, String email) {
        // The body is three parts joined by newlines: "type=2", "contact=<email>", then the
        // content. The version name, install id and channel id are sent alongside.
        NetService.postFeedback(Util.getVersionName(context), BusinessUtil.getAppUUID(context),
                BusinessUtil.getChannelId(context), "type=" + type + "\ncontact=" + email + "\n" + content);
    }

    /** The detail page URL of an installed package; "" when the catalogue does not know it. */
    public void getAppDetail(Context context, final String pkg, final String appName) {
        get(url(context, "/game/detailurl.html").append("&pkg=").append(enc(pkg)).append("&appName=").append(enc(appName)),
                new Reply() {
                    @Override
                    public void onReply(JSONObject json) {
                        for (OnGetAppDetailCallback c : callbacks(OnGetAppDetailCallback.class)) {
                            // On failure the URL is "". pkg and appName are passed back so a
                            // caller can match the answer to the package it asked about.
                            c.onGetAppDetail(ok(json) ? OK : FAILED, ok(json) ? json.optString("url") : "", pkg, appName);
                        }
                    }
                });
    }

    public void getBoosterDictionary(Context context, String ver, String afkVer, String afpVer, String hpVer) {
        get(url(context, "/booster/dictionary.html").append("&ver=").append(enc(ver)).append("&afkver=").append(enc(afkVer))
                .append("&afpver=").append(enc(afpVer)).append("&hpver=").append(enc(hpVer)), new Reply() {
            @Override
            public void onReply(JSONObject json) {
                // The dictionary exists only when the answer is OK and has a "data" object. It is
                // then filled from three arrays, any of which may be absent, leaving its list
                // empty.
                GameBoosterDictionary dictionary = null;
                JSONObject data = ok(json) ? json.optJSONObject("data") : null;
                if (data != null) {
                    dictionary = new GameBoosterDictionary();
                    fill(dictionary.getPackageNames(), data.optJSONArray("packageNames"), false);
                    fill(dictionary.getAppNames(), data.optJSONArray("appNames"), true);
                    fill(dictionary.getPopularGames(), data.optJSONArray("popularGames"), false);
                }
                boolean ok = dictionary != null;
                for (OnGetBoosterDictionaryCallback c : callbacks(OnGetBoosterDictionaryCallback.class)) {
                    // ok here implies json is non-null, so the four version strings are read from
                    // the top level of the answer. On failure they are all "".
                    c.onGetBoosterDictionaryCallback(ok ? OK : FAILED, dictionary, ok ? json.optString("ver") : "",
                            ok ? json.optString("afkver") : "", ok ? json.optString("afpver") : "",
                            ok ? json.optString("hpver") : "");
                }
            }
        });
    }

    /** App-name parts are matched against lower-cased labels, so they are lower-cased too. */
    private static void fill(List<String> list, JSONArray array, boolean lowerCase) {
        // A null array adds nothing. Lower-casing uses the default locale, so "Chess" is stored as
        // "chess". Entries are appended to whatever the list already holds.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(lowerCase ? array.optString(i).toLowerCase() : array.optString(i));
        }
    }

    /** The URL of a game's data-pack (NPK) information; its answer is m9(gzip(JSON)). */
    public String getNPKUrl(Context context, boolean isState, String gameId) {
        // Only the URL is built here, through the buildUrl overload that takes isState; nothing is
        // sent.
        return NetService.buildUrl(context, "/npk.html", isState).append("&gameId=").append(enc(gameId)).toString();
    }

    // ---- registration ----

    public void registerOnMainPageDataCallback(OnGetMainPageDataCallback callback) {
        add(OnGetMainPageDataCallback.class, callback);
    }

    public void unregisterOnMainPageDataCallbacks(OnGetMainPageDataCallback callback) {
        remove(OnGetMainPageDataCallback.class, callback);
    }

    public void registerOnGetMainTopGamesListDataCallback(OnGetMainTopGamesListDataCallback callback) {
        add(OnGetMainTopGamesListDataCallback.class, callback);
    }

    public void unregisterOnGetMainTopGamesListDataCallback(OnGetMainTopGamesListDataCallback callback) {
        remove(OnGetMainTopGamesListDataCallback.class, callback);
    }

    public void registerOnGetSearchTipsCallback(OnGetSearchTipsCallback callback) {
        add(OnGetSearchTipsCallback.class, callback);
    }

    public void registerOnGetSearchListCallback(OnGetSearchListCallback callback) {
        add(OnGetSearchListCallback.class, callback);
    }

    public void unregisterOnGetSearchListCallbacks(OnGetSearchListCallback callback) {
        remove(OnGetSearchListCallback.class, callback);
    }

    public void registerOnGetCategoryCallback(OnGetCategoryCallback callback) {
        add(OnGetCategoryCallback.class, callback);
    }

    public void unregisterOnGetCategoryCallback(OnGetCategoryCallback callback) {
        remove(OnGetCategoryCallback.class, callback);
    }

    public void registerOnGetCategoryDetailListCallback(OnGetCategoryDetailListCallback callback) {
        add(OnGetCategoryDetailListCallback.class, callback);
    }

    public void unregisterOnGetCategoryDetailListCallbacks(OnGetCategoryDetailListCallback callback) {
        remove(OnGetCategoryDetailListCallback.class, callback);
    }

    public void registerOnGetFeaturedListCallback(OnGetFeaturedListCallback callback) {
        add(OnGetFeaturedListCallback.class, callback);
    }

    public void unregisterOnGetFeaturedListCallbacks(OnGetFeaturedListCallback callback) {
        remove(OnGetFeaturedListCallback.class, callback);
    }

    public void registerOnGetFeatureDeatialsCallback(OnGetFeatureDeatialsCallback callback) {
        add(OnGetFeatureDeatialsCallback.class, callback);
    }

    public void unregisterOnGetFeatureDeatialsCallback(OnGetFeatureDeatialsCallback callback) {
        remove(OnGetFeatureDeatialsCallback.class, callback);
    }

    /** A single slot: replaces any callback set before. */
    public void setOnGetRankMergeAppListCallback(OnGetRankMergeAppListCallback callback) {
        // The whole list is dropped before adding, so at most one callback is held. Passing null
        // leaves an empty list, so answers reach no one.
        mCallbacks.remove(OnGetRankMergeAppListCallback.class);
        add(OnGetRankMergeAppListCallback.class, callback);
    }

    public void registerOnGetRankListCallback(OnGetRankListCallback callback) {
        add(OnGetRankListCallback.class, callback);
    }

    public void unregisterOnGetRankListCallbacks(OnGetRankListCallback callback) {
        remove(OnGetRankListCallback.class, callback);
    }

    public void registerOnHotGamesCallback(OnGetHotGamesCallback callback) {
        add(OnGetHotGamesCallback.class, callback);
    }

    public void unregisterHotGamesCallbacks(OnGetHotGamesCallback callback) {
        remove(OnGetHotGamesCallback.class, callback);
    }

    public void registerOnOtherPlayingCallback(OnGetOtherPlayingCallback callback) {
        add(OnGetOtherPlayingCallback.class, callback);
    }

    public void unregisterOtherPlayingCallbacks(OnGetOtherPlayingCallback callback) {
        remove(OnGetOtherPlayingCallback.class, callback);
    }

    public void registerOnGetAppBaseInfoCallback(OnGetAppBaseInfoCallback callback) {
        add(OnGetAppBaseInfoCallback.class, callback);
    }

    public void unregisterOnGetAppBaseInfoCallback(OnGetAppBaseInfoCallback callback) {
        remove(OnGetAppBaseInfoCallback.class, callback);
    }

    public void registerOnGetAppCommentListCallback(OnGetAppCommentListCallback callback) {
        add(OnGetAppCommentListCallback.class, callback);
    }

    public void unregisterOnGetAppCommentListCallback(OnGetAppCommentListCallback callback) {
        remove(OnGetAppCommentListCallback.class, callback);
    }

    public void registerOnGetAppDetailCallback(OnGetAppDetailCallback callback) {
        add(OnGetAppDetailCallback.class, callback);
    }

    public void unregisterOnGetAppDetailCallback(OnGetAppDetailCallback callback) {
        remove(OnGetAppDetailCallback.class, callback);
    }

    public void registerOnGetBoosterDictionaryCallback(OnGetBoosterDictionaryCallback callback) {
        add(OnGetBoosterDictionaryCallback.class, callback);
    }

    // ---- callbacks ----

    public interface OnGetMainPageDataCallback {
        /**
         * error is OK or FAILED. On FAILED, json is null and total is 0.
         */
        void OnGetMainPageDataList(int error, JSONObject json, int page, int total);
    }

    public interface OnGetMainTopGamesListDataCallback {
        /**
         * data is null whenever resultCode is FAILED.
         */
        void onGetMainTopGamesListData(JSONObject data, int resultCode);
    }

    public interface OnGetSearchTipsCallback {
        void onGetSearchResult(int status, SearchSmarttips tips);
    }

    public interface OnGetSearchListCallback {
        /**
         * On FAILED, list is null, hasData is false, totalCount is 0 and ver is "".
         */
        void onGetSearchList(int code, boolean hasData, List<App> list, int page, int totalCount, String ver);
    }

    public interface OnGetCategoryCallback {
        void onGetCategory(int resultCode, List<Category> cates);
    }

    public interface OnGetCategoryDetailListCallback {
        void onGetCategoryDetailList(int resultCode, List<App> list, int page, int totalCount, String ver);
    }

    public interface OnGetFeaturedListCallback {
        /**
         * hotLength never exceeds list.size(); on FAILED, list is null and every version string is
         * "".
         */
        void onGetFeaturedList(int code, List<Featured> list, int page, int totalCount, String ver, int hotLength,
                String hotVer, String allVer);
    }

    public interface OnGetFeatureDeatialsCallback {
        void onGetFeatureDeatials(int code, List<App> list, int page, int totalCount, String ver, String imageUrl,
                String description, String title, String colmid);
    }

    public interface OnGetRankMergeAppListCallback {
        /**
         * page is always 1. Each list is null on FAILED, and the three versions come from their
         * own sections.
         */
        void onGetRankMergeAppList(int code, int page, List<App> newList, List<App> topList, List<App> weeklyList,
                String newVer, String topVer, String weeklyVer);
    }

    public interface OnGetRankListCallback {
        void onGetRankList(int code, List<App> appList, int page, int totalCount, String ver);
    }

    public interface OnGetHotGamesCallback {
        void OnGetHotGamesList(int errorCode, List<App> list, int pageIndex, int totalCount, String ver);
    }

    public interface OnGetOtherPlayingCallback {
        /**
         * pageSize, structureTreeId and id are the values the request was made with.
         */
        void OnGetOtherPlayingList(int stateCode, List<App> appList, int pageSize, int structureTreeId, String id);
    }

    public interface OnGetAppBaseInfoCallback {
        void onGetAppBaseInfo(int code, AppDetailsBaseInfo result);
    }

    public interface OnGetAppCommentListCallback {
        /**
         * score is non-null only for page 1 of an OK answer.
         */
        void onGetAppCommentList(int code, int page, int totalCount, List<Comment> list, AppDetailsScore score);
    }

    public interface OnGetAppDetailCallback {
        /**
         * appDetailUrl is "" on FAILED, and also when an OK answer has no "url" field.
         */
        void onGetAppDetail(int code, String appDetailUrl, String packageName, String appName);
    }

    public interface OnGetBoosterDictionaryCallback {
        void onGetBoosterDictionaryCallback(int code, GameBoosterDictionary dictionary, String ver, String afkVer,
                String afpVer, String hpVer);
    }
}
