package com.ss.union.gamecommon.applog;

import android.content.Context;

import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.common.storage.EventStoreProvider;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The batch sender's side the SDK talks to: it starts the sender with the app's header, keeps the
 * events that could not be reported, and has them uploaded once at start.
 */
public class AppLogClient {
    public static class QueueItem {
    }

    /** Upload the stored events, unless skipUpload is set. */
    public static class FlushItem extends QueueItem {
        public final boolean skipUpload;

        public FlushItem(boolean skipUpload) {
            this.skipUpload = skipUpload;
        }
    }

    /** A new OAID for the header. */
    public static class OaidItem extends QueueItem {
        public final String oaid;

        public OaidItem(String oaid) {
            this.oaid = oaid;
        }
    }

    /** One event to send at once. */
    public static class EventItem extends QueueItem {
        public final JSONObject data;

        public EventItem(JSONObject data) {
            this.data = data;
        }
    }

    private static EventSender sender;

    /** Starts the sender once, and has it upload what an earlier run stored. */
    static synchronized void start(Context context, String appId, String channel) throws JSONException {
        // A second call returns here even with a different appId or channel, so the first header
        // stays.
        if (sender != null) {
            return;
        }
        JSONObject header = new JSONObject();
        header.put("aid", appId);
        header.put("channel", channel);
        header.put("package", context.getPackageName());
        BlockingQueue<QueueItem> queue = new LinkedBlockingQueue<>();
        // Holds the application context, so the sender keeps no activity alive.
        sender = new EventSender(context.getApplicationContext(), header, queue);
        sender.updateDeviceIds(com.bytedance.applog.a_2.h(), com.bytedance.applog.a_2.j());
        sender.start();
        // The queue has no capacity bound, so add never blocks or fails.
        queue.add(new FlushItem(false));
    }

    /** Keeps an event that could not be reported for the next upload. */
    public static void store(JSONObject event) {
        // Without a context the event is dropped, and nothing reports it.
        Context context = AppContext.getContext();
        if (context != null) {
            EventStoreProvider.get(context).add(event);
        }
    }
}
