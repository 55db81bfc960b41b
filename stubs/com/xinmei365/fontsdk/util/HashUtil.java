// Stand-in for the HiFont (xinmei365) font SDK's HashUtil: MD5 of a string as lowercase hex.
package com.xinmei365.fontsdk.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Hashing helpers. */
public final class HashUtil {

    private HashUtil() {
    }

    /** MD5 of the UTF-8 bytes of text, as 32 lowercase hex digits; "" for null. */
    public static String hash(String text) {
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }
}
