/*
 * Background thread that takes items from a shared queue and uploads analytics data over HTTP. A
 * flush item uploads all events held in the EventStore in one batch and clears them on success. An
 * event item posts a single event, and an OAID item updates the common header. Every payload
 * embeds one mutable header JSON object: the update methods change it under this object's lock,
 * and the senders serialize it under the same lock. Each upload tries at most twice, only an
 * IOException leads to the second try, and stopReaper() ends the loop.
 */
package com.ss.union.gamecommon.applog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.sdk.common.storage.EventStoreProvider;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.BlockingQueue;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * AppLog数据上报
 */
public class EventSender extends Thread {
    /**
     * run() reads this after an interrupt to tell a stop request apart from any other interrupt.
     */
    private volatile boolean stopped = false;
    private final Context context;
    /**
     * Shared by every payload and changed only by the synchronized update methods below.
     */
    private final JSONObject header;
    private final boolean debug;
    private final BlockingQueue<AppLogClient.QueueItem> queue;
    private String getServerUrl() {
        return LoginUrls.APP_LOG_URL;
    }
    private EventStore getPendingEvents(Context context) {
        return EventStoreProvider.get(context);
    }

    EventSender(Context context, JSONObject header, BlockingQueue<AppLogClient.QueueItem> queue) {
        super("LogReaper");
        this.context = context;
        this.header = header;
        this.debug = false;
        this.queue = queue;
    }

    /**
     * Overwrites the two id keys, so every later payload carries the new values; JSON errors are
     * swallowed.
     */
    synchronized void updateDeviceIds(String deviceID, String installID) {
        try {
            header.put("bd_did", deviceID);
            header.put("install_id", installID);
        } catch (Exception e) {
            if (debug) {
                Logger.warn("LGAppLog", "updateDeviceIDAndInstallID exception: " + e);
            }
        }
    }

    /**
     * Skips a null map, empty keys and null values, and replaces any key already in the header. An
     * exception stops the loop partway through, and entries applied before it stay in the header.
     */
    synchronized void addHeaders(Map<String, Object> headers) {
        try {
            if (headers != null && !headers.isEmpty()) {
                for (Map.Entry<String, Object> entry : headers.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (!TextUtils.isEmpty(key) && value != null) {
                        header.put(key, value);
                    }
                }
            }
        } catch (Exception e) {
            Logger.error("LGAppLog", "addHeaderInfo()" + Log.getStackTraceString(e));
        }
    }

    synchronized void updateOaid(String oaid) {
        try {
            header.put("oaid", oaid);
        } catch (Exception e) {
            Logger.warn("LGAppLog", "updateOaid exception: " + e);
        }
    }

    /**
     * Null and unknown item types are ignored, and a flush with skipUpload set does nothing.
     */
    private void handleQueueItem(AppLogClient.QueueItem queueItem) {
        if (queueItem == null) {
            return;
        }
        if (queueItem instanceof AppLogClient.FlushItem) {
            AppLogClient.FlushItem sendLogItem = (AppLogClient.FlushItem) queueItem;
            if (!sendLogItem.skipUpload) {
                sendPendingEvents();
            }
        } else if (queueItem instanceof AppLogClient.EventItem) {
            sendEvent((AppLogClient.EventItem) queueItem);
        } else if (queueItem instanceof AppLogClient.OaidItem) {
            AppLogClient.OaidItem oaidItem = (AppLogClient.OaidItem) queueItem;
            updateOaid(oaidItem.oaid);
        }
    }

