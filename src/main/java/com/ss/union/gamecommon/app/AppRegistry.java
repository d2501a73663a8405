/*
 * Declares the hooks for screen creation, resume and pause, and activity results, each held in its
 * own static field and read through a getter. Each getter returns null while its field is unset,
 * so callers check for null before use.
 */
package com.ss.union.gamecommon.app;

import android.app.Activity;
import android.content.Intent;

/**
 * The hooks the SDK's screens call on create, resume, pause and activity result.
 */
public class AppRegistry {
    public interface ActivityCreatedCallback {
        void onCreated(Activity activity);
    }

    public interface ResumeCallback {
        void onResumed(Activity activity);

        void onPaused(Activity activity);
    }

    public interface ActivityResultHandler {
        boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }

    private static ActivityCreatedCallback createdCallback;
    private static ResumeCallback resumeCallback;
    private static ActivityResultHandler activityResultHandler;

    public static ActivityCreatedCallback getCreatedCallback() {
        return createdCallback;
    }

    public static ResumeCallback getResumeCallback() {
        return resumeCallback;
    }

    public static ActivityResultHandler getActivityResultHandler() {
        return activityResultHandler;
    }
}
