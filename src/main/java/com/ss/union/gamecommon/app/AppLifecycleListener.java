package com.ss.union.gamecommon.app;

/**
 * Follows the lifecycle of an SDK screen.
 */
public interface AppLifecycleListener {
    /**
     * Called in lifecycle order: resume, pause, stop, destroy.
     */
    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