    private void sendEvent(AppLogClient.EventItem event) {
        if (event == null) {
            return;
        }
        // With no network the method returns, and this event is neither sent nor kept here.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        try {
            JSONObject events = new JSONObject();
            // The header object itself is stored rather than a copy, so toString below reads its
            // current contents.
            events.put("header", header);
            events.put("event", event.data);
            String rawData;
            // The header is read under the same lock as the update methods write it.
            synchronized (this) {
                rawData = events.toString();
            }
            // At most two attempts. An IOException on the first attempt leads to one more try. A
            // false result or any other error ends the loop at once, and the event is not sent.
            for (int retry = 0; retry < 2; retry++) {
                boolean rebuild = false;
                try {
                    boolean result = postPayload(LoginUrls.APP_LOG_EVENT_URL, rawData);
                    if (result) {
                        return;
                    }
                } catch (IOException e) {
                    rebuild = true;
                } catch (Throwable throwable) {
                    rebuild = false;
                    Log.e("LGAppLog", "send event exception: " + throwable);
                }
                if (!rebuild) {
                    return;
                }
            }
        } catch (Exception e) {
            Logger.warn("LGAppLog", "send event exception: " + e);
        }
    }

    private void sendPendingEvents() {
        // Without a network the stored events stay in the store for a later flush.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return;
        }
        try {
            EventStore holder = getPendingEvents(context);
            JSONObject upload = new JSONObject();
            upload.put("magic_tag", "ss_app_log");
            upload.put("header", header);
            JSONArray events = holder.getEvents();
            // An empty store sends nothing and skips serializing the header.
            if (events.length() <= 0) {
                return;
            }
            upload.put("event", events);
            String rawData;
            // The header is read under the same lock as the update methods write it.
            synchronized (this) {
                rawData = upload.toString();
            }
            if (debug) {
                Log.e("LGAppLog", "sendEvent: log ---" + rawData);
            }
            // Same two-attempt rule as sendEvent. When both attempts fail, the events stay in the
            // store for the next flush.
            for (int retry = 0; retry < 2; retry++) {
                boolean rebuild = false;
                try {
                    boolean ret = postPayload(getServerUrl(), rawData);
                    if (debug) {
                        Log.e("LGAppLog", "sendEvent:  the result of event for send is " + ret);
                    }
                    if (ret) {
                        // Sent events leave the store, so each is uploaded once.
                        holder.clear(events.length());
                        return;
                    }
                } catch (IOException e) {
                    rebuild = true;
                } catch (Throwable throwable) {
                    rebuild = false;
                    Log.e("LGAppLog", "send event exception: " + throwable);

                }
                if (!rebuild) {
                    return;
                }
            }
        } catch (Exception e) {
            Logger.warn("LGAppLog", "send event exception: " + e);
        }
    }

    /**
     * Posts the payload as gzip-compressed UTF-8 JSON. It counts as sent only when the response
     * has magic_tag "ss_app_log" and message "success". A null or empty response returns false,
     * and a non-JSON response throws a JSON error, not an IOException, so the caller does not
     * retry.
     */
    private boolean postPayload(String url, String payload) throws Throwable {
        String response = NetworkUtils.post(url, payload.getBytes("UTF-8"), NetworkUtils.CompressType.GZIP,
                "application/json; charset=utf-8");
        if (response == null || response.length() == 0) {
            return false;
        }
        if (debug) {
            Logger.debug("LGAppLog", "app_log response: " + response);
        }
        JSONObject json = new JSONObject(response);
        boolean success = "ss_app_log".equals(json.optString("magic_tag")) && "success".equals(json.optString("message"));
        if (success) {
            try {
                long serverTime = json.optLong("server_time");
                if (serverTime > 0) {
                    JSONObject time = new JSONObject();
                    time.put("server_time", serverTime);
                    time.put("local_time", System.currentTimeMillis() / 1000);
                }
            } catch (Exception ignored) {

            }
        }
        return success;
    }

    @Override
    public void run() {
        // Blocks on take() and handles one item at a time. An interrupt that did not come from
        // stopReaper() is swallowed, and the loop continues.
        for (; ; ) {
            try {
                AppLogClient.QueueItem e = queue.take();
                handleQueueItem(e);
            } catch (InterruptedException e) {
                if (stopped) {
                    return;
                }
            }
        }
    }

    /**
     * Sets the flag before interrupting so the catch in run() sees it. If the thread is busy with
     * an item, the interrupt stays pending, its next take() throws, and the thread exits.
     */
    public void stopReaper() {
        stopped = true;
        interrupt();
    }
}
