/*
 * Stand-in for the catalogue API at api_host (R.string.api_host): the NetService calls, the
 * Base9GameRequest calls, the model.Api paths (listed in the README) and the push/GCM calls,
 * all answered from the Store.
 */
package stubserver;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

public class Catalogue {

    static final int[] M9_KEY = new int[16];
    private final Store s;

    Catalogue(Store s) {
        this.s = s;
    }

    Resp handle(Req r) throws Exception {
        String p = r.path;
        if (p.matches("/game/\\d+\\.html")) {
            JSONObject g = s.game(Integer.parseInt(p.replaceAll("\\D", "")));
            return g == null ? Resp.status(404, "no game") : Pages.game(s, g);
        }
        switch (p) {
            // model.Api
            case "/portal/index.html": return index(r.q("ver"));
            case "/portal/column.html": return column(r);
            case "/search/hotkeys.html": return hotkeys();
            case "/search/smarttips.html": return smarttips(r.q("keyword"));
            case "/search/list.html": return searchList(r);
            case "/category/list.html": return categories();
            case "/category/games.html": return categoryGames(r);
            case "/featured/list.html": return featuredList(r);
            case "/featured/detail.html": return featureDetail(r);
            case "/rank/merge.html": return rankMerge(r);
            case "/rank/list.html": return list(s.ranked(r.q("type")), r);
            case "/hotgames.html": return list(hot(), r);
            case "/otherplaying.html": return otherPlaying(r);
            case "/game/detail.html": return gameDetail(r.qi("gameId", 0), false);
            case "/comment/list.html": return comments(r);
            case "/comment/submit.html": return submitComment(r);
            case "/game/detailurl.html": return detailUrl(r.q("pkg"));
            case "/booster/dictionary.html": return dictionary(r);
            case "/npk.html": return npk(r.qi("gameId", 0));
            // NetService
            case "/init.html": return init(r);
            case "/update.html": return update(gunzip(r.body));
            case "/downloadinfo.html": return downloadInfo(r.qi("gameId", 0));
            case "/upgrade.html": return upgrade(r.qi("vc", 0));
            case "/feedback": return feedback(r.q("feedback"));
            case "/score.html": return score(r);
            case "/portal/behaviordef.html": return behaviour(r.q("ver"));
            case "/booster/appfilter.html": return appFilter(m9Unpack(r.body));
            case "/tclient/checkappisgame.html": return checkAppIsGame(m9Unpack(r.body));
            case "/tclient/getgameidforpkg.html": return gameIdForPkg(gunzip(r.body));
            case "/getgameinfos.html": return gameInfos(gunzip(r.body));
            // Base9GameRequest
            case "/simplegamedetail/gamebaseinfo.html": return gameDetail(r.qi("gameId", 0), true);
            case "/portal/giftdetail.html": return giftDetail(r);
            case "/booster/mygame.html": return myGame(r.text());
            case "/booster/floatview.html": return floatView(r.text());
            // push
            case "/gcm/sendids.html": return gcmSendIds(r.q("invalid"));
            case "/gcm/register.html":
            case "/gcm/update.html": return gcmRegister(r);
            case "/notifications.html": return notifications();
            default: return Resp.status(404, "unknown path " + p);
        }
    }

