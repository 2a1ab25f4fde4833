/*
 * Stand-in for every server the app talks to (the catalogue API at api_host, the account, gift,
 * guide and forum servers, image and APK hosts, and the web pages the app opens), on ports 80 and
 * 443 of the loopback. Host names reach it through the hosts file stubs/hosts. Start with start()
 * from a test or with main(); stop with stop().
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    /** The key is made here; the app's JVM trusts it as its javax.net.ssl.trustStore (same file). */
    static final String KEYSTORE = System.getProperty("javax.net.ssl.trustStore", "target/stub-server.jks");

    private static HttpServer http;
    private static HttpsServer https;
    static Store store;
    static Catalogue catalogue;
    static Portal portal;
    /** Each APK request as "path Range-header" (the header "-" when absent), oldest first. */
    public static final List<String> apkRequests = java.util.Collections.synchronizedList(new java.util.ArrayList<>());

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("stand-in server running on ports 80 and 443; Ctrl-C stops it");
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stop));
    }

    /** Starts both listeners once; later calls do nothing while it runs. */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        try {
            store = new Store(new File(System.getProperty("stub.data", "stubs/data")));
            catalogue = new Catalogue(store);
            portal = new Portal(store);
            InetAddress lo = InetAddress.getLoopbackAddress();
            http = HttpServer.create(new InetSocketAddress(lo, 80), 50);
            http.createContext("/", StubServer::handle);
            http.setExecutor(Executors.newFixedThreadPool(8, StubServer::daemon));
            https = HttpsServer.create(new InetSocketAddress(lo, 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", StubServer::handle);
            https.setExecutor(Executors.newFixedThreadPool(4, StubServer::daemon));
            http.start();
            https.start();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in server failed to start", e);
        }
    }

    private static Thread daemon(Runnable r) {
        Thread t = new Thread(r, "stub-server");
        t.setDaemon(true);
        return t;
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop(0);
            ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
        }
        if (https != null) {
            https.stop(0);
            ((java.util.concurrent.ExecutorService) https.getExecutor()).shutdownNow();
        }
        http = null;
        https = null;
    }

    private static SSLContext sslContext() throws Exception {
        File ks = new File(KEYSTORE);
        char[] pw = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, pw);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, pw);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    /** One request as the handlers see it. */
    static class Req {
        String method, host, path, rawQuery;
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        byte[] body;
        HttpExchange ex;

        String q(String k) {
            String v = query.get(k);
            return v != null ? v : form.getOrDefault(k, "");
        }

        int qi(String k, int def) {
            try {
                return Integer.parseInt(q(k).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One answer. */
    static class Resp {
        int status = 200;
        boolean paced;
        String type;
        byte[] body;
        Map<String, String> headers = new HashMap<>();

        Resp(String type, byte[] body) {
            this.type = type;
            this.body = body;
        }

        static Resp json(Object o) {
            return new Resp("application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
        }

        static Resp text(String s) {
            return new Resp("text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }

        static Resp html(String title, String body) {
            return new Resp("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>"
                    + title + "</title></head><body><h2>" + title + "</h2>" + body + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8));
        }

        static Resp status(int code, String msg) {
            Resp r = text(msg);
            r.status = code;
            return r;
        }

        static Resp redirect(String url) {
            Resp r = text("");
            r.status = 302;
            r.headers.put("Location", url);
            return r;
        }
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) {
            return m;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            try {
                m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (Exception e) {
                m.put(k, v);
            }
        }
        return m;
    }

    private static void handle(HttpExchange ex) {
        try {
            Req r = new Req();
            r.ex = ex;
            r.method = ex.getRequestMethod();
            String host = ex.getRequestHeaders().getFirst("Host");
            r.host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            r.path = ex.getRequestURI().getPath();
            r.rawQuery = ex.getRequestURI().getRawQuery();
            r.query = parseForm(r.rawQuery);
            try (InputStream in = ex.getRequestBody()) {
                r.body = in.readAllBytes();
            }
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) {
                r.form = parseForm(r.text());
            }
            send(ex, route(r));
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, Resp.status(500, String.valueOf(t)));
            } catch (Exception ignored) {
                ex.close();
            }
        }
    }

    private static Resp route(Req r) throws Exception {
        switch (r.host) {
            case "api.portal.example":
                return catalogue.handle(r);
            case "account.portal.example":
            case "gifts.portal.example":
            case "guide.portal.example":
                return portal.handle(r);
            case "img.portal.example":
                return image(r.path);
            case "apk.portal.example":
                return apk(r);
            default:
                return Pages.handle(r);
        }
    }

    private static void send(HttpExchange ex, Resp resp) throws Exception {
        if (resp.type != null) {
            ex.getResponseHeaders().set("Content-Type", resp.type);
        }
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        for (Map.Entry<String, String> h : resp.headers.entrySet()) {
            ex.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        // A HEAD request gets the same status and headers here but no Content-Length, since the
        // length passed is -1, whereas HTTP lets a server send the length that a GET of the same
        // path would carry.
        ex.sendResponseHeaders(resp.status, head ? -1 : resp.body.length == 0 ? -1 : resp.body.length);
        if (!head && resp.body.length > 0) {
            try (OutputStream os = ex.getResponseBody()) {
                // A paced body comes at about 80 KB/s, as over a slow link.
                for (int off = 0; off < resp.body.length; off += resp.paced ? 4096 : resp.body.length) {
                    os.write(resp.body, off, Math.min(resp.paced ? 4096 : resp.body.length, resp.body.length - off));
                    if (resp.paced) {
                        os.flush();
                        Thread.sleep(50);
                    }
                }
            }
        }
        ex.close();
    }

    /** A small solid PNG for any image path; its colour follows from the path. */
    static Resp image(String path) throws Exception {
        if (path.startsWith("/avatar/")) {
            byte[] photo;
            synchronized (store) {
                photo = store.avatars.get(Long.parseLong(path.replaceAll("^/avatar/(\\d+).*", "$1")));
            }
            if (photo != null) {
                return new Resp("image/png", photo);
            }
        }
        int w = 96, h = 96;
        if (path.startsWith("/banner/") || path.startsWith("/feature/") || path.startsWith("/guide/")) {
            w = 320;
            h = 140;
        } else if (path.startsWith("/shot/")) {
            w = 120;
            h = 200;
        }
        return png(w, h, new Color(0x404040 | (path.hashCode() & 0xbfbfbf)), null);
    }

    static Resp png(int w, int h, Color c, String text) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        if (text != null) {
            g.setColor(Color.WHITE);
            g.setFont(new Font(Font.MONOSPACED, Font.BOLD, h / 2));
            g.drawString(text, 6, h * 3 / 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Resp("image/png", out.toByteArray());
    }

    /** A game's APK: /apk/{pkg}-{versionCode}.apk, with Range for resumed downloads. */
    private static Resp apk(Req r) throws Exception {
        String range = r.ex.getRequestHeaders().getFirst("Range");
        apkRequests.add(r.path + " " + (range == null ? "-" : range));
        for (Map.Entry<Integer, byte[]> e : store.apks.entrySet()) {
            if (r.path.equals(store.apkPath(store.game(e.getKey())))) {
                synchronized (store) {
                    List<Integer> recent = store.recentDownloads;
                    recent.remove(e.getKey());
                    recent.add(0, e.getKey());
                }
                return range(r, e.getValue(), "application/vnd.android.package-archive");
            }
        }
        if (r.path.startsWith("/client/")) {
            return range(r, store.apks.get(1), "application/vnd.android.package-archive");
        }
        return Resp.status(404, "no such file");
    }

    static Resp range(Req r, byte[] all, String type) {
        String range = r.ex.getRequestHeaders().getFirst("Range");
        Resp resp;
        if (range != null && range.startsWith("bytes=")) {
            // Only one "bytes=start-end" or "bytes=start-" range is read. A suffix range such as
            // "bytes=-500" leaves se[0] empty, so parseInt throws and handle answers 500, whereas
            // HTTP (RFC 7233) defines it as the last 500 bytes. A list such as "bytes=0-1,4-5"
            // splits into "0", "1,4" and "5", and also ends in 500.
            String[] se = range.substring(6).split("-", -1);
            int start = Integer.parseInt(se[0].trim());
            int end = se.length > 1 && !se[1].trim().isEmpty() ? Integer.parseInt(se[1].trim()) : all.length - 1;
            if (start >= all.length) {
                resp = Resp.status(416, "");
                resp.headers.put("Content-Range", "bytes */" + all.length);
                return resp;
            }
            end = Math.min(end, all.length - 1);
            byte[] part = java.util.Arrays.copyOfRange(all, start, end + 1);
            resp = new Resp(type, part);
            resp.status = 206;
            resp.headers.put("Content-Range", "bytes " + start + "-" + end + "/" + all.length);
        } else {
            resp = new Resp(type, all);
        }
        resp.headers.put("Accept-Ranges", "bytes");
        resp.paced = true;
        return resp;
    }
}
