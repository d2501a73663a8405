package com.ss.union.login.sdk.params;

import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.gamecommon.net.KeyValue;
import com.ss.union.login.sdk.entity.constant.LoginType;
import com.ss.union.sdk.article.base.AppData;

import java.util.ArrayList;
import java.util.List;

/**
 * The form of a phone login: the app, the device, the login type and the kind of login (NORMAL,
 * or BIND with the visitor that keeps its account).
 */
public class LoginParams {
    /**
     * Only BIND adds the visitor's open id and token; any other key, NORMAL included, sends the
     * four common fields. type must not be null.
     */
    public static List<KeyValue> buildParams(String key, LoginType type) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("app_id", GameSdkCore.getInstance().getLocalAppId()));
        params.add(new KeyValue("device_id", com.bytedance.applog.a_2.h()));
        params.add(new KeyValue("login_type", type.getValue()));
        params.add(new KeyValue("type", key));
        if ("BIND".equals(key)) {
            params.add(new KeyValue("open_id", AppData.getInstance().getLastOpenId()));
            params.add(new KeyValue("token", AppData.getInstance().getToken()));
        }
        return params;
    }
}
