package com.ss.union.login.sdk.params;

import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.gamecommon.net.HttpParam;
import com.ss.union.login.sdk.entity.constant.LoginType;
import com.ss.union.sdk.article.base.AppData;

import java.util.ArrayList;
import java.util.List;

/**
 * The form of a phone login: the app, the device, the login type and the kind of login (NORMAL,
 * or BIND with the visitor that keeps its account).
 */
public class LoginParams {
    public static List<HttpParam> buildParams(String key, LoginType type) {
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("app_id", GameSdkCore.getTtAppId().getLocalAppId()));
        params.add(new HttpParam("device_id", com.bytedance.applog.a_2.h()));
        params.add(new HttpParam("login_type", type.getValue()));
        params.add(new HttpParam("type", key));
        if ("BIND".equals(key)) {
            params.add(new HttpParam("open_id", AppData.getInstance().getLastOpenId()));
            params.add(new HttpParam("token", AppData.getInstance().getToken()));
        }
        return params;
    }
}
