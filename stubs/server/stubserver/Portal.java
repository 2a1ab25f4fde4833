/*
 * Stand-in for the servers that speak the signed form envelope (requests/BaseMideastRequest):
 * the account API (UCENTER, https), the gift API (GIFT), the guide API (GUIDE) and the
 * discussion API (DISCUZ); plus the captcha image and the forum session bridge on the account host.
 */
package stubserver;

import java.awt.Color;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

public class Portal {

    static final String MD5_KEY = "stand-in-md5-sign-key";
    static final String AES_KEY = "StandInAesKey016";
    private final Store s;
    private final Random random = new Random();

    Portal(Store s) {
        this.s = s;
    }

    /** An error the envelope reports as status=error&error_code=... */
    static class Fail extends Exception {
        Fail(String code) {
            super(code);
        }
    }

    Resp handle(Req r) throws Exception {
        if (r.path.equals("/ucenter/captcha")) {
            String code;
            synchronized (s) {
                code = s.captchas.get(r.q("captchaid"));
            }
            return code == null ? Resp.status(404, "no captcha") : StubServer.png(120, 48, new Color(0x37474f), code);
        }
        if (r.path.equals("/discuz/index")) {
            return Resp.redirect(r.q("url"));
        }
        if (r.path.equals("/ucenter/api/changePwd")) {
            return Resp.html("Password changed", "<p>Your password has been changed.</p>");
        }
        if (!r.path.equals("/ucenter/api") && !r.path.equals("/discuz/api") && !r.path.equals("/guide/api.html")
                && !r.path.startsWith("/ka.")) {
            return Resp.status(404, "unknown path " + r.path);
        }
        String text = "POST".equals(r.method) ? r.text() : r.rawQuery == null ? "" : r.rawQuery;
        Map<String, String> f = StubServer.parseForm(text);
        try {
            String[] signed = text.split("&sign=");
            if (signed.length < 2 || !Store.md5(signed[0] + MD5_KEY).equals(signed[1].trim())) {
                throw new Fail("INVALID_SIGN");
            }
            String service = f.getOrDefault("service", "");
            JSONObject req = new JSONObject(f.getOrDefault("req_data", "").isEmpty() ? "{}" : f.get("req_data"));
            return reply(service(service, req));
        } catch (Fail e) {
            return error(e.getMessage());
        }
    }

    private JSONObject service(String service, JSONObject q) throws Exception {
        synchronized (s) {
            switch (service) {
                case "ucenter.login": return login(q);
                case "ucenter.register": return register(q);
                case "ucenter.bind": return bind(q);
                case "ucenter.fastlogin": return fastLogin(q);
                case "ucenter.userinfo": return userInfo(user(q));
                case "ucenter.changeinfo": return changeInfo(q);
                case "ucenter.uploadphoto": return uploadPhoto(q);
                case "ucenter.logout": s.sessions.remove(q.optString("sessionid")); return result(0, "ok");
                case "ucenter.refreshcaptcha": return captcha(result(0, "ok"), true);
                case "ucenter.getserviceticket": return ticket(q);
                case "ka.list": return q.optInt("gameid") == 0 ? giftCenter(q) : giftList(q);
                case "ka.history": return giftHistory(q);
                case "ka.get": return getGift(q);
                case "management.newsgroup": return guideGroups(q);
                case "management.news": return guideList(q);
                case "management.newsinfo": return guideInfo(q);
                case "discuz.threads": return threads(q);
                case "discuz.comments": return threadComments(q);
                default: throw new Fail("INVALID_SERVICE");
            }
        }
    }

    // ---- envelope ----

