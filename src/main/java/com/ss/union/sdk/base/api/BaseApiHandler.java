/*
 * Base for API handlers that report results through a DataCallback. Its check methods report a
 * failure and return true so the caller can stop early. The callbackError and callbackSuccess
 * methods deliver results later through TaskScheduler. The parse methods read a JSON response
 * whose "message" must equal "success", reporting -202 failures inline otherwise.
 */
package com.ss.union.sdk.base.api;

import com.ss.union.game.sdk.GameSdk;
import com.ss.union.gamecommon.net.HttpError;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.login.sdk.callback.DataCallback;
import com.ss.union.sdk.base.AppContext;
import com.ss.union.sdk.base.ui.TaskScheduler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseApiHandler {

  /**
   * Returns true after reporting -204 when the SDK is not initialized. The callback must be
   * non-null.
   */
  protected <T> boolean checkSdkInitialized(DataCallback<T> callback) {
    if (!GameSdk.isInitialized()) {
      callback.onFailure(-204, "SDK还未初始化完成");
      return true;
    }
    return false;
  }

  protected <T> boolean checkNetwork(DataCallback<T> callback) {
    if (!NetworkUtils.isNetworkAvailable(AppContext.getContext())) {
      callback.onFailure(-205, "请检查网络连接");
      return true;
    }
    return false;
  }

  /**
   * Short-circuit evaluation checks the network first and reports at most one failure, so an
   * offline, uninitialized SDK gets only -205.
   */
  protected <T> boolean checkNetworkAndInit(DataCallback<T> callback) {
    return checkNetwork(callback) || checkSdkInitialized(callback);
  }

  protected <T> void callbackError(final HttpError error, final DataCallback<T> callback) {
    // Delivery is posted to TaskScheduler instead of running inline, so the callback fires after
    // this method returns.
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        callback.onFailure(error.getErrorCode(), error.getMessage());
      }
    });
  }

  protected <T> void callbackSuccess(final T data, final DataCallback<T> callback) {
    TaskScheduler.getInstance().post(new Runnable() {
      @Override
      public void run() {
        callback.onSuccess(data);
      }
    });
  }

  /**
   * Returns the "data" field as a JSON string, trying an object first and then an array. It
   * returns null after reporting -202 on a non-success message or bad JSON. On success with no
   * object or array data, it returns null without calling the callback.
   */
  protected <T> String parseDataJson(String content, DataCallback<T> callback) {
    try {
      JSONObject object = new JSONObject(content);
      String message = object.optString("message");
      if ("success".equals(message)) {
        JSONObject json = object.optJSONObject("data");
        if (json != null) {
          return json.toString();
        } else {
          JSONArray array = object.optJSONArray("data");
          if (array != null) {
            return array.toString();
          }
        }
      } else {
        // Failures here invoke the callback synchronously on the caller's thread, unlike
        // callbackError.
        callback.onFailure(-202, message);
      }
    } catch (JSONException e) {
      callback.onFailure(-202, e.getMessage());
    }
    return null;
  }

  /**
   * Returns true only when "message" is "success". Otherwise it reports -202 with the server
   * message or the parse error text.
   */
  protected <T> boolean parseSuccess(String content, DataCallback<T> callback) {
    try {
      JSONObject object = new JSONObject(content);
      String message = object.optString("message");
      if ("success".equals(message)) {
        return true;
      } else {
        callback.onFailure(-202, message);
      }
    } catch (JSONException e) {
      callback.onFailure(-202, e.getMessage());
    }
    return false;
  }

}
