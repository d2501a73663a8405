/*
 * Stand-in for the anti-cheat SDK's settings.
 */
package com.bytedance.gameprotect;

import android.content.Context;

public class UserConfig {
    final String appId;

    private UserConfig(Builder builder) {
        appId = builder.appId;
    }

    public static class Builder {
        private final String appId;

        public Builder(Context context, String appId) {
            this.appId = appId;
        }

        public Builder setRegion(int region) {
            return this;
        }

        public Builder setSandbox(boolean sandbox) {
            return this;
        }

        public Builder setAccountless(boolean accountless) {
            return this;
        }

        public UserConfig build() {
            return new UserConfig(this);
        }
    }
}
