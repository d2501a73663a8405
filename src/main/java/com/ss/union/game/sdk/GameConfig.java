package com.ss.union.game.sdk;

/** Another name of ConfigManager: the same store. */
public class GameConfig extends ConfigManager {
    private GameConfig() {
    }
}
