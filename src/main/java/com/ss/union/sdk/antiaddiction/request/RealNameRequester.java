/*
 * Sends four anti-addiction HTTP requests: remaining play time, real-name identification with a
 * signed token, identification with a user token, and an adult-status lookup. Each public method
 * builds a private task with a fixed URL and the caller's info object, then submits it. The base
 * task calls buildParams to turn that object into a string map. On a response it calls
 * parseObject, which writes the server's fields back into the same object. The caller therefore
 * reads results from the instance it passed in, with the MessageHandler as the callback.
 */
package com.ss.union.sdk.antiaddiction.request;

import android.content.Context;

import com.ss.union.gamecommon.util.HashUtils;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.sdk.antiaddiction.info.AdultStatusInfo;
import com.ss.union.sdk.antiaddiction.info.AntiAddictionInfo;
import com.ss.union.sdk.antiaddiction.info.RealNameData;
import com.ss.union.sdk.antiaddiction.info.TokenIdentifyInfo;
import com.ss.union.sdk.common.api.HttpApi;
import com.ss.union.sdk.common.api.model.BaseResult;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RealNameRequester extends HttpApi {
    private WeakReference<Context> contextRef;

    public RealNameRequester(Context context) {
        // Only the application context is kept, and only weakly; each task gets whatever the
        // reference still holds when the request method is called.
        this.contextRef = new WeakReference<>(context.getApplicationContext());
    }

    public void requestRemainingTime(MessageHandler callback, AntiAddictionInfo info) {
        new RemainingTimeTask(
                contextRef.get(),
                callback,
                LoginUrls.REMAINING_TIME_URL,
                info).submit();
    }

    public void requestIdentify(MessageHandler callback, RealNameData data) {
        new IdentifyTask(contextRef.get(), callback, LoginUrls.IDENTIFY_URL, data).submit();
    }

    public void requestTokenIdentify(MessageHandler callback, TokenIdentifyInfo data) {
        new IdentifySubmitTask(contextRef.get(), callback, LoginUrls.TOKEN_IDENTIFY_URL, data).submit();
    }

    public void requestAdultStatus(MessageHandler callback, AdultStatusInfo data) {
        new AdultStatusTask(contextRef.get(), callback, LoginUrls.ADULT_STATUS_URL, data).submit();
    }

    private class AdultStatusTask extends HttpApi.ListParamsTask {
        AdultStatusTask(Context context, MessageHandler callback, String url, AdultStatusInfo params) {
            super(context, callback, url, params);
        }

        @Override
        protected Map buildParams(BaseResult params) {
            return buildAdultParams((AdultStatusInfo) params);
        }

        @Override
        protected void parseObject(JSONObject o, BaseResult params) throws Exception {
            parseAdultStatus(o, (AdultStatusInfo) params);
        }

        protected void parseAdultStatus(JSONObject o, AdultStatusInfo params) throws Exception {
            // The server's has_identify_validated maps to realNameValid, and a missing key leaves
            // a flag false because optBoolean defaults to false.
            params.realNameValid = o.optBoolean("has_identify_validated");
            params.isAdult = o.optBoolean("is_adult");
        }

        protected Map<String, String> buildAdultParams(AdultStatusInfo params) {
            Map<String, String> m = new HashMap<>();
            // Only the app id and the a_2.h() value are sent; no user id or token goes with this
            // request.
            m.put("app_id", GameSdkCore.getInstance().getLocalAppId());
            m.put("device_id", com.bytedance.applog.a_2.h());
            return m;
        }
    }

    private class IdentifySubmitTask extends HttpApi.ListParamsTask {

        IdentifySubmitTask(Context context, MessageHandler callback, String url, TokenIdentifyInfo params) {
            super(context, callback, url, params);
        }

        @Override
        protected Map buildParams(BaseResult params) {
            // The cast makes this call resolve to the TokenIdentifyInfo overload below rather than
            // recurse into itself.
            return buildParams((TokenIdentifyInfo) params);
        }

        @Override
        protected void parseObject(JSONObject o, BaseResult params) throws Exception {
            parseResult(o, (TokenIdentifyInfo) params);
        }

        protected Map<String, String> buildParams(TokenIdentifyInfo params) {
            // All four user fields come from the caller's TokenIdentifyInfo, with the local app id
            // added.
            Map<String, String> m = new HashMap<>();
            m.put("user_id", params.userId);
            m.put("token", params.token);
            m.put("identify_code", params.identifyCode);
            m.put("identify_name", params.identifyName);
            m.put("app_id", GameSdkCore.getInstance().getLocalAppId());
            return m;
        }

        protected void parseResult(JSONObject o, TokenIdentifyInfo params) throws Exception {
            params.realNameValid = o.optBoolean("has_identify_validated");
            params.isAdult = o.optBoolean("is_adult");
        }
    }

    /*
     * 请求体不带 user_id，token 由签名生成
     * */
    private class IdentifyTask extends HttpApi.ListParamsTask {
        private RealNameData identifyInfo;
        private Context appContext;

        IdentifyTask(Context context, MessageHandler callback, String url, RealNameData params) {
            super(context, callback, url, params);
            // The same object is kept so buildSignature can read the name and code while the
            // params are being built.
            this.identifyInfo = params;
            this.appContext = context;
        }

        @Override
        protected Map buildParams(BaseResult params) {
            return buildIdentifyParams((RealNameData) params);
        }

        @Override
        protected void parseObject(JSONObject o, BaseResult params) throws Exception {
            // The cast assumes the object passed at construction, which is the same one held in
            // identifyInfo.
            parseIdentifyResult(o, (RealNameData) params);
        }

        protected Map<String, String> buildIdentifyParams(RealNameData params) {
            Map<String, String> m = new HashMap<>();
            m.put("identify_code", params.identifyCode);
            m.put("identify_name", params.identifyName);
            m.put("app_id", GameSdkCore.getInstance().getLocalAppId());
            // Seconds, not milliseconds: 12345678 ms becomes 12345. The one ts value goes both
            // into timestamp and into the signature, so the sent timestamp is exactly the one that
            // was signed.
            long ts = System.currentTimeMillis() / 1000;
            m.put("timestamp", ts + "");
            m.put("token", buildSignature(ts));
            // The device and the package that the signature covers.
            m.put("device_id", com.bytedance.applog.a_2.h());
            // The package name comes from the stored application context, the same value that
            // buildSignature signs.
            m.put("package", appContext.getPackageName());
            return m;
        }

        protected void parseIdentifyResult(JSONObject o, RealNameData params) throws Exception {
            params.realNameValid = o.optBoolean("has_identify_validated");
            params.isAdult = o.optBoolean("is_adult");
        }

        private String buildSignature(long timestamp) {
            // Concatenates name, code, app id, the a_2.h() value, package name and timestamp
            // between the same constant string at both ends, then hashes the result; changing the
            // order or any part changes the token.
            String md5Param = "SIGN_SALT_PLACEHOLDER"
                    + identifyInfo.identifyName
                    + identifyInfo.identifyCode
                    + GameSdkCore.getInstance().getLocalAppId()
                    + com.bytedance.applog.a_2.h()
                    + appContext.getPackageName()
                    + timestamp
                    + "SIGN_SALT_PLACEHOLDER";

            return HashUtils.hash(md5Param);
        }
    }

    private class RemainingTimeTask extends HttpApi.ListParamsTask {
        RemainingTimeTask(Context context, MessageHandler callback, String url, AntiAddictionInfo params) {
            super(context, callback, url, params);
        }

        @Override
        protected Map buildParams(BaseResult params) {
            return buildRemainingTimeParams((AntiAddictionInfo) params);
        }

        @Override
        protected void parseObject(JSONObject o, BaseResult params) throws Exception {
            parseRemainingTime(o, (AntiAddictionInfo) params);
        }

        protected Map<String, String> buildRemainingTimeParams(AntiAddictionInfo params) {
            Map<String, String> m = new HashMap<>();
            // Only an ACCOUNT source sends user_id and token; other sources send just app_id and
            // the type value from source.getValue().
            if (params.source == AntiAddictionInfo.AccountSource.ACCOUNT) {
                m.put("user_id", params.userId);
                m.put("token", params.token);
            }
            m.put("app_id", GameSdkCore.getInstance().getLocalAppId());
            m.put("type", params.source.getValue());
            return m;
        }

        protected void parseRemainingTime(JSONObject o, AntiAddictionInfo params) throws Exception {
            // A missing remaining_game_time becomes -1 rather than 0, which keeps an absent value
            // apart from no time left; missing boolean keys become false.
            params.remainingTime = o.optInt("remaining_game_time", -1);
            params.isLegalHoliday = o.optBoolean("is_legal_holiday");
            params.antiEnabled = o.optBoolean("anti_addiction_enabled");
            params.isAdult = o.optBoolean("is_adult");
            params.unverifiedLimit = o.optBoolean("unverified_limit");
            // startTime copies whatever serverTimestamp holds on the object when parsing runs;
            // this parser does not set it.
            params.startTime = params.serverTimestamp;
        }
    }
}
