/*
 * Stand-in for the ad SDK's settings. The ad service itself is not rebuilt.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    final String appId;
    final TTCustomController controller;

    private TTAdConfig(Builder builder) {
        appId = builder.appId;
        controller = builder.controller;
    }

    public static class Builder {
        private String appId;
        private TTCustomController controller;

        public Builder appId(String id) { appId = id; return this; }
        /**
         * Unlike the ad SDK's own Builder, which keeps each of these settings, this stub ignores
         * the argument of every setter except appId and customController.
         */
        public Builder appName(String name) { return this; }
        public Builder paid(boolean paid) { return this; }
        public Builder supportMultiProcess(boolean support) { return this; }
        public Builder useTextureView(boolean use) { return this; }
        public Builder debug(boolean debug) { return this; }
        public Builder allowShowPageWhenScreenLock(boolean allow) { return this; }
        public Builder allowShowNotify(boolean allow) { return this; }
        public Builder asyncInit(boolean async) { return this; }
        public Builder titleBarTheme(int theme) { return this; }
        public Builder data(String data) { return this; }
        public Builder keywords(String keywords) { return this; }
        public Builder directDownloadNetworkType(int... types) { return this; }
        public Builder customController(TTCustomController c) { controller = c; return this; }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
