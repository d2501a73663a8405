package com.ss.union.gamecommon.util;

/** Another name of HashUtils. */
public class Md5Util extends HashUtils {
    public static String md5(String text) {
        return hash(text);
    }
}
