/*
 * Static holder for one PlayerCallback. VideoPlayer registers itself when it starts and clears
 * itself when detached from the window. Every public method forwards to that player; with none
 * registered, queries return false or 0 and commands do nothing.
 */
package com.ss.union.sdk.video;

import java.util.Map;

/**
 * The player on screen: the SDK shows one video at a time, and its controls reach it here.
 */
public class PlayerManager {
    private static PlayerCallback current;

    /**
     * Package-private, so only players in this package can register; a newer start simply replaces
     * the older one.
     */
    static void setCurrent(PlayerCallback player) {
        current = player;
    }

    static void clear(PlayerCallback player) {
        // Compares identity, so a detaching old player cannot clear a newer one that has already
        // replaced it.
        if (current == player) {
            current = null;
        }
    }

    /**
     * On a VideoPlayer this releases its MediaPlayer and returns it to idle, ready for start.
     */
    public static void setUp(String url, Map<String, String> headers) {
        if (current != null) {
            current.setVideoPath(url, headers);
        }
    }

    public static boolean isIdle() {
        return current != null && current.isIdle();
    }

    public static boolean isPlaying() {
        return current != null && current.isPlaying();
    }

    public static boolean isBufferingPlaying() {
        return current != null && current.isBufferingPlaying();
    }

    public static boolean isPaused() {
        return current != null && current.isPaused();
    }

    public static boolean isBufferingPaused() {
        return current != null && current.isBufferingPaused();
    }

    public static boolean isCompleted() {
        return current != null && current.isCompleted();
    }

    public static void start() {
        if (current != null) {
            current.start();
        }
    }

    public static void pause() {
        if (current != null) {
            current.pause();
        }
    }

    public static void restart() {
        if (current != null) {
            current.restart();
        }
    }

    public static long getCurrentPosition() {
        return current == null ? 0 : current.getCurrentPosition();
    }

    public static long getDuration() {
        return current == null ? 0 : current.getDuration();
    }
}
