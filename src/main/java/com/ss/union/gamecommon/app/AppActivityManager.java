/*
 * Keeps a weak reference to the most recently created or resumed activity, updated from the
 * application's lifecycle callbacks. When that activity is destroyed the reference is cleared.
 * Because the reference is weak, getCurrentActivity returns null once the activity has been
 * collected or destroyed.
 */
package com.ss.union.gamecommon.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Tracks the activity in front through the application's lifecycle callbacks.
 */
public class AppActivityManager implements Application.ActivityLifecycleCallbacks {
    private static AppActivityManager instance;
    private WeakReference<Activity> current = new WeakReference<>(null);

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    public static synchronized AppActivityManager getInstance() {
        if (instance == null) {
            instance = new AppActivityManager();
        }
        return instance;
    }

    /** Starts tracking; a second call for the same application changes nothing. */
    public synchronized void register(Context context) {
        Application app = (Application) context.getApplicationContext();
        // Unregistering first keeps a repeated call from adding this listener twice.
        app.unregisterActivityLifecycleCallbacks(this);
        app.registerActivityLifecycleCallbacks(this);
    }

    public Activity getCurrentActivity() {
        return current.get();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        current = new WeakReference<>(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Clears the reference only for the tracked activity. If A is destroyed after B has
        // resumed, B stays tracked.
        if (current.get() == activity) {
            current = new WeakReference<>(null);
        }
    }
}
