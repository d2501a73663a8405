package com.ss.union.sdk.init.privacy;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.ss.union.b.aa;
import com.ss.union.b.ac;
import com.ss.union.b.e;
import com.ss.union.b.f;
import com.ss.union.b.q;
import com.ss.union.b.x;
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

    private WeakReference<Context> contextRef;

    /**
     * Only the application context is held, and weakly, so a checker that outlives its caller
     * never pins an Activity. The field is not read again here; package data comes from AppContext
     * instead.
     */
    public PrivacyPopupChecker(Context context) {
        contextRef = new WeakReference<>(context.getApplicationContext());
    }

    /**
     * 检查是否需要显示隐私保护弹窗
     * @param callback 结果回调
     */
    public void fetchPrivacyPopup(final PopupCallback callback) {
        // Every failure path, whether setup, network or parsing, reports false, so the caller
        // always gets exactly one answer and a failed check never forces the popup.
        try {
            x client = new x.a_2().a();

            q.a_2 paramBuilder = new q.a_2();
            paramBuilder.a("device_platform", "android");

            // 添加包名和版本信息
            try {
                // Package and version lookup is best effort. If it throws, the request still goes
                // out carrying only device_platform.
                String packageName = AppContext.getContext().getPackageName();
                paramBuilder.a("package", packageName);
                PackageInfo packageInfo = AppContext.getContext().getPackageManager()
                        .getPackageInfo(packageName, 0);
                if (packageInfo != null) {
                    paramBuilder.a("version_name", packageInfo.versionName);
                    // The version code is sent as a string through the form builder, e.g. 42
                    // becomes "42".
                    paramBuilder.a("version_code", "" + packageInfo.versionCode);
                }
            } catch (Throwable ignored) {
            }

            q params = paramBuilder.a();

            aa request = new aa.a_2()
                    .a(LoginUrls.popupUrl)
                    .a(params).b();

            client.a(request).a(new f() {
                @Override
                public void a(e call, IOException e) {
                    if (callback != null) {
                        callback.onResult(false);
                    }
                }

                @Override
                public void a(e call, ac response) throws IOException {
                    try {
                        // A missing "data" object or a missing "use_privacy_popup" flag both give
                        // false. A body that is not JSON lands in the catch below and also gives
                        // false.
                        String result = response.g().e();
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
