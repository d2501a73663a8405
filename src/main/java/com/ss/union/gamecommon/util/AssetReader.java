package com.ss.union.gamecommon.util;

/** Another name of AppIdParser. */
public class AssetReader extends AppIdParser {
    public static String read(String blob) {
        return parse(blob);
    }
}
