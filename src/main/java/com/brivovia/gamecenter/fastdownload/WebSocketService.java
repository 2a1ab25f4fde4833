/*
 * Listens on loopback port 18640 for HTTP GETs and turns /download into a
 * CheckPendingDownloadTaskService start. start binds the static socket once per process and runs a
 * daemon thread. acceptLoop serves one connection at a time. handle reads only the request line
 * and answers with JSON, or with JSONP when a callback is given. startDownload chooses which start
 * overload to call from the gf parameter.
 */
package com.brivovia.gamecenter.fastdownload;

import android.net.Uri;
import android.text.TextUtils;

import com.brivovia.gamecenter.BrivoViaApplication;
import com.brivovia.gamecenter.service.CheckPendingDownloadTaskService;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;

/**
 * Small HTTP server on the loopback interface through which a web page in the phone's browser
 * hands a game to the client ("fast download"):
 * GET /download?id={gameId}[&9pk=1][&gf={game info JSON}][&callback={js function}].
 */
public class WebSocketService {

    public static final int PORT = 18640;

    /**
     * The one listening socket of the process; HttpServerService may create this class again.
     */
    private static ServerSocket sServerSocket;

    public void start() throws IOException {
        synchronized (WebSocketService.class) {
            // A second start while the socket is open returns without starting a second accept
            // thread.
            if (sServerSocket != null && !sServerSocket.isClosed()) {
                return;
            }
            ServerSocket server = new ServerSocket();
            // Reuse lets a new bind succeed right after an earlier socket on this port was closed.
            server.setReuseAddress(true);
            // Binds to loopback only, so only connections made on the device itself reach the
            // server.
            server.bind(new java.net.InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
            sServerSocket = server;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "FastDownloadServer");
        // A daemon thread does not keep the process alive on its own.
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptLoop() {
        ServerSocket server = sServerSocket;
        // The loop ends only when the socket it read at startup is closed.
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                try {
                    // A client that never sends a line times out after 10 seconds. The exception
                    // is caught below, so the single serving thread moves on to the next
                    // connection.
                    socket.setSoTimeout(10 * 1000);
                    handle(socket);
                } finally {
                    socket.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void handle(Socket socket) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
        String requestLine = reader.readLine();
        if (requestLine == null) {
            return;
        }
        // Headers are not needed; "GET /path?query HTTP/1.1".
        String[] parts = requestLine.split(" ");
        // A non-GET request or any other path gets 404 with result 1.
        int status = 404;
        String body = "{\"result\":1}";
        String callback = null;
        if (parts.length >= 2 && "GET".equals(parts[0])) {
            // Adding a scheme and host lets Uri split path and query.
            // "/download?id=42&callback=cb" gives the path "/download" and the id "42".
            Uri uri = Uri.parse("http://localhost" + parts[1]);
            callback = uri.getQueryParameter("callback");
            if ("/download".equals(uri.getPath())) {
                status = 200;
                // Result 0 means the download was handed over, and 1 means it was refused.
                body = "{\"result\":" + (startDownload(uri) ? 0 : 1) + "}";
            }
        }
        if (!TextUtils.isEmpty(callback)) {
            // With callback "cb", the body becomes cb({"result":0}); and the content type changes
            // to application/javascript.
            body = callback + "(" + body + ");";
        }
        byte[] content = body.getBytes("UTF-8");
        // Content-Length uses the UTF-8 byte count, which is larger than the character count when
        // a callback name has non-ASCII characters.
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + (TextUtils.isEmpty(callback) ? "application/json" : "application/javascript")
                + "; charset=utf-8\r\n"
                + "Access-Control-Allow-Origin: *\r\n"
                + "Content-Length: " + content.length + "\r\n"
                + "Connection: close\r\n\r\n";
        OutputStream out = socket.getOutputStream();
        out.write(head.getBytes("UTF-8"));
        out.write(content);
        out.flush();
    }

    /**
     * Hands the game to CheckPendingDownloadTaskService; false when the id is missing or the game
     * info is not JSON.
     */
    private boolean startDownload(Uri uri) {
        String gameId = uri.getQueryParameter("id");
        if (TextUtils.isEmpty(gameId)) {
            return false;
        }
        BrivoViaApplication app = BrivoViaApplication.getInstance();
        String gameInfo = uri.getQueryParameter("gf");
        if (!TextUtils.isEmpty(gameInfo)) {
            try {
                // If gf is not valid JSON, or the start call throws, the result is 1.
                CheckPendingDownloadTaskService.start(app, gameId, new JSONObject(gameInfo));
            } catch (Exception e) {
                return false;
            }
        } else {
            // Only the presence of 9pk matters, so 9pk=0 still passes true.
            CheckPendingDownloadTaskService.start(app, gameId, uri.getQueryParameter("9pk") != null);
        }
        return true;
    }
}
