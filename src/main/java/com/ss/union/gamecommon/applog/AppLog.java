package com.ss.union.gamecommon.applog;

/**
 * Tells a listener the device id once the analytics SDK has it.
 */
public class AppLog {
    public interface DataChangeListener {
        void onDataChanged(String deviceId);
    }

    public static void register(final DataChangeListener listener) {
        // A new loader runs on each call, so every register fetches again. Only the first id
        // reaches the listener.
        new DeviceIdLoader().fetchIds(new DeviceIdLoader.IdCallback() {
            @Override
            public void onIds(String did, String ids) {
                listener.onDataChanged(did);
            }
        });
    }
}
