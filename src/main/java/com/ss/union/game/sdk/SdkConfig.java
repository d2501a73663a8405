package com.ss.union.game.sdk;

/** Another name of ConfigManager: the same store. */
public class SdkConfig extends ConfigManager {
    private SdkConfig() {
    }
}
