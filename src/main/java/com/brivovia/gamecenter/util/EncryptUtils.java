package com.brivovia.gamecenter.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * MD5 signing and AES for the user-centre password. AES is AES/ECB/PKCS5Padding with the key's
 * UTF-8 bytes (16 for AES-128) and standard Base64 text without line breaks.
 */
public class EncryptUtils {

    private static final String AES_MODE = "AES/ECB/PKCS5Padding";

    /** Lower-case hex MD5 of the UTF-8 bytes of text. */
    public static String encryptMD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("utf-8"));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String encryptAES(String key, String plain) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("utf-8")), Base64.NO_WRAP);
    }

    public static String decryptAES(String key, String cipherText) throws Exception {
        Cipher cipher = Cipher.getInstance(AES_MODE);
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes("utf-8"), "AES"));
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), "utf-8");
    }
}
