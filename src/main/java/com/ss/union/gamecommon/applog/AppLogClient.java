package com.ss.union.gamecommon.applog;

import org.json.JSONObject;

/**
 * The items the batch sender takes from its queue.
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
}
