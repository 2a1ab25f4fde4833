/*
 * Stand-in for the web pages the app opens in its WebViews: the forum (hot list, forum by fid,
 * thread by tid, new thread and reply), the account web pages (change password with a service
 * ticket, bind or change e-mail, forgot password), game pages and the "like us" and add-on pages.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Req;
import stubserver.StubServer.Resp;

public class Pages {

    static Resp handle(Req r) throws Exception {
        Store s = StubServer.store;
        synchronized (s) {
            switch (r.host) {
                case "forum.portal.example":
                    return forum(s, r);
                case "api.accounts.example":
                case "id.accounts.example":
                case "api.open.example":
                    return account(s, r);
                case "www.portal.example":
                case "addon.portal.example":
                    if (r.path.startsWith("/addon")) {
                        return addon(s, r);
                    }
                    return Resp.html("Like us", "<p>Thanks for playing with the stand-in catalogue.</p>"
                            + "<p><a href=\"market://details?id=com.brivovia.community\">Rate us in the store</a></p>"
                            + "<p><a href=\"" + Store.FORUM + "/forum/hot.php\">Join the forum</a></p>");
                default:
                    return Resp.status(404, "unknown host " + r.host);
            }
        }
    }

    /**
     * The add-on page: each game with its download link and buttons that call the app's JS bridge
     * (prompt with {className, methodName, args}, the call kept in the button's data-bridge).
     */
    private static Resp addon(Store s, Req r) throws Exception {
        StringBuilder sb = new StringBuilder("<script>function bridge(b){return prompt(b.getAttribute('data-bridge'));}"
                + "</script><p>Channel " + esc(r.q("ch")) + "</p>");
        for (JSONObject g : s.games) {
            int id = g.getInt("id");
            JSONObject it = s.item(g, false);
            JSONObject download = new JSONObject().put("pkgName", g.getString("pkg")).put("appName", g.getString("name"))
                    .put("versionName", g.getString("versionName")).put("versionCode", g.getInt("versionCode"))
                    .put("appUrl", it.getString("downloadUrl")).put("appIconUrl", it.getString("iconurl"))
                    .put("sig", it.getString("signature")).put("gameId", id).put("callbackId", "'download" + id + "'");
            sb.append("<p>").append(esc(g.getString("name")))
                    .append(" <a href=\"").append(Store.API).append("/gamefile-").append(id).append(".html\">Get</a>")
                    .append(bridgeButton("Details", "openDetailGame", new JSONObject()
                            .put("detail_game_url", Store.API + "/game/" + id + ".html").put("gameId", id)))
                    .append(bridgeButton("Install", "downloadApp", download))
                    .append(bridgeButton("State", "getPackageState", new JSONObject().put("pkgName", g.getString("pkg"))
                            .put("callbackId", "'state" + id + "'")))
                    .append("</p>");
        }
        sb.append(bridgeButton("Close", "closeAddon", null));
        return Resp.html("Add-ons", sb.toString());
    }

    private static String bridgeButton(String label, String method, JSONObject args) throws Exception {
        JSONObject call = new JSONObject().put("className", "BrivoViaClient").put("methodName", method);
        if (args != null) {
            call.put("args", args);
        }
        return " <button data-bridge=\"" + esc(call.toString()) + "\" onclick=\"bridge(this)\">" + label + "</button>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Resp game(Store s, JSONObject g) throws Exception {
        return Resp.html(esc(g.getString("name")), "<p>" + esc(g.getString("intro")) + "</p><p><a href=\""
                + Store.API + "/gamefile-" + g.getInt("id") + ".html\">Download</a></p>");
    }

    private static String user(Req r) throws Exception {
        String cookie = r.ex.getRequestHeaders().getFirst("Cookie");
        String sid = r.q("__SESSIONID");
        if (cookie != null) {
            for (String c : cookie.split(";\\s*")) {
                if (c.startsWith("__SESSIONID=")) {
                    sid = c.substring(12);
                }
            }
        }
        Long uid = StubServer.store.sessions.get(sid);
        if (uid != null) {
            for (JSONObject u : StubServer.store.users.values()) {
                if (u.getLong("uid") == uid) {
                    return u.getString("username");
                }
            }
        }
        return null;
    }

    private static JSONObject thread(Store s, long tid) throws Exception {
        for (JSONObject t : s.threads) {
            if (t.getLong("threadid") == tid) {
                return t;
            }
        }
        return null;
    }

    private static Resp threadList(Store s, String title, int gameId) throws Exception {
        StringBuilder sb = new StringBuilder("<ul>");
        for (int i = s.threads.size() - 1; i >= 0; i--) {
            JSONObject t = s.threads.get(i);
            if (gameId == 0 || t.getInt("gameid") == gameId) {
                sb.append("<li><a href=\"/forum.php?mod=viewthread&tid=").append(t.getLong("threadid"))
                        .append("&mobile=yes\">").append(esc(t.getString("title"))).append("</a> by ")
                        .append(esc(t.getString("author"))).append("</li>");
            }
        }
        if (gameId != 0) {
            sb.append("</ul><p><a href=\"/forum.php?mod=post&action=newthread&fid=")
                    .append(s.game(gameId).getString("fid")).append("&mobile=yes\">New thread</a></p>");
        }
        return Resp.html(title, sb.toString());
    }

    private static Resp forum(Store s, Req r) throws Exception {
        if (r.path.equals("/forum/hot.php")) {
            return threadList(s, "Hot threads", 0);
        }
        JSONObject game = null;
        for (JSONObject g : s.games) {
            if (g.getString("fid").equals(r.q("fid"))) {
                game = g;
            }
        }
        String mod = r.q("mod");
        if (mod.equals("forumdisplay") && game != null) {
            return threadList(s, esc(game.getString("name")) + " forum", game.getInt("id"));
        }
        String name = user(r);
        if (mod.equals("post") && "POST".equals(r.method)) {
            if (name == null) {
                return Resp.html("Please log in", "<p>Log in to post.</p>");
            }
            long now = System.currentTimeMillis();
            JSONObject author = s.users.get(name);
            JSONObject comment = new JSONObject().put("commentid", now).put("authoruid", author.getLong("uid"))
                    .put("author", name).put("content", r.q("message")).put("createtime", now);
            JSONObject t = thread(s, r.qi("tid", 0) == 0 ? -1 : r.qi("tid", 0));
            if (t == null && game != null && !r.q("subject").trim().isEmpty()) {
                t = new JSONObject().put("threadid", now).put("gameid", game.getInt("id")).put("title", r.q("subject"))
                        .put("authoruid", author.getLong("uid")).put("author", name).put("createtime", now)
                        .put("comments", new JSONArray());
                s.threads.add(t);
            }
            if (t == null) {
                return Resp.status(400, "no such thread");
            }
            if (!r.q("message").trim().isEmpty()) {
                t.getJSONArray("comments").put(comment);
            }
            return Resp.redirect("/forum.php?mod=viewthread&tid=" + t.getLong("threadid") + "&mobile=yes");
        }
        if (mod.equals("post") && game != null) {
            return Resp.html("New thread", "<form method=\"post\" action=\"/forum.php?mod=post&action=newthread&fid="
                    + game.getString("fid") + "\"><input name=\"subject\"/><textarea name=\"message\"></textarea>"
                    + "<button type=\"submit\">Post</button></form>");
        }
        JSONObject t = thread(s, r.qi("tid", 0));
        if (mod.equals("viewthread") && t != null) {
            StringBuilder sb = new StringBuilder("<p>by " + esc(t.getString("author")) + "</p>");
            JSONArray cs = t.getJSONArray("comments");
            for (int i = 0; i < cs.length(); i++) {
                sb.append("<p><b>").append(esc(cs.getJSONObject(i).getString("author"))).append("</b>: ")
                        .append(esc(cs.getJSONObject(i).getString("content"))).append("</p>");
            }
            sb.append("<form method=\"post\" action=\"/forum.php?mod=post&action=reply&tid=").append(t.getLong("threadid"))
                    .append("\"><textarea name=\"message\"></textarea><button type=\"submit\">Reply</button></form>");
            return Resp.html(esc(t.getString("title")), sb.toString());
        }
        return Resp.status(404, "no such forum page");
    }

    /** Account web pages; a change made with a valid service ticket ends at the app's redirect URL. */
    private static Resp account(Store s, Req r) throws Exception {
        if (r.path.contains("forgotpassword")) {
            return Resp.html("Forgot password", "<p>Ask the stand-in administrator to reset the password of "
                    + esc(r.q("loginName")) + ".</p>");
        }
        String st = r.q("st");
        Long uid = s.tickets.get(st);
        JSONObject u = null;
        for (JSONObject x : s.users.values()) {
            if (uid != null && x.getLong("uid") == uid) {
                u = x;
            }
        }
        if (u == null) {
            return Resp.html("Log in", "<p>The service ticket is missing or has expired.</p>");
        }
        boolean email = r.rawQuery != null && r.rawQuery.contains("Email");
        String field = email ? "email" : "newpassword";
        String value = r.q(field).trim();
        if (!value.isEmpty()) {
            u.put(email ? "email" : "password", value);
            s.tickets.remove(st);
            return email ? Resp.html("E-mail saved", "<p>" + esc(value) + "</p>")
                    : Resp.redirect("http://account.portal.example/ucenter/api/changePwd");
        }
        return Resp.html(email ? "E-mail" : "Change password", "<form method=\"post\">"
                + "<input type=\"hidden\" name=\"st\" value=\"" + esc(st) + "\"/>"
                + "<input name=\"" + field + "\"/><button type=\"submit\">Save</button></form>");
    }
}