    static String enc(String v) {
        try {
            return URLEncoder.encode(v, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Pairs sorted by key, values URL-encoded, signed last, as BaseMideastRequest checks them. */
    static Resp signed(Map<String, String> pairs) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(pairs).entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(enc(e.getValue()));
        }
        String body = sb + "&sign=" + Store.md5(sb + MD5_KEY);
        return new Resp("text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    static Resp reply(JSONObject data) {
        Map<String, String> m = new TreeMap<>();
        m.put("rsp_data", data.toString());
        m.put("status", "ok");
        return signed(m);
    }

    static Resp error(String code) {
        Map<String, String> m = new TreeMap<>();
        m.put("status", "error");
        m.put("error_code", code);
        m.put("error_msg", code.toLowerCase().replace('_', ' '));
        return signed(m);
    }

    // ---- accounts ----

    private static JSONObject result(int code, String msg) throws Exception {
        return new JSONObject().put("result", code).put("msg", msg);
    }

    /** The client's password field: Base64 of AES/ECB/PKCS5 with the shared stand-in key. */
    static String decrypt(String cipherText) throws Exception {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AES_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private JSONObject captcha(JSONObject out, boolean withImage) throws Exception {
        String id = s.newId();
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            code.append((char) ('A' + random.nextInt(26)));
        }
        s.captchas.put(id, code.toString());
        out.put("captchaid", id);
        if (withImage) {
            try {
                out.put("image", Base64.getEncoder().encodeToString(StubServer.png(120, 48, new Color(0x37474f), code.toString()).body));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return out;
    }

    private JSONObject session(JSONObject u) throws Exception {
        String sid = s.newId() + s.newId();
        s.sessions.put(sid, u.getLong("uid"));
        long last = u.optLong("lastlogintime", System.currentTimeMillis());
        u.put("lastlogintime", System.currentTimeMillis());
        return result(0, "ok").put("uid", u.getLong("uid")).put("username", u.getString("username"))
                .put("sessionid", sid).put("lastlogintime", last).put("lastloginip", "loopback");
    }

    private JSONObject login(JSONObject q) throws Exception {
        String name = q.optString("username");
        JSONObject u = s.users.get(name);
        if (Boolean.TRUE.equals(s.needCaptcha.get(name))) {
            String code = s.captchas.remove(q.optString("captchaid"));
            if (code == null || !code.equalsIgnoreCase(q.optString("captchacode"))) {
                return captcha(result(51001, "Please type the characters in the picture."), false);
            }
        }
        String pw = decrypt(q.optString("password"));
        if (u == null || pw == null || !pw.equals(u.getString("password"))) {
            s.needCaptcha.put(name, true);
            return result(50001, "Wrong user name or password.");
        }
        s.needCaptcha.remove(name);
        return session(u);
    }

    private JSONObject register(JSONObject q) throws Exception {
        String name = q.optString("username").trim();
        String pw = decrypt(q.optString("password"));
        if (s.users.containsKey(name)) {
            return result(51006, "This user name is taken.");
        }
        if (name.length() < 3 || pw == null || pw.length() < 6) {
            return result(51002, "User name needs 3 characters and password 6.");
        }
        JSONObject u = new JSONObject().put("uid", nextUid()).put("username", name).put("password", pw).put("email", "").put("nickname", name).put("sex", 0)
                .put("birthplace", "").put("birthday", 0).put("score", 0);
        s.users.put(name, u);
        return session(u);
    }

    private long nextUid() throws Exception {
        long max = 10000;
        for (JSONObject u : s.users.values()) {
            max = Math.max(max, u.getLong("uid"));
        }
        return max + 1;
    }

    private JSONObject byUid(long uid) throws Exception {
        for (JSONObject u : s.users.values()) {
            if (u.getLong("uid") == uid) {
                return u;
            }
        }
        return null;
    }

    /** A guest (status 3) made by fastlogin takes a name and password. */
    private JSONObject bind(JSONObject q) throws Exception {
        JSONObject u = byUid(q.optLong("uid"));
        String name = q.optString("username").trim();
        String pw = decrypt(q.optString("password"));
        if (u == null || u.optInt("status") != 3) {
            return result(51007, "Only a guest account can be bound.");
        }
        if (s.users.containsKey(name)) {
            return result(51006, "This user name is taken.");
        }
        if (name.length() < 3 || pw == null || pw.length() < 6) {
            return result(51002, "User name needs 3 characters and password 6.");
        }
        s.users.remove(u.getString("username"));
        u.put("username", name).put("password", pw).put("email", q.optString("email")).put("status", 1);
        s.users.put(name, u);
        return session(u);
    }

    private JSONObject fastLogin(JSONObject q) throws Exception {
        JSONObject u = byUid(q.optLong("uid"));
        if (u == null) {
            String name = "guest-" + s.newId();
            u = new JSONObject().put("uid", nextUid()).put("username", name).put("password", "").put("status", 3)
                    .put("email", "").put("nickname", "Guest").put("birthplace", "").put("uuid", q.optString("uuid"));
            s.users.put(name, u);
        }
        return session(u);
    }

    private JSONObject user(JSONObject q) throws Exception {
        Long uid = s.sessions.get(q.optString("sessionid"));
        JSONObject u = uid == null ? null : byUid(uid);
        if (u == null) {
            throw new Fail("INVALID_AUTHFAIL");
        }
        return u;
    }

    private JSONObject userInfo(JSONObject u) throws Exception {
        JSONObject o = new JSONObject().put("uid", u.getLong("uid")).put("username", u.getString("username"))
                .put("status", u.optInt("status", 1)).put("securityemail", u.optString("email"));
        for (String k : new String[] {"nickname", "birthplace", "phone", "hobby", "career", "avatarurl", "address"}) {
            o.put(k, u.optString(k));
        }
        for (String k : new String[] {"sex", "asterism", "age", "score"}) {
            o.put(k, u.optInt(k));
        }
        return o.put("birthday", u.optLong("birthday")).put("email", u.optString("email"));
    }

    private JSONObject changeInfo(JSONObject q) throws Exception {
        JSONObject u = user(q);
        for (String k : new String[] {"nickname", "sex", "birthplace", "birthday", "phone", "asterism", "hobby", "career", "age", "address"}) {
            if (q.has(k)) {
                u.put(k, q.get(k));
            }
        }
        return userInfo(u).put("result", 0);
    }

    private JSONObject uploadPhoto(JSONObject q) throws Exception {
        JSONObject u = user(q);
        s.avatars.put(u.getLong("uid"), Base64.getMimeDecoder().decode(q.optString("photo")));
        String url = Store.IMG + "/avatar/" + u.getLong("uid") + "-" + s.newId() + ".png";
        u.put("avatarurl", url);
        return result(0, "ok").put("photourl", url);
    }

    private JSONObject ticket(JSONObject q) throws Exception {
        JSONObject u = user(q);
        String st = "ST-" + s.newId();
        s.tickets.put(st, u.getLong("uid"));
        return new JSONObject().put("serviceticket", st);
    }

    // ---- gifts ----

    /** The uid of a valid session; 0 for an anonymous request; a bad session fails. */
    private long viewer(JSONObject q) throws Exception {
        String sid = q.optString("sessionid");
        if (sid.isEmpty()) {
            return 0;
        }
        Long uid = s.sessions.get(sid);
        if (uid == null) {
            throw new Fail("INVALID_AUTHFAIL");
        }
        return uid;
    }

    private JSONObject gift(JSONObject k, long uid) throws Exception {
        JSONObject g = s.game(k.getInt("gameid"));
        long kaid = k.getLong("kaid");
        String code = s.claims.get(uid + ":" + kaid);
        int state = code != null ? 1 : k.getLong("end") < System.currentTimeMillis() ? 3
                : s.giftStock.get(kaid).isEmpty() ? 4 : 0;
        return new JSONObject().put("kaid", kaid).put("exchangeStarttime", k.getLong("start"))
                .put("exchangeEndtime", k.getLong("end")).put("gamename", g.getString("name")).put("state", state)
                .put("content", k.getString("content")).put("name", k.getString("name"))
                .put("instruction", k.getString("instruction")).put("instancecode", code == null ? "" : code)
                .put("gameid", g.getInt("id")).put("gamelogourl", Store.IMG + s.icon(g))
                .put("distributeType", k.getInt("distributeType"));
    }

    private static <T> List<T> page(List<T> list, JSONObject q) {
        return Store.page(list, Math.max(1, q.optInt("pageindex", 1)), q.optInt("pagesize", 10));
    }

    private JSONObject giftList(JSONObject q) throws Exception {
        long uid = viewer(q);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject k : s.gifts) {
            if (k.getInt("gameid") == q.optInt("gameid")) {
                list.add(gift(k, uid));
            }
        }
        return new JSONObject().put("totalcount", list.size()).put("gifts", new JSONArray(page(list, q)));
    }

    private JSONObject giftCenter(JSONObject q) throws Exception {
        viewer(q);
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : s.games) {
            int n = 0;
            for (JSONObject k : s.gifts) {
                n += k.getInt("gameid") == g.getInt("id") ? 1 : 0;
            }
            if (n > 0) {
                list.add(new JSONObject().put("gameid", g.getInt("id")).put("giftscount", n)
                        .put("gamelogourl", Store.IMG + s.icon(g)).put("gamename", g.getString("name")));
            }
        }
        return new JSONObject().put("totalcount", list.size()).put("gifts", new JSONArray(page(list, q)));
    }

    private JSONObject giftHistory(JSONObject q) throws Exception {
        long uid = viewer(q);
        if (uid == 0) {
            throw new Fail("INVALID_AUTHFAIL");
        }
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject k : s.gifts) {
            if (s.claims.containsKey(uid + ":" + k.getLong("kaid"))) {
                list.add(gift(k, uid));
            }
        }
        return new JSONObject().put("totalcount", list.size()).put("history", new JSONArray(page(list, q)));
    }

    private JSONObject getGift(JSONObject q) throws Exception {
        long uid = viewer(q);
        if (uid == 0) {
            throw new Fail("INVALID_AUTHFAIL");
        }
        for (JSONObject k : s.gifts) {
            long kaid = k.getLong("kaid");
            if (kaid == q.optLong("kaid")) {
                long now = System.currentTimeMillis();
                if (k.getLong("end") < now) {
                    throw new Fail("KASCENE_EXPRIED");
                }
                if (k.getLong("start") > now) {
                    throw new Fail("KASCENE_STOPORPAUSE");
                }
                if (s.claims.containsKey(uid + ":" + kaid)) {
                    throw new Fail("KASCENE_USERHASGOTGIFT");
                }
                if (s.giftStock.get(kaid).isEmpty()) {
                    throw new Fail("KASCENE_STOCKLACK");
                }
                s.claims.put(uid + ":" + kaid, s.giftStock.get(kaid).poll());
                return gift(k, uid);
            }
        }
        throw new Fail("KASCENE_NOTEXIST");
    }

    // ---- guides ----

    private JSONObject guideGroups(JSONObject q) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : s.ranked("weekly")) {
            int n = 0;
            for (JSONObject news : s.guides) {
                n += news.getInt("gameid") == g.getInt("id") ? 1 : 0;
            }
            if (n > 0) {
                list.add(new JSONObject().put("gamename", g.getString("name")).put("gameid", g.getInt("id"))
                        .put("newsNum", n).put("logoUrl", Store.IMG + s.icon(g)));
            }
        }
        return pageCount(list, q).put("news", new JSONArray(page(list, q)));
    }

    private JSONObject pageCount(List<?> list, JSONObject q) throws Exception {
        int size = Math.max(1, q.optInt("pagesize", 10));
        return new JSONObject().put("pagecount", (list.size() + size - 1) / size).put("totalcount", list.size());
    }

    private JSONObject guideList(JSONObject q) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject n : s.guides) {
            if (n.getInt("gameid") == q.optInt("gameid")) {
                list.add(new JSONObject().put("newsid", n.getLong("newsid")).put("gameid", n.getInt("gameid"))
                        .put("title", n.getString("title")).put("author", n.getString("author"))
                        .put("createtime", n.getLong("createtime")).put("summary", n.getString("summary")));
            }
        }
        return pageCount(list, q).put("news", new JSONArray(page(list, q)));
    }

    private JSONObject guideInfo(JSONObject q) throws Exception {
        for (JSONObject n : s.guides) {
            if (n.getLong("newsid") == q.optLong("newsid")) {
                JSONObject g = s.game(n.getInt("gameid"));
                JSONObject it = s.item(g, false);
                return new JSONObject().put("newsid", n.getLong("newsid")).put("gameid", g.getInt("id"))
                        .put("title", n.getString("title")).put("author", n.getString("author"))
                        .put("createtime", n.getLong("createtime")).put("content", n.getString("content"))
                        .put("logoUrl", it.getString("iconurl")).put("downUrl", it.getString("downloadUrl"))
                        .put("hasDpk", 0).put("dpkSize", 0).put("packageName", g.getString("pkg"))
                        .put("fileSize", it.getInt("packagesize")).put("gamename", g.getString("name"))
                        .put("versionName", g.getString("versionName")).put("versionCode", g.getInt("versionCode"));
            }
        }
        throw new Fail("SYSTEM_ERROR");
    }

    // ---- discussion ----

    private JSONObject threads(JSONObject q) throws Exception {
        int gameId = q.optInt("gameid");
        List<JSONObject> list = new ArrayList<>();
        for (int i = s.threads.size() - 1; i >= 0; i--) {
            JSONObject t = s.threads.get(i);
            if (t.getInt("gameid") == gameId) {
                JSONArray cs = t.getJSONArray("comments");
                long modified = cs.length() > 0 ? cs.getJSONObject(cs.length() - 1).getLong("createtime") : t.getLong("createtime");
                list.add(new JSONObject().put("threadid", t.getLong("threadid")).put("title", t.getString("title"))
                        .put("authoruid", t.getLong("authoruid")).put("author", t.getString("author"))
                        .put("commentscount", cs.length()).put("createtime", t.getLong("createtime"))
                        .put("modifytime", modified));
            }
        }
        JSONObject g = s.game(gameId);
        return new JSONObject().put("totalcount", list.size()).put("forumid", g == null ? 0 : Integer.parseInt(g.getString("fid")))
                .put("threads", new JSONArray(page(list, q)));
    }

    private JSONObject threadComments(JSONObject q) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject t : s.threads) {
            if (t.getLong("threadid") == q.optLong("threadid")) {
                JSONArray cs = t.getJSONArray("comments");
                for (int i = 0; i < cs.length(); i++) {
                    list.add(cs.getJSONObject(i));
                }
            }
        }
        return new JSONObject().put("totalcount", list.size()).put("comments", new JSONArray(page(list, q)));
    }
}
