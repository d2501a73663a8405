/*
 * Asks a backend endpoint whether the privacy popup should be shown. fetchPrivacyPopup posts the
 * platform, package name and app version as a form and reads the data.use_privacy_popup flag from
 * the JSON reply. The answer arrives asynchronously through PopupCallback. Any failure, whether in
 * building the request, in the network call or in parsing, is reported to a non-null callback as
 * false instead of as an error.
 */
package com.ss.union.sdk.init.privacy;

import android.content.Context;
import android.content.pm.PackageInfo;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.common.api.HttpApi;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 隐私弹窗检查器
 * 访问后台接口，判断是否需要显示隐私保护弹窗
 */
public class PrivacyPopupChecker extends HttpApi {

    /**
     * Only the application context is kept, and weakly, so the checker does not hold on to an
     * activity.
     */
    private WeakReference<Context> contextRef;

    public PrivacyPopupChecker(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * 检查是否需要显示隐私保护弹窗
     * @param callback 结果回调
     */
    public void fetchPrivacyPopup(final PopupCallback callback) {
        try {
            // A new client is built for each check.
            OkHttpClient client = new OkHttpClient.Builder().build();

            FormBody.Builder paramBuilder = new FormBody.Builder();
            paramBuilder.add("device_platform", "android");

            // 添加包名和版本信息
            try {
                String packageName = AppContext.getContext().getPackageName();
                paramBuilder.add("package", packageName);
                PackageInfo packageInfo = AppContext.getContext().getPackageManager()
                        .getPackageInfo(packageName, 0);
                // If the package lookup fails, the request still goes out with the fields added
                // before the failure, at least device_platform.
                if (packageInfo != null) {
                    paramBuilder.add("version_name", packageInfo.versionName);
                    paramBuilder.add("version_code", "" + packageInfo.versionCode);
                }
            } catch (Throwable ignored) {
            }

            FormBody params = paramBuilder.build();

            Request request = new Request.Builder()
                    .url(LoginUrls.popupUrl)
                    .post(params).build();

            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (callback != null) {
                        // A network failure means no popup.
                        callback.onResult(false);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // This runs on an OkHttp worker thread, not the main thread, so receivers
                        // must switch threads before touching UI. A reply with no data object or
                        // no flag gives false; for example {"data":{}} yields false.
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject data = jsonObject.optJSONObject("data");
                        boolean usePrivacyPopup = false;
                        if (data != null) {
                            usePrivacyPopup = data.optBoolean("use_privacy_popup");
                        }
                        if (callback != null) {
                            callback.onResult(usePrivacyPopup);
                        }
                    } catch (Throwable e) {
                        if (callback != null) {
                            callback.onResult(false);
                        }
                    }
                }
            });
        } catch (Throwable e) {
            if (callback != null) {
                callback.onResult(false);
            }
        }
    }

    /**
     * 隐私弹窗检查结果回调
     */
    public interface PopupCallback {
        /**
         * 检查结果回调
         * @param needShow 是否需要显示隐私保护弹窗
         */
        void onResult(boolean needShow);
    }
}
