package com.brivovia.gamecenter.util;

import com.brivovia.gamecenter.network.NetService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers for text files, folder trees and zip archives (the home-page resource cache).
 */
public class FileUtil {

    /** The whole stream as UTF-8 text; null when it is empty or cannot be read. */
    public static String Stream2String(InputStream is) {
        try {
            return NetService.readInputStreamAsString(is);
        } catch (IOException e) {
            return null;
        }
    }

    /** The whole file as UTF-8 text; null when it is missing or cannot be read. */
    public static String readTextFile(String path) {
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        InputStream is = null;
        try {
            is = new FileInputStream(file);
            return NetService.readInputStreamAsString(is);
        } catch (IOException e) {
            return null;
        } finally {
            Util.closeCloseable(is);
        }
    }

    /** Writes text as UTF-8 to path (creating its folder), replacing what was there. */
    public static boolean writeTextToSdCard(String text, String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        OutputStream os = null;
        try {
            os = new FileOutputStream(file);
            os.write(text.getBytes("utf-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            Util.closeCloseable(os);
        }
    }

    /** Deletes the children of file, and file itself when deleteRoot is set. */
    public static void deleteFilesRecursively(File file, boolean deleteRoot) {
        if (file == null || !file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFilesRecursively(child, true);
            }
        }
        if (deleteRoot) {
            file.delete();
        }
    }

    /** Extracts a zip stream into destDir; entries that would land outside destDir are refused. */
    public static void unarchiveFile(InputStream zip, File destDir) throws IOException {
        destDir.mkdirs();
        String root = destDir.getCanonicalPath() + File.separator;
        ZipInputStream zis = new ZipInputStream(zip);
        try {
            byte[] buffer = new byte[8192];
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                File out = new File(destDir, entry.getName());
                if (!out.getCanonicalPath().startsWith(root)) {
                    throw new IOException("Bad zip entry: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    out.mkdirs();
                    continue;
                }
                out.getParentFile().mkdirs();
                OutputStream os = new FileOutputStream(out);
                try {
                    int n;
                    while ((n = zis.read(buffer)) != -1) {
                        os.write(buffer, 0, n);
                    }
                } finally {
                    os.close();
                }
            }
        } finally {
            zis.close();
        }
    }
}
