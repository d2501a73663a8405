/*
 * Runs one HTTP request per task object as a PriorityTask and reports the outcome through a
 * MessageHandler. run calls performRequest, which checks the Context and the network, gets the
 * response text from the subclass's encodeBody using the map from buildParams, then reads the JSON
 * envelope's message field and hands the envelope to parseResponse. The intermediate classes fix
 * whether data is read as a JSON object or an array, and the public ones fix how the request
 * string is built, so a concrete task supplies only buildParams and the parse method. One result
 * object is filled in along the way and finally sent as the message payload.
 */
package com.ss.union.sdk.common.api;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;

import com.ss.union.gamecommon.PriorityTask;
import com.ss.union.gamecommon.net.KeyValue;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.MessageHandler;
import com.ss.union.gamecommon.util.NetworkUtils;
import com.ss.union.gamecommon.util.ResourceHelper;
import com.ss.union.gamecommon.util.StringUtils;
import com.ss.union.gamecommon.util.UrlBuilder;
import com.ss.union.sdk.article.base.util.AppUtil;
import com.ss.union.sdk.common.api.model.BaseResult;

import java.lang.ref.WeakReference;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpApi {

  /**
   * @param <T> T extends BaseResult
   */
  public abstract static class FormPostTask<T extends BaseResult> extends ArrayDataTask<T> {

    protected FormPostTask(
        Context context, MessageHandler handler, String url, T baseResult) {
      super(context, handler, url, baseResult);
    }

    /**
     * Entries with an empty key or value are dropped; the rest go onto the url through UrlBuilder,
     * and the string NetworkUtils.trimBody returns for it, given 204800, is what performRequest
     * parses as the JSON response.
     */
    @Override
    protected final String encodeBody(String url, Map<String, String> params) throws Exception {
      UrlBuilder urlBuilder = new UrlBuilder(url);
      if (params != null) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
          if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
            urlBuilder.addParam(entry.getKey(), entry.getValue());
          }
        }
      }
      return NetworkUtils.trimBody(204800, urlBuilder.toString());
    }
  }

  /**
   * @param <T> T extends BaseResult
   */
  public abstract static class ListParamsTask<T extends BaseResult> extends ObjectDataTask<T> {

    protected ListParamsTask(
        Context context, MessageHandler handler, String url, T baseResult) {
      super(context, handler, url, baseResult);
    }

    /**
     * Same filtering as FormPostTask, but the kept pairs become KeyValue items in map iteration
     * order, and the string NetworkUtils.appendParams returns is what performRequest parses as the
     * response.
     */
    @Override
    protected final String encodeBody(String url, Map<String, String> params) throws Exception {
      List<KeyValue> data = new ArrayList<>();
      if (params != null) {
        for (Map.Entry<String, String> entry : params.entrySet()) {
          if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
            data.add(new KeyValue(entry.getKey(), entry.getValue()));
          }
        }
      }
      return NetworkUtils.appendParams(url, data);
    }
  }

  private abstract static class ObjectDataTask<T extends BaseResult> extends BaseApiTask<T> {

    ObjectDataTask(Context context, MessageHandler handler, String url, T baseResult) {
      super(context, handler, url, baseResult);
    }

    /**
     * A missing or non-object data field leaves the result as performRequest left it, yet the
     * request still counts as a success.
     */
    @Override
    protected void parseResponse(JSONObject response, BaseResult baseResult) throws Exception {
      JSONObject data = response.optJSONObject("data");
      if (data != null) {
        parseObject(data, result);
      }
    }

    protected abstract void parseObject(JSONObject jsonObject, T baseResult) throws Exception;
  }

  private abstract static class ArrayDataTask<T extends BaseResult> extends BaseApiTask<T> {

    protected ArrayDataTask(Context context, MessageHandler handler, String url, T baseResult) {
      super(context, handler, url, baseResult);
    }

    @Override
    protected void parseResponse(JSONObject response, BaseResult baseResult) throws Exception {
      JSONArray data = response.optJSONArray("data");
      if (data != null) {
        parseArray(data, result);
      }
    }

    protected abstract void parseArray(JSONArray jsonArray, T baseResult) throws Exception;
  }

  /**
   * @param <T> T extends BaseResult
   */
  private abstract static class BaseApiTask<T extends BaseResult> extends PriorityTask {

    /**
     * Held weakly so a queued task does not keep the Context alive; performRequest fails with -18
     * once it has been collected.
     */
    protected WeakReference<Context> contextRef;
    protected MessageHandler handler;
    protected T result;
    protected String url;

    BaseApiTask(Context context, MessageHandler handler, String url, T baseResult) {
      this.contextRef = new WeakReference<>(context);
      this.handler = handler;
      this.result = baseResult;
      this.url = url;
    }

    /**
     * Any Throwable, including a JSON parse error or a missing message field, becomes an error
     * code from AppUtil and is reported as failure; with no handler the outcome is dropped.
     */
    @Override
    public final void run() {
      boolean ret;
      try {
        ret = performRequest();
      } catch (Throwable throwable) {
        result.errorCode = AppUtil.getApiErrorCode(contextRef.get(), throwable);
        ret = false;
      }
      if (handler != null) {
        // 10 reports success, 11 reports failure
        Message msg = handler.obtainMessage(ret ? 10 : 11);
        msg.obj = result;
        handler.sendMessage(msg);
      }
    }

    private boolean performRequest() throws Exception {
      Context context = contextRef.get();
      if (context == null) {
        result.errorCode = -18;
        return false;
      }
      NetworkUtils.NetworkType type = NetworkUtils.getNetworkType(context);
      // Resolved before the network check because both the offline branch and the timeout branch
      // below use this text.
      String networkErrorTips =
          context.getString(
              ResourceHelper.getInstance().getResourceId("string", "game_sdk_network_error_tips"));
      if (type == NetworkUtils.NetworkType.NONE) {
        result.errorCode = -12;
        result.errorMsg = networkErrorTips;
        return false;
      }

      String response = null;
      try {
        response = encodeBody(url, buildParams(result));
      } catch (Exception e) {
        result.errorCode = -18;
        result.errorMsg = e.getMessage();
        if (e instanceof SocketTimeoutException) {
          result.errorMsg = networkErrorTips;
        }
      }

      if (StringUtils.isEmpty(response)) {
        result.errorCode = -18;
        return false;
      }

      JSONObject jsonObject = new JSONObject(response);
      String message = jsonObject.getString("message");
      // Falls back to the device clock in whole seconds, milliseconds divided by 1000, when the
      // server omits the field.
      result.serverTimestamp = jsonObject.optLong("server_timestamp", System.currentTimeMillis() / 1000L);
      if ("success".equals(message)) {
        parseResponse(jsonObject, result);
        return true;
      } else if ("error".equals(message)) {
        result.logId = jsonObject.optString("logid");
        // Unlike the optional lookups around it, a missing data object throws here, and run then
        // reports failure with AppUtil's code; error_code below defaults to the code the result
        // already held.
        JSONObject data = jsonObject.getJSONObject("data");
        if ("session_expired".equals(data.optString("name"))) {
          result.errorCode = -24;
          return false;
        }
        result.errorCode = data.optInt("error_code", result.errorCode);
        result.errorMsg = data.optString("error_msg");
      }

      // Reached for an error envelope and for any message other than success or error; in that
      // last case errorCode is left unchanged.
      Logger.d("AbsHttpApiThread", "request failed: " + url + " ->\n" + response);
      return false;
    }

    protected abstract Map<String, String> buildParams(T result);

    protected abstract String encodeBody(String url, Map<String, String> params) throws Exception;

    protected abstract void parseResponse(JSONObject jsonObject, T baseResult) throws Exception;
  }
}
