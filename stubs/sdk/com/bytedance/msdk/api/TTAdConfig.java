/*
 * Stand-in for the unified ad SDK's settings. The ad service itself is not rebuilt.
 */
package com.bytedance.msdk.api;

public class TTAdConfig {
    final String appId;
    final String publisherDid;

    private TTAdConfig(Builder builder) {
        appId = builder.appId;
        publisherDid = builder.publisherDid;
    }

    public static class Builder {
        private String appId;
        private String publisherDid;

        public Builder appId(String id) { appId = id; return this; }
        public Builder appName(String name) { return this; }
        public Builder setPublisherDid(String did) { publisherDid = did; return this; }
        public Builder data(String data) { return this; }
        public Builder isPanglePaid(boolean paid) { return this; }
        public Builder openDebugLog(boolean debug) { return this; }
        public Builder usePangleTextureView(boolean use) { return this; }
        public Builder setPangleTitleBarTheme(int theme) { return this; }
        public Builder allowPangleShowNotify(boolean allow) { return this; }
        public Builder allowPangleShowPageWhenScreenLock(boolean allow) { return this; }
        public Builder setPangleDirectDownloadNetworkType(int... types) { return this; }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
