package com.ss.union.sdk.video;

import java.util.Map;

/**
 * What a controller and PlayerManager can ask of the player.
 */
public interface PlayerCallback {
    void setVideoPath(String path, Map<String, String> headers);

    void start();

    void pause();

    /**
     * In VideoPlayer, this resumes from paused or completed and starts over after an error.
     */
    void restart();

    boolean isIdle();

    boolean isPlaying();

    boolean isBufferingPlaying();

    boolean isPaused();

    boolean isBufferingPaused();

    boolean isCompleted();

    long getCurrentPosition();

    long getDuration();
}
