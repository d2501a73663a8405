/*
 * Sends login requests as form posts and reports each outcome to a handler the caller supplies.
 * autoLogin, startVisitorLogin and loginWithToken each build a parameter list and a result object,
 * then pass both to post, which attaches one callback to the asynchronous request. That callback
 * fills either the user or the error fields of the result and saves any third-party scope to the
 * SDK preferences. send then posts the filled result as the message object.
 */
package com.ss.union.login.sdk.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.gamecommon.net.HttpCallback;
import com.ss.union.gamecommon.net.HttpError;
import com.ss.union.gamecommon.net.KeyValue;
import com.ss.union.gamecommon.net.HttpUtils;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.entity.LoginResult;
import com.ss.union.login.sdk.entity.VisitorLoginResult;
import com.ss.union.login.sdk.entity.constant.LoginType;
import com.ss.union.login.sdk.model.User;
import com.ss.union.sdk.article.base.AppData;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The backend logins that need no page: token auto login, visitor login and a third-party token
 * login. Each answers through the handler: 10 on success, 11 on failure.
 */
public class LoginHelper {

    /** Logs a saved user in again; the token is the one stored with that user, if any. */
    public static void autoLogin(Context context, Handler handler, String userId, String loginType, String deviceId) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("user_id", userId));
        params.add(new KeyValue("login_type", loginType));
        params.add(new KeyValue("device_id", deviceId));
        User saved = AppData.getInstance().getUser();
        // The saved token is added only when the stored user has the same id; with another id, or
        // with no stored user, the request goes without a token.
        if (saved != null && userId != null && userId.equals(saved.userId)) {
            params.add(new KeyValue("token", saved.token));
        }
        LoginResult result = new LoginResult();
        // loginType is set before the request, so it is present on both the success message and
        // the failure message.
        result.loginType = loginType;
        post(LoginUrls.AUTO_LOGIN_URL, params, handler, result);
    }

    /** Logs in the visitor of this device, made on first use. */
    public static void startVisitorLogin(Context context, Handler handler) {
        List<KeyValue> params = new ArrayList<>();
        // The device_id sent is the value of com.bytedance.applog.a_2.h() when this method is
        // called; no user id or token goes with it.
        params.add(new KeyValue("device_id", com.bytedance.applog.a_2.h()));
        post(LoginUrls.VISITOR_LOGIN_URL, params, handler, new VisitorLoginResult());
    }

    /** Logs in with a token another platform gave. */
    public void loginWithToken(Handler handler, String accessToken, LoginType type) {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("access_token", accessToken));
        params.add(new KeyValue("login_type", type.getValue()));
        params.add(new KeyValue("device_id", com.bytedance.applog.a_2.h()));
        LoginResult result = new LoginResult();
        result.loginType = type.getValue();
        post(LoginUrls.TOKEN_LOGIN_URL, params, handler, result);
    }

    /**
     * result must be a LoginResult or a VisitorLoginResult, since any other object makes the casts
     * below throw ClassCastException. The same instance the caller created is filled and then sent
     * to the handler.
     */
    private static void post(String url, List<KeyValue> params, final Handler handler, final Object result) {
        HttpCallback callback = new HttpCallback() {
            @Override
            public void onFailure(HttpError error) {
                if (result instanceof LoginResult) {
                    LoginResult r = (LoginResult) result;
                    r.errorCode = error.getCode();
                    r.errorMsg = error.getMessage();
                    // errorDetail holds the request's log id, not a readable message.
                    r.errorDetail = error.getLogId();
                } else {
                    VisitorLoginResult r = (VisitorLoginResult) result;
                    r.errorCode = error.getCode();
                    r.errorMsg = error.getMessage();
                    r.errorDetail = error.getLogId();
                }
                send(handler, 11, result);
            }

            @Override
            public void onSuccess(String response) {
                User user;
                try {
                    // Invalid JSON throws here. A response with no data object also ends in the
                    // catch below, because data.optJSONObject then runs on null. Every such
                    // exception is reported as failure code -18 with the exception's message.
                    JSONObject data = new JSONObject(response).optJSONObject("data");
                    user = User.parse(data);
                    JSONObject scope = data.optJSONObject("third_party_scope");
                    // The scope is stored only when the response has one, so a response without it
                    // leaves any earlier stored scope in place, and
                    // AbsMobileFragment.isDouyinAuthorized reads that stored value.
                    if (scope != null) {
                        GameSdkCore.getInstance().getPrefs().edit().putString("third_party_scope", scope.toString()).apply();
                    }
                } catch (Exception e) {
                    // Calling onFailure here reuses the error path, so this response produces
                    // message 11 and never 10.
                    onFailure(new HttpError(-18, e.getMessage()));
                    return;
                }
                if (result instanceof LoginResult) {
                    ((LoginResult) result).user = user;
                } else {
                    ((VisitorLoginResult) result).user = user;
                }
                send(handler, 10, result);
            }
        };
        try {
            HttpUtils.getInstance().postFormAsync(url, params, callback);
        } catch (Exception e) {
            // If postFormAsync throws before the request starts, the error goes through the same
            // callback, so the caller sees this failure as message 11 as well.
            callback.onFailure(new HttpError(e.getMessage()));
        }
    }

    private static void send(Handler handler, int what, Object obj) {
        // With a null handler the result is dropped and no one is told.
        if (handler != null) {
            // obtainMessage takes a pooled Message bound to this handler, and the handler's own
            // thread runs handleMessage.
            Message message = handler.obtainMessage(what);
            message.obj = obj;
            handler.sendMessage(message);
        }
    }
}
