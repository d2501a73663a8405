package com.ss.union.gamecommon.util;

/**
 * Counts text the way name limits do: an ASCII character counts 1, any other counts 2.
 */
public class TextLengthUtils {

    /**
     * Any char below 128 counts 1 and every other char counts 2, so a character made of two chars
     * counts 4.
     */
    private static int weight(char c) {
        return c < 128 ? 1 : 2;
    }

    /**
     * Null counts 0. For example, "ab中" counts 1 + 1 + 2 = 4.
     */
    public static int getCharLength(String text) {
        int length = 0;
        if (text != null) {
            for (int i = 0; i < text.length(); i++) {
                length += weight(text.charAt(i));
            }
        }
        return length;
    }

    /** The index up to which the text stays within max. */
    public static int getCutIndex(String text, int max) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            length += weight(text.charAt(i));
            if (length > max) {
                return i;
            }
        }
        return text.length();
    }
}
