/*
 * Converts between text and gzip bytes. compressToByte encodes the text as UTF-8 and leaves the
 * compression to NetService.gzipByteArray. uncompressZipToByte inflates a whole gzip array in
 * memory.
 */
package com.brivovia.gamecenter.util;

import com.brivovia.gamecenter.network.NetService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * Gzip helpers for request and response bodies; both return null when the data cannot be
 * processed.
 */
public class GZIP {

    public static byte[] compressToByte(String text) {
        try {
            return NetService.gzipByteArray(text.getBytes("utf-8"));
        } catch (IOException e) {
            return null;
        }
    }

    public static byte[] uncompressZipToByte(byte[] gzipped) {
        // try-with-resources closes the gzip stream on every path. The GZIPInputStream constructor
        // already reads the header, so input that is not gzip throws here and gets null before any
        // reading.
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(gzipped))) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } catch (IOException e) {
            return null;
        }
    }
}