    private JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("status", 200).put("imgdomain", Store.IMG).put("apkdomain", Store.APK)
                .put("ver", Store.ver(data)).put("data", data);
    }

    private Resp list(List<JSONObject> games, Req r) throws Exception {
        int page = r.qi("page", 1), size = r.qi("pagesize", 10);
        JSONArray all = s.items(games, false);
        return Resp.json(ok(s.items(Store.page(games, page, size), false)).put("ver", Store.ver(all))
                .put("total", games.size()).put("page", page));
    }

    // ---- home page ----

    /** The home page JSON, built from home.json and the data set; also written to R.raw.index. */
    JSONObject indexJson() throws Exception {
        JSONObject h = s.home;
        JSONArray data = new JSONArray();
        JSONArray banners = new JSONArray();
        JSONArray bl = h.getJSONArray("banners");
        for (int i = 0; i < bl.length(); i++) {
            banners.put(new JSONObject(bl.getJSONObject(i).toString()).put("imageurl", "/banner/" + (i + 1) + ".png"));
        }
        data.put(new JSONObject().put("type", "banner").put("data", banners));
        data.put(new JSONObject().put("type", "daily").put("data", s.items(s.gamesOf(h.getJSONArray("daily3")), true)));
        JSONArray portals = new JSONArray();
        JSONArray pl = h.getJSONArray("portals");
        for (int i = 0; i < pl.length(); i++) {
            JSONObject src = pl.getJSONObject(i);
            String type = src.getString("type");
            JSONObject p = new JSONObject().put("type", type).put("title", src.getString("title"))
                    .put("brief", "").put("liststyle", src.optString("liststyle")).put("specialstyle", "")
                    .put("colmid", src.optString("colmid")).put("pagesize", src.optInt("pagesize", 15));
            switch (type) {
                case "navigation":
                    p.put("data", src.getJSONObject("data"));
                    break;
                case "games":
                    List<JSONObject> games = s.gamesOf(s.column(src.getString("colmid")).getJSONArray("games"));
                    p.put("data", s.items(Store.page(games, 1, src.optInt("pagesize", 15)), true));
                    break;
                case "rolling":
                    JSONArray roll = new JSONArray();
                    for (JSONObject g : s.gamesOf(src.getJSONArray("games"))) {
                        roll.put(new JSONObject().put("name", g.getString("name")).put("appName", g.getString("name"))
                                .put("iconurl", s.icon(g)).put("gameId", g.getInt("id")));
                    }
                    p.put("data", roll);
                    break;
                case "features":
                    JSONArray fs = new JSONArray();
                    JSONArray ids = src.getJSONArray("features");
                    for (int j = 0; j < ids.length(); j++) {
                        fs.put(feature(s.column(ids.getString(j)), true));
                    }
                    p.put("data", fs);
                    break;
                case "singlegame":
                    JSONObject g = s.item(s.game(src.getInt("game")), true);
                    p.put("brief", g.getString("intro")).put("data", new JSONArray().put(g));
                    break;
                case "category":
                    JSONArray cs = new JSONArray();
                    JSONArray keys = src.getJSONArray("categories");
                    for (int j = 0; j < keys.length(); j++) {
                        cs.put(new JSONObject().put("title", category(keys.getString(j)).getString("title"))
                                .put("type", "category").put("catekey", keys.getString(j)).put("order", j + 1)
                                .put("iconurl", "/category/" + keys.getString(j) + ".png"));
                    }
                    p.put("data", cs);
                    break;
                default:
                    p.put("data", new JSONArray());
            }
            portals.put(p);
        }
        data.put(new JSONObject().put("type", "portal").put("status", 200).put("ver", h.getString("ver"))
                .put("labeltype", h.getInt("labeltype")).put("span", h.getInt("span")).put("data", portals));
        return new JSONObject().put("status", 200).put("ver", Store.ver(data) + "-" + h.getString("ver"))
                .put("imgdomain", Store.IMG).put("apkdomain", Store.APK).put("ext", ext()).put("data", data);
    }

    private JSONObject ext() throws Exception {
        JSONArray gifts = new JSONArray();
        synchronized (s) {
            long now = System.currentTimeMillis();
            for (JSONObject k : s.gifts) {
                JSONObject g = s.game(k.getInt("gameid"));
                if (k.getLong("end") > now && gifts.length() < 4) {
                    gifts.put(new JSONObject().put("gameId", g.getInt("id")).put("gamename", g.getString("name"))
                            .put("iconurl", s.icon(g)).put("id", k.getLong("kaid")).put("name", k.getString("name"))
                            .put("hasgift", s.giftStock.get(k.getLong("kaid")).isEmpty() ? 0 : 1));
                }
            }
        }
        JSONArray guides = new JSONArray();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
        for (JSONObject n : s.guides) {
            if (guides.length() < 4) {
                JSONObject g = s.game(n.getInt("gameid"));
                guides.put(new JSONObject().put("id", n.getLong("newsid")).put("gameId", g.getInt("id"))
                        .put("gameName", g.getString("name")).put("title", n.getString("title"))
                        .put("publishTime", f.format(new Date(n.getLong("createtime")))));
            }
        }
        JSONObject data = new JSONObject().put("gift", gifts).put("guide", guides);
        return new JSONObject().put("status", 200).put("ver", Store.ver(data)).put("data", data);
    }

    private Resp index(String ver) throws Exception {
        JSONObject json = indexJson();
        if (ver.equals(json.getString("ver"))) {
            return Resp.json(new JSONObject().put("status", 304).put("ver", ver).put("ext", ext()));
        }
        return Resp.json(json);
    }

    private Resp column(Req r) throws Exception {
        JSONObject c = s.column(r.q("colmid"));
        return c == null ? Resp.json(new JSONObject().put("status", 404)) : list(s.gamesOf(c.getJSONArray("games")), r);
    }

    // ---- search ----

    private Resp hotkeys() throws Exception {
        JSONArray data = new JSONArray()
                .put(new JSONObject().put("key", "smarttip").put("value", s.search.getJSONArray("smarttips")))
                .put(new JSONObject().put("key", "hotkey").put("value", s.search.getJSONArray("hotkeys")));
        return Resp.json(new JSONObject().put("status", 200).put("ver", s.search.getString("ver")).put("data", data));
    }

    private Resp smarttips(String keyword) throws Exception {
        List<JSONObject> found = s.search(keyword);
        JSONArray data = new JSONArray();
        String k = keyword.trim().toLowerCase();
        if (!found.isEmpty() && found.get(0).getString("name").toLowerCase().startsWith(k)) {
            data.put(new JSONObject().put("value", s.item(found.get(0), false)));
            found = found.subList(1, found.size());
        }
        for (JSONObject g : found) {
            data.put(new JSONObject().put("key", g.getString("name")));
        }
        return Resp.json(ok(data).put("keyword", keyword).put("goGp", "false").put("disable_apk_download", false));
    }

    private Resp searchList(Req r) throws Exception {
        List<JSONObject> found = s.search(r.q("keyword"));
        int cat = r.qi("catid", 0);
        if (cat > 0 && cat <= s.categories.size()) {
            found.retainAll(s.byCategory(s.categories.get(cat - 1).getString("cateKey")));
        }
        boolean hasData = !found.isEmpty();
        Resp resp = list(hasData ? found : hot(), r);
        JSONObject json = new JSONObject(new String(resp.body, StandardCharsets.UTF_8)).put("hasData", hasData);
        return Resp.json(json);
    }

    // ---- categories, featured, ranks ----

    private JSONObject category(String key) throws Exception {
        for (JSONObject c : s.categories) {
            if (c.getString("cateKey").equals(key)) {
                return c;
            }
        }
        return null;
    }

    private Resp categories() throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject c : s.categories) {
            String key = c.getString("cateKey");
            String col = c.optString("column");
            List<JSONObject> games = col.isEmpty() ? s.byCategory(key) : s.gamesOf(s.column(col).getJSONArray("games"));
            JSONObject o = new JSONObject().put("title", c.getString("title")).put("cateKey", col.isEmpty() ? key : col)
                    .put("imageUrl", Store.IMG + "/category/" + key + ".png")
                    .put("clickUrl", Store.API + "/" + (col.isEmpty() ? "category" : key) + ".html?catekey=" + key);
            String[] lines = {"first", "second", "third"};
            for (int i = 0; i < 3; i++) {
                o.put(lines[i], i < games.size() ? games.get(i).getString("name") : "");
            }
            a.put(o);
        }
        return Resp.json(ok(a));
    }

    private Resp categoryGames(Req r) throws Exception {
        return list(sortFor(s.byCategory(r.q("catekey")), r.q("type")), r);
    }

    private List<JSONObject> sortFor(List<JSONObject> games, String type) throws Exception {
        List<JSONObject> ranked = s.ranked(type);
        ranked.retainAll(games);
        return ranked;
    }

    private JSONObject feature(JSONObject c, boolean relative) throws Exception {
        return new JSONObject().put("id", c.getInt("id")).put("name", c.getString("title"))
                .put("imageUrl", (relative ? "" : Store.IMG) + "/feature/" + c.getString("colmid") + ".png")
                .put("imageurl", (relative ? "" : Store.IMG) + "/feature/" + c.getString("colmid") + ".png")
                .put("description", c.getString("description"));
    }

    private List<JSONObject> features(Boolean hot) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject c : s.columns) {
            if (c.optBoolean("list", true) && (hot == null || c.optBoolean("hot") == hot)) {
                list.add(feature(c, false));
            }
        }
        return list;
    }

    private Resp featuredList(Req r) throws Exception {
        String type = r.q("type").toLowerCase();
        if (type.equals("merge")) {
            List<JSONObject> hot = features(true), all = features(false);
            JSONArray a = new JSONArray();
            hot.forEach(a::put);
            all.forEach(a::put);
            return Resp.json(ok(a).put("total", all.size()).put("hotLength", hot.size())
                    .put("hotVer", Store.ver(hot)).put("allVer", Store.ver(all)));
        }
        List<JSONObject> list = features(type.equals("hot"));
        JSONArray a = new JSONArray();
        Store.page(list, r.qi("page", 1), r.qi("pagesize", 10)).forEach(a::put);
        return Resp.json(ok(a).put("ver", Store.ver(list)).put("total", list.size()));
    }

    private Resp featureDetail(Req r) throws Exception {
        JSONObject c = s.column(r.q("colmid"));
        if (c == null) {
            return Resp.json(new JSONObject().put("status", 404));
        }
        JSONObject json = new JSONObject(new String(list(s.gamesOf(c.getJSONArray("games")), r).body, StandardCharsets.UTF_8));
        return Resp.json(json.put("title", c.getString("title")).put("description", c.getString("description"))
                .put("imageUrl", Store.IMG + "/feature/" + c.getString("colmid") + ".png").put("colmid", r.q("colmid")));
    }

    private Resp rankMerge(Req r) throws Exception {
        JSONObject json = new JSONObject().put("status", 200).put("imgdomain", Store.IMG).put("apkdomain", Store.APK);
        int size = r.qi("pagesize", 10);
        for (String t : new String[] {"new", "top", "weekly"}) {
            List<JSONObject> ranked = s.ranked(t);
            json.put(t, new JSONObject().put("ver", Store.ver(s.items(ranked, false))).put("total", ranked.size())
                    .put("data", s.items(Store.page(ranked, 1, size), false)));
        }
        return Resp.json(json);
    }

    private List<JSONObject> hot() throws Exception {
        List<JSONObject> list = s.ranked("weekly");
        list.sort((a, b) -> b.optInt("hot") - a.optInt("hot"));
        return list;
    }

    /** Games others are playing: the most recently downloaded APKs first, then the week's ranking. */
    private Resp otherPlaying(Req r) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        synchronized (s) {
            for (int id : s.recentDownloads) {
                list.add(s.game(id));
            }
        }
        for (JSONObject g : s.ranked("weekly")) {
            if (!list.contains(g)) {
                list.add(g);
            }
        }
        int size = r.qi("pagesize", 10);
        return Resp.json(ok(s.items(list.subList(0, Math.min(size, list.size())), false)).put("total", list.size()));
    }

    // ---- game detail, comments ----

    private Resp gameDetail(int id, boolean base9) throws Exception {
        JSONObject g = s.game(id);
        if (g == null) {
            return Resp.json(new JSONObject().put("status", 500));
        }
        JSONObject d = s.detail(g);
        d.put("ver", base9 ? g.getString("versionName") : g.getString("versionName"));
        List<Float> sc;
        synchronized (s) {
            sc = new ArrayList<>(s.scores.getOrDefault(id, new ArrayList<>()));
        }
        if (!sc.isEmpty()) {
            d.put("level", Math.round(sc.stream().mapToDouble(f -> f).average().orElse(0) * 10) / 10.0);
        }
        return Resp.json(new JSONObject().put("status", 200).put("data", d));
    }

    private Resp comments(Req r) throws Exception {
        int id = r.qi("gameId", 0);
        List<JSONObject> list = new ArrayList<>();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        synchronized (s) {
            for (int i = s.comments.size() - 1; i >= 0; i--) {
                JSONObject c = s.comments.get(i);
                if (c.getInt("gameId") == id) {
                    list.add(new JSONObject().put("name", c.getString("name")).put("message", c.getString("message"))
                            .put("time", f.format(new Date(c.getLong("time")))));
                }
            }
        }
        JSONArray a = new JSONArray();
        Store.page(list, r.qi("page", 1), r.qi("pagesize", 5)).forEach(a::put);
        List<Float> sc;
        synchronized (s) {
            sc = new ArrayList<>(s.scores.getOrDefault(id, new ArrayList<>()));
        }
        double avg = sc.stream().mapToDouble(x -> x).average().orElse(0);
        JSONObject score = new JSONObject().put("rates", sc.size()).put("average", Math.round(avg * 10) / 10.0);
        return Resp.json(ok(a).put("total", list.size()).put("score", score));
    }

    private Resp submitComment(Req r) throws Exception {
        String content = r.q("content").trim();
        int id = r.qi("gameId", 0);
        if (s.game(id) == null || content.isEmpty()) {
            return Resp.text("0");
        }
        String name = r.q("name").isEmpty() ? "Guest" : r.q("name");
        synchronized (s) {
            s.comments.add(new JSONObject().put("gameId", id).put("name", name).put("message", content)
                    .put("time", System.currentTimeMillis()).put("score", 0));
        }
        return Resp.text("1");
    }

    private Resp score(Req r) throws Exception {
        int id = r.qi("game_id", 0);
        float score;
        try {
            score = Float.parseFloat(r.q("score"));
        } catch (NumberFormatException e) {
            return Resp.text("0");
        }
        if (s.game(id) == null || score < 0 || score > 5) {
            return Resp.text("0");
        }
        synchronized (s) {
            s.scores.computeIfAbsent(id, k -> new ArrayList<>()).add(score);
        }
        return Resp.text("1");
    }

    private Resp detailUrl(String pkg) throws Exception {
        JSONObject g = s.gameByPkg.get(pkg);
        String url = g == null ? "" : Store.API + "/game/" + g.getInt("id") + ".html?pkg=" + pkg;
        return Resp.json(new JSONObject().put("status", 200).put("url", url));
    }

    private Resp dictionary(Req r) throws Exception {
        JSONObject b = s.booster;
        String ver = b.getString("ver");
        if (ver.equals(r.q("ver")) && ver.equals(r.q("afkver")) && ver.equals(r.q("afpver")) && ver.equals(r.q("hpver"))) {
            return Resp.json(new JSONObject().put("status", 304));
        }
        JSONObject data = new JSONObject().put("packageNames", b.getJSONArray("packageNames"))
                .put("appNames", b.getJSONArray("appNames")).put("popularGames", b.getJSONArray("popularGames"));
        return Resp.json(new JSONObject().put("status", 200).put("ver", ver).put("afkver", ver).put("afpver", ver)
                .put("hpver", ver).put("data", data));
    }

    private Resp npk(int id) throws Exception {
        JSONObject g = s.game(id);
        JSONObject json;
        if (g == null) {
            json = new JSONObject().put("status", 404);
        } else {
            byte[] apk = s.apks.get(id);
            java.util.zip.CRC32 crc = new java.util.zip.CRC32();
            crc.update(apk);
            JSONObject data = new JSONObject().put("Name", g.getString("name")).put("Icon", Store.IMG + s.icon(g))
                    .put("Description", g.getString("intro"))
                    .put("appinfo", new JSONObject().put("PackageName", g.getString("pkg")).put("FileSize", (long) apk.length)
                            .put("VersionCode", g.getInt("versionCode")).put("VersionName", g.getString("versionName")))
                    .put("apkinfo", new JSONObject().put("FileSize", (long) apk.length).put("APKName", g.getString("pkg") + ".apk")
                            .put("DownloadUrl", Store.APK + s.apkPath(g)).put("CRC32", Long.toHexString(crc.getValue()))
                            .put("signature", Store.md5(apk)))
                    .put("dpkinfo", new JSONObject().put("OBBPath", "").put("ZIPPath", "").put("FileName", new JSONArray())
                            .put("BaseUrl", new JSONArray()).put("RelativeUrl", new JSONArray()).put("CRC32", new JSONArray())
                            .put("DpkValid", 0));
            json = new JSONObject().put("status", 200).put("data", data);
        }
        return new Resp("application/octet-stream", m9Pack(json.toString()));
    }

    // ---- NetService calls ----

    private Resp init(Req r) throws Exception {
        // data= carries line-wrapped Base64 that is not URL-encoded, so it is read raw.
        String text = r.text();
        String data = text.substring(text.indexOf("data=") + 5).replaceAll("\\s", "");
        String specs = new String(gunzip(java.util.Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        synchronized (s) {
            s.devices.add(r.q("uuid") + " " + specs);
        }
        return Resp.text("1");
    }

    private Resp update(byte[] body) throws Exception {
        JSONArray installed = new JSONArray(new String(body, StandardCharsets.UTF_8));
        JSONObject out = new JSONObject();
        for (int i = 0; i < installed.length(); i++) {
            JSONObject a = installed.getJSONObject(i);
            JSONObject g = s.gameByPkg.get(a.optString("pkgName"));
            if (g != null && g.getInt("versionCode") > a.optInt("versionCode")) {
                JSONObject it = s.item(g, false);
                out.put(g.getString("pkg"), new JSONObject().put("category", g.getString("category"))
                        .put("categoryId", g.getString("category")).put("gameType", "game").put("gameId", g.getInt("id"))
                        .put("description", g.getString("intro")).put("size", it.getInt("packagesize"))
                        .put("versionName", g.getString("versionName")).put("versionCode", g.getInt("versionCode"))
                        .put("sig", it.getString("signature")).put("appUrl", it.getString("downloadUrl"))
                        .put("iconUrl", it.getString("iconurl")));
            }
        }
        return Resp.json(out);
    }

    private Resp downloadInfo(int id) throws Exception {
        JSONObject g = s.game(id);
        if (g == null) {
            return Resp.json(new JSONObject());
        }
        JSONObject it = s.item(g, false);
        return Resp.json(new JSONObject().put("appName", g.getString("name")).put("pkgName", g.getString("pkg"))
                .put("versionName", g.getString("versionName")).put("versionCode", g.getInt("versionCode"))
                .put("appUrl", it.getString("downloadUrl")).put("appIconUrl", it.getString("iconurl"))
                .put("sig", it.getString("signature")));
    }

    private Resp upgrade(int vc) throws Exception {
        JSONObject c = s.client;
        if (c.getInt("versionCode") <= vc) {
            return Resp.json(new JSONObject());
        }
        return Resp.json(new JSONObject(c.toString()).put("apk_url", Store.APK + "/client/client-" + c.getInt("versionCode") + ".apk"));
    }

    private Resp feedback(String text) throws Exception {
        if (text.trim().isEmpty()) {
            return Resp.status(400, "empty feedback");
        }
        synchronized (s) {
            s.feedback.add(text);
        }
        return Resp.text("1");
    }

    private Resp behaviour(String ver) throws Exception {
        JSONObject data = new JSONObject().put("score_app_download", 5).put("score_first_app_init", 3)
                .put("socre_app_detail_enter", 1).put("score_app_detail_exit", 1)
                .put("score_pushservice_app_detail_enter", 2).put("score_pushservice_app_detail_exit", 1)
                .put("score_pushservice_app_download", 5).put("score_home_category_click", 1);
        String v = Store.ver(data);
        return Resp.json(v.equals(ver) ? new JSONObject() : data.put("ver", v));
    }

    private Resp appFilter(byte[] body) throws Exception {
        String[] pkgs = new JSONObject(new String(body, StandardCharsets.UTF_8)).optString("applist").split("\\|");
        List<String> games = new ArrayList<>(), cats = new ArrayList<>();
        for (String p : pkgs) {
            JSONObject g = s.gameByPkg.get(p);
            if (g != null) {
                games.add(p);
                cats.add(g.getString("category"));
            }
        }
        return Resp.json(new JSONObject().put("data", new JSONObject().put("gmlist", String.join(",", games))
                .put("category", String.join(",", cats))));
    }

    private Resp checkAppIsGame(byte[] body) throws Exception {
        JSONArray pkgs = new JSONArray(new String(body, StandardCharsets.UTF_8));
        JSONArray games = new JSONArray();
        for (int i = 0; i < pkgs.length(); i++) {
            if (s.gameByPkg.containsKey(pkgs.optString(i))) {
                games.put(pkgs.optString(i));
            }
        }
        return new Resp("application/octet-stream", m9Pack(new JSONObject().put("status", 200).put("data", games).toString()));
    }

    /** pkg -> game for every known package named in the posted JSON (as key or value). */
    private Resp gameIdForPkg(byte[] body) throws Exception {
        String text = new String(body, StandardCharsets.UTF_8);
        JSONObject data = new JSONObject();
        for (JSONObject g : s.games) {
            if (text.contains("\"" + g.getString("pkg") + "\"")) {
                data.put(g.getString("pkg"), s.item(g, false));
            }
        }
        return gzipJson(new JSONObject().put("status", 200).put("data", data));
    }

    private Resp gameInfos(byte[] body) throws Exception {
        JSONArray ids = new JSONArray(new String(body, StandardCharsets.UTF_8));
        return gzipJson(ok(s.items(s.gamesOf(ids), false)));
    }

    // ---- Base9GameRequest calls ----

    private Resp giftDetail(Req r) throws Exception {
        List<JSONObject> rows = new ArrayList<>();
        JSONObject col = s.column(r.q("colmid").isEmpty() ? "editorchoice-gift" : r.q("colmid"));
        for (JSONObject g : s.gamesOf(col.getJSONArray("games"))) {
            synchronized (s) {
                for (JSONObject k : s.gifts) {
                    if (k.getInt("gameid") == g.getInt("id") && k.getLong("end") > System.currentTimeMillis()) {
                        rows.add(new JSONObject().put("gameId", g.getInt("id")).put("name", k.getString("name"))
                                .put("iconurl", s.icon(g)).put("gamename", g.getString("name")));
                        break;
                    }
                }
            }
        }
        JSONArray a = new JSONArray();
        Store.page(rows, r.qi("page", 1), r.qi("pagesize", 3)).forEach(a::put);
        return Resp.json(ok(a));
    }

    private Resp myGame(String body) throws Exception {
        JSONArray a = new JSONArray();
        for (String p : new JSONObject(body).optString("applist").split("\\|")) {
            JSONObject g = s.gameByPkg.get(p);
            if (g != null) {
                JSONObject d = s.detail(g);
                a.put(new JSONObject().put("pkgName", p).put("gameId", g.getInt("id")).put("fid", g.getString("fid"))
                        .put("hasGift", d.getInt("hasGift")).put("hasGuide", d.getInt("hasGuide"))
                        .put("hasDiscuss", d.getInt("hasDiscuss")).put("hasGiftCommingsoon", 0));
            }
        }
        return Resp.json(ok(a));
    }

    private Resp floatView(String body) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject g : s.games) {
            if (body.contains(g.getString("pkg"))) {
                a.put(new JSONObject().put("pkgName", g.getString("pkg")).put("gameId", g.getInt("id")).put("isGame", 1));
            }
        }
        return Resp.json(ok(a));
    }

    // ---- push ----

    private Resp gcmSendIds(String invalid) throws Exception {
        List<String> ids = new ArrayList<>(Arrays.asList("stand-in-sender-1", "stand-in-sender-2"));
        ids.removeAll(Arrays.asList(invalid.split(",")));
        return Resp.text(String.join(",", ids));
    }

    private Resp gcmRegister(Req r) throws Exception {
        synchronized (s) {
            s.gcm.remove(r.q("oldregid"));
            s.gcm.put(r.q("regid"), r.q("sendid"));
        }
        return Resp.text("1");
    }

    private Resp notifications() throws Exception {
        return Resp.json(new JSONObject().put("status", 200).put("data", new JSONArray(s.messages)));
    }

    // ---- codecs ----

    static byte[] gunzip(byte[] data) throws Exception {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }

    static byte[] gzip(byte[] data) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    private static Resp gzipJson(JSONObject json) throws Exception {
        return new Resp("application/json; charset=utf-8", gzip(json.toString().getBytes(StandardCharsets.UTF_8)));
    }

    /** m9(gzip(text)), as the client's readGzippedAndM9DecodeInputStreamAsString reads it. */
    static byte[] m9Pack(String text) throws Exception {
        return cn.uc.security.MessageDigest.m9Encode(5, gzip(text.getBytes(StandardCharsets.UTF_8)), M9_KEY);
    }

    /** The gzip payload inside an m9 body (8-byte header, payload, 2-byte trailer), inflated. */
    static byte[] m9Unpack(byte[] body) throws Exception {
        byte[] b = body.clone();
        cn.uc.security.MessageDigest.m9Decode(b, M9_KEY);
        return gunzip(Arrays.copyOfRange(b, 8, b.length - 2));
    }
}
