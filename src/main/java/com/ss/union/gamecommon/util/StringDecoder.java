package com.ss.union.gamecommon.util;

/** Another name of AppIdParser. */
public class StringDecoder extends AppIdParser {
    public static String decode(String blob) {
        return parse(blob);
    }
}
