package com.ss.union.gamecommon.util;

import android.util.Base64;

/**
 * The encoding of data the SDK keeps on the device: Base64 of the UTF-8 text. The key is not used.
 */
public class EncryptUtils {

    /**
     * NO_WRAP keeps the output on one line for a single stored value. Null in gives null out, and
     * decrypt reverses this.
     */
    public static String encrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    public static String decrypt(String text, String key) {
        if (text == null) {
            return null;
        }
        try {
            // Text that is not valid Base64 throws IllegalArgumentException, caught below, so the
            // result is null.
            return new String(Base64.decode(text, Base64.NO_WRAP), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
