/*
 * Stand-in for the anti-cheat SDK: it keeps what it is told (config, device, user).
 */
package com.bytedance.gameprotect;

public class GameProtect {
    private static UserConfig config;
    private static String deviceId;
    private static String installId;
    private static String userId;

    public static void init(UserConfig userConfig) {
        config = userConfig;
    }

    public static void setDeviceInfo(String did, String iid) {
        deviceId = did;
        installId = iid;
    }

    public static void setUserInfo(int type, String uid) {
        userId = uid;
    }
}
