/*
 * Hashes bytes or UTF-8 text with MD5 into 32 lower-case hex digits, giving an empty string on any
 * failure.
 */
package com.ss.union.gamecommon.util;

import java.security.MessageDigest;

/**
 * MD5 as lower-case hex.
 */
public class HashUtils {

    public static String hash(byte[] data) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns a byte such as -1 into 255, so it prints as ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static String hash(String text) {
        try {
            return hash(text.getBytes("UTF-8"));
        } catch (Exception e) {
            return "";
        }
    }
}
