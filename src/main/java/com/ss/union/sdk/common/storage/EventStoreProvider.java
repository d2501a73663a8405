/*
 * Lazily creates one EventStore backed by a private preferences file of the application context
 * and returns it on each call; synchronized so that concurrent first calls share it.
 */
package com.ss.union.sdk.common.storage;

import android.content.Context;

import com.ss.union.gamecommon.applog.EventStore;

/**
 * The one event store of the app.
 */
public class EventStoreProvider {
    private static EventStore store;

    public static synchronized EventStore get(Context context) {
        if (store == null) {
            store = new EventStore(context.getApplicationContext()
                    .getSharedPreferences("lg_app_log_events", Context.MODE_PRIVATE));
        }
        return store;
    }
}
