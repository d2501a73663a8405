/*
 * Stand-in for the anti-cheat SDK's content checker.
 */
package com.bytedance.gameprotect;

public class ContentVerifier {
    private static final ContentVerifier INSTANCE = new ContentVerifier();
    private boolean ready;

    public static ContentVerifier getInstance() {
        return INSTANCE;
    }

    public void init() {
        ready = true;
    }
}
