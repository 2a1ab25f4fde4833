/*
 * Downloads one image URL into a directory. It writes to a ".temp" file and then renames it to a
 * name taken from the URL's hash code. The blocking network and file I/O run on whatever thread
 * calls run(). The finally block closes every handle and deletes any temp file that was left
 * behind.
 */
package com.brivovia.gamecenter.task;

import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImageTask implements Runnable {

    private String imageUrl;
    private String path;

    public DownloadImageTask(String imageUrl, String path) {
        this.imageUrl = imageUrl;
        this.path = path;
    }

    @Override
    public void run() {

        HttpURLConnection conn = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        File saveFile = null;

        try {
            // With an empty URL nothing is opened, and finally then finds every handle null and
            // does nothing.
            if (TextUtils.isEmpty(imageUrl)) {
                return;
            }
            URL url = new URL(imageUrl);
            conn = (HttpURLConnection) url.openConnection();
            in = new BufferedInputStream(conn.getInputStream(), 8 * 1024);

            String savePath = "";
            File saveDir = new File(path);

            if (!saveDir.exists()) {
                saveDir.mkdirs();
            }
            // The name is url.hashCode() with no extension and can be negative, for example
            // "<path>/-1234567".
            savePath = path + File.separator + url.hashCode();
            saveFile = new File(savePath + ".temp");

            out = new BufferedOutputStream(new FileOutputStream(saveFile), 8 * 1024);

            int b = -1;
            // Copies one byte per call; the 8 KB buffers on both streams keep this from reaching
            // the socket and disk on every byte.
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            saveFile.renameTo(new File(savePath));

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // After a successful rename nothing remains at the .temp path, so only a failed
            // download or rename is deleted here.
            if (saveFile != null && saveFile.exists() && saveFile.getName().endsWith(".temp")) {
                saveFile.delete();
            }
        }
    }
}
