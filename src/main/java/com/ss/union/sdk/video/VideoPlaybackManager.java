package com.ss.union.sdk.video;

/**
 * Pauses the preview's video while its page is hidden and plays it again when it shows.
 */
public class VideoPlaybackManager {
    private static final VideoPlaybackManager instance = new VideoPlaybackManager();
    private boolean pausedByStop;

    public static VideoPlaybackManager getInstance() {
        return instance;
    }

    public void onPreviewStart() {
        // Resumes only a video this manager paused, so one paused from the controls stays paused.
        if (pausedByStop && (PlayerManager.isPaused() || PlayerManager.isBufferingPaused())) {
            PlayerManager.restart();
        }
        // Cleared either way, so one stop leads to at most one resume.
        pausedByStop = false;
    }

    public void onPreviewStop() {
        if (PlayerManager.isPlaying() || PlayerManager.isBufferingPlaying()) {
            PlayerManager.pause();
            pausedByStop = true;
        }
    }
}
