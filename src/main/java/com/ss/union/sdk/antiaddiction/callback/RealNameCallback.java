/*
 * Reports an error, or changed real-name validity and adult status.
 */
package com.ss.union.sdk.antiaddiction.callback;

/*
 * 实名认证回调
 * */
public interface RealNameCallback {
    void onError(int code, String message);

    void onStatusChanged(boolean realNameValid, boolean isAdult);
}
