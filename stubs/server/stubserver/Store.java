/*
 * Stand-in for the servers' data store: loads the small data set in stubs/data (games, columns,
 * categories, comments, gifts, guides, threads, users ...) and keeps what the app sends (comments,
 * scores, feedback, gift claims, users, sessions, captchas) in memory while the stand-in runs.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class Store {

    public static final String API = "http://api.portal.example";
    public static final String IMG = "http://img.portal.example";
    public static final String APK = "http://apk.portal.example";
    public static final String FORUM = "http://forum.portal.example";

    final File dir;
    final List<JSONObject> games = new ArrayList<>();
    final Map<Integer, JSONObject> gameById = new HashMap<>();
    final Map<String, JSONObject> gameByPkg = new HashMap<>();
    final Map<Integer, byte[]> apks = new HashMap<>();
    final List<JSONObject> columns = new ArrayList<>();
    final List<JSONObject> categories = new ArrayList<>();
    final List<JSONObject> comments = new ArrayList<>();
    final List<JSONObject> gifts = new ArrayList<>();
    final List<JSONObject> guides = new ArrayList<>();
    final List<JSONObject> threads = new ArrayList<>();
    final List<JSONObject> messages = new ArrayList<>();
    final Map<String, JSONObject> users = new LinkedHashMap<>();
    final JSONObject search, client, booster, home;

    final Map<Integer, List<Float>> scores = new HashMap<>();
    final List<String> feedback = new ArrayList<>();
    final List<String> devices = new ArrayList<>();
    final List<Integer> recentDownloads = new ArrayList<>();
    final Map<Long, Deque<String>> giftStock = new HashMap<>();
    final Map<String, String> claims = new HashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final Map<String, Long> tickets = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, Boolean> needCaptcha = new HashMap<>();
    final Map<String, String> gcm = new HashMap<>();
    final Map<Long, byte[]> avatars = new HashMap<>();
    long nextId = 20000;

    Store(File dir) throws Exception {
        this.dir = dir;
        for (JSONObject g : array("games.json")) {
            games.add(g);
            gameById.put(g.getInt("id"), g);
            gameByPkg.put(g.getString("pkg"), g);
            apks.put(g.getInt("id"), makeApk(g));
        }
        columns.addAll(array("columns.json"));
        categories.addAll(array("categories.json"));
        comments.addAll(array("comments.json"));
        for (JSONObject c : comments) {
            scores.computeIfAbsent(c.getInt("gameId"), k -> new ArrayList<>()).add((float) c.getDouble("score"));
        }
        for (JSONObject g : array("gifts.json")) {
            gifts.add(g);
            Deque<String> codes = new ArrayDeque<>();
            JSONArray a = g.getJSONArray("codes");
            for (int i = 0; i < a.length(); i++) {
                codes.add(a.getString(i));
            }
            giftStock.put(g.getLong("kaid"), codes);
        }
        guides.addAll(array("guides.json"));
        threads.addAll(array("threads.json"));
        messages.addAll(array("messages.json"));
        for (JSONObject u : array("users.json")) {
            users.put(u.getString("username"), u);
        }
        search = object("search.json");
        client = object("client.json");
        booster = object("booster.json");
        home = object("home.json");
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    private List<JSONObject> array(String name) throws Exception {
        JSONArray a = new JSONArray(read(name));
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            list.add(a.getJSONObject(i));
        }
        return list;
    }

    private JSONObject object(String name) throws Exception {
        return new JSONObject(read(name));
    }

    /** A small zip standing for the game's APK; fixed entry times keep its bytes and signature stable. */
    private static byte[] makeApk(JSONObject g) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            ZipEntry e = new ZipEntry("AndroidManifest.xml");
            e.setTime(946684800000L);
            zip.putNextEntry(e);
            zip.write(("<manifest package=\"" + g.getString("pkg") + "\" android:versionCode=\""
                    + g.getInt("versionCode") + "\"/>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            e = new ZipEntry("assets/about.txt");
            e.setTime(946684800000L);
            zip.putNextEntry(e);
            zip.write((g.getString("name") + "\n" + g.getString("intro")).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            // Game data of some size, so that a download takes a moment and can be paused midway.
            e = new ZipEntry("assets/data.bin");
            e.setTime(946684800000L);
            zip.putNextEntry(e);
            byte[] data = new byte[64 * 1024];
            new java.util.Random(g.getInt("id")).nextBytes(data);
            zip.write(data);
            zip.closeEntry();
        }
        return out.toByteArray();
    }

    static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static String md5(String s) {
        return md5(s.getBytes(StandardCharsets.UTF_8));
    }

    // ---- games ----

    JSONObject game(int id) throws Exception {
        return gameById.get(id);
    }

    String icon(JSONObject g) throws Exception {
        return "/icon/" + g.optInt("id") + ".png";
    }

    String apkPath(JSONObject g) throws Exception {
        return "/apk/" + g.getString("pkg") + "-" + g.getInt("versionCode") + ".apk";
    }

    String screenshots(JSONObject g) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i <= g.optInt("screenshots"); i++) {
            sb.append(sb.length() > 0 ? "," : "").append(IMG).append("/shot/").append(g.getInt("id")).append('_').append(i).append(".png");
        }
        return sb.toString();
    }

    synchronized boolean hasGift(int gameId) throws Exception {
        long now = System.currentTimeMillis();
        for (JSONObject k : gifts) {
            if (k.getInt("gameid") == gameId && k.getLong("start") <= now && k.getLong("end") > now) {
                return true;
            }
        }
        return false;
    }

    boolean hasGuide(int gameId) throws Exception {
        for (JSONObject n : guides) {
            if (n.getInt("gameid") == gameId) {
                return true;
            }
        }
        return false;
    }

    synchronized boolean hasDiscuss(int gameId) throws Exception {
        for (JSONObject t : threads) {
            if (t.getInt("gameid") == gameId) {
                return true;
            }
        }
        return false;
    }

    /** A game in the item shape of lists, columns and the home page; relative paths for the home page. */
    JSONObject item(JSONObject g, boolean relative) throws Exception {
        int id = g.getInt("id");
        String icon = (relative ? "" : IMG) + icon(g);
        String url = (relative ? "" : APK) + apkPath(g);
        byte[] apk = apks.get(id);
        JSONObject o = new JSONObject();
        o.put("gameId", id).put("id", id).put("appid", g.getString("pkg")).put("name", g.getString("name"));
        o.put("iconurl", icon).put("icon", icon).put("category", g.getString("category"));
        o.put("versionName", g.getString("versionName")).put("ver", g.getString("versionName"));
        o.put("versionCode", g.getInt("versionCode")).put("packagesize", apk.length);
        o.put("downloadUrl", url).put("downloadurl", url).put("apkUrl", url).put("signature", md5(apk));
        o.put("downloadcnt", g.getInt("downloads")).put("level", g.getDouble("level"));
        o.put("hasdpk", 0).put("dpksize", 0).put("brief", g.getString("brief")).put("intro", g.getString("intro"));
        o.put("hot", g.getInt("hot")).put("uploadTime", g.getLong("uploadTime"));
        o.put("officialPrice", g.getDouble("price")).put("officialPriceUnit", g.getString("priceUnit"));
        o.put("addressPlayValidity", 0).put("fid", g.getString("fid")).put("isBusiness", g.optInt("business"));
        return o;
    }

    JSONObject detail(JSONObject g) throws Exception {
        JSONObject o = item(g, false);
        int id = g.getInt("id");
        o.put("screenshotUrl", screenshots(g)).put("screenshotShape", "v");
        o.put("hasGift", hasGift(id) ? 1 : 0).put("hasGuide", hasGuide(id) ? 1 : 0);
        o.put("hasDiscuss", hasDiscuss(id) ? 1 : 0).put("hasGiftComingSoon", 0).put("hasGiftCommingsoon", 0);
        return o;
    }

    JSONArray items(List<JSONObject> list, boolean relative) throws Exception {
        JSONArray a = new JSONArray();
        for (JSONObject g : list) {
            a.put(item(g, relative));
        }
        return a;
    }

    List<JSONObject> gamesOf(JSONArray ids) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < ids.length(); i++) {
            JSONObject g = gameById.get(ids.getInt(i));
            if (g != null) {
                list.add(g);
            }
        }
        return list;
    }

    /** A ranking: "new" by upload time, "weekly" by the week's downloads, otherwise ("top") by all downloads. */
    List<JSONObject> ranked(String type) throws Exception {
        List<JSONObject> list = new ArrayList<>(games);
        String t = type == null ? "top" : type.toLowerCase();
        Comparator<JSONObject> c = t.equals("new") ? Comparator.comparingLong(g -> g.optLong("uploadTime"))
                : t.equals("weekly") ? Comparator.comparingInt(g -> g.optInt("weekly"))
                : Comparator.comparingInt(g -> g.optInt("downloads"));
        list.sort(c.reversed());
        return list;
    }

    JSONObject column(String colmid) throws Exception {
        for (JSONObject c : columns) {
            if (c.getString("colmid").equals(colmid) || String.valueOf(c.getInt("id")).equals(colmid)) {
                return c;
            }
        }
        return null;
    }

    List<JSONObject> byCategory(String cateKey) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : games) {
            if (g.getString("category").equals(cateKey)) {
                list.add(g);
            }
        }
        return list;
    }

    /** Games whose name, category or package contains the keyword (case-insensitive), names first. */
    List<JSONObject> search(String keyword) throws Exception {
        String k = keyword == null ? "" : keyword.trim().toLowerCase();
        List<JSONObject> byName = new ArrayList<>();
        List<JSONObject> other = new ArrayList<>();
        if (k.isEmpty()) {
            return byName;
        }
        for (JSONObject g : ranked("top")) {
            if (g.getString("name").toLowerCase().contains(k)) {
                byName.add(g);
            } else if (g.getString("category").contains(k) || g.getString("pkg").contains(k)) {
                other.add(g);
            }
        }
        byName.addAll(other);
        return byName;
    }

    static <T> List<T> page(List<T> list, int page, int pageSize) {
        if (page < 1 || pageSize <= 0) {
            return Collections.emptyList();
        }
        int from = Math.min((page - 1) * pageSize, list.size());
        return list.subList(from, Math.min(from + pageSize, list.size()));
    }

    /** A version string for a list: changes whenever its content changes. */
    static String ver(Object content) {
        return md5(String.valueOf(content)).substring(0, 8);
    }

    synchronized String newId() {
        return Long.toString(++nextId, 36) + Long.toString(System.nanoTime() & 0xffffff, 36);
    }
}
