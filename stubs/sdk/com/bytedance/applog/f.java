/*
 * Stand-in for the analytics SDK's init settings: app id, channel and flags.
 */
package com.bytedance.applog;

public class f {
    final String appId;
    final String channel;
    boolean logEnabled;
    boolean autoStart;
    boolean autoTrack;
    bk errorListener;

    public f(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    public void b(boolean enabled) {
        logEnabled = enabled;
    }

    public void d(boolean enabled) {
        autoStart = enabled;
    }

    public void a(boolean enabled) {
        autoTrack = enabled;
    }

    public void a(bk listener) {
        errorListener = listener;
    }
}
