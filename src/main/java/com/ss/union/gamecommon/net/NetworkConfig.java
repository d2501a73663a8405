package com.ss.union.gamecommon.net;

/**
 * The app id the network layer sends once the device id is known.
 */
public class NetworkConfig {
    /**
     * The field is volatile, so a value set on one thread is seen by network threads.
     */
    private static volatile String appId;

    public static void setAppId(String id) {
        appId = id;
    }
}
