/*
 * Sends the two nickname calls, fetching a random suggestion and saving a chosen name, and hands
 * the results to a DataCallback. Both calls post the same four form fields built from the app id,
 * package name, stored token and last open id, and the update also adds the nickname. Server
 * responses are parsed on the TaskScheduler's thread: a "data" object counts as success, anything
 * else fails with -202 and the server's message. Once an update succeeds, the name is also written
 * into the locally stored user before the callback runs.
 */
package com.ss.union.login.sdk.module.user.api;

import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.gamecommon.net.HttpCallback;
import com.ss.union.gamecommon.net.KeyValue;
import com.ss.union.gamecommon.net.HttpError;
import com.ss.union.gamecommon.net.HttpUtils;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.callback.DataCallback;
import com.ss.union.login.sdk.model.User;
import com.ss.union.login.sdk.module.user.model.NickNameInfo;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.api.BaseApiHandler;
import com.ss.union.sdk.base.ui.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NickNameRequest extends BaseApiHandler
{
    public void requestRandomNickName(String packageName, final DataCallback<String> callback)
    {
        // When checkSdkInitialized returns true, no request is sent and the method returns
        // straight away.
        if (checkSdkInitialized(callback))
        {
            return;
        }
        List<KeyValue> params = buildParams(GameSdkCore.getInstance().getLocalAppId(), packageName, AppData.getInstance().getToken(),
                AppData.getInstance().getLastOpenId());
        try
        {
            // The post is asynchronous. An exception thrown while starting it is caught at the end
            // of this method and reported as -202 on the calling thread, not through the
            // scheduler.
            HttpUtils.getInstance().postFormAsync(LoginUrls.NICK_NAME_RANDOM, params, new HttpCallback()
            {
                @Override
                public void onFailure(HttpError e)
                {
                    // Network failures go through the base handler's callbackError instead of
                    // being posted here as the update call does.
                    callbackError(e, callback);
                }

                @Override
                public void onSuccess(final String response)
                {
                    // Parsing and the callback both run inside the scheduled task, not on the
                    // network callback's thread.
                    TaskScheduler.getInstance().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                JSONObject jsonObject = new JSONObject(response);
                                String message = jsonObject.optString("message");
                                JSONObject data = jsonObject.optJSONObject("data");
                                // A response such as a message with no "data" object fails with
                                // -202 and that message. Text that is not valid JSON fails with
                                // -202 and the parser's message.
                                if (data != null)
                                {
                                    // optString returns an empty string when "nickname" is
                                    // missing, so success can carry an empty name.
                                    callback.onSuccess(data.optString("nickname"));
                                } else
                                {
                                    callback.onFailure(-202, message);
                                }
                            } catch (JSONException ex)
                            {
                                callback.onFailure(-202, ex.getMessage());
                            }
                        }
                    });
                }
            });
        } catch (Exception e)
        {
            callback.onFailure(-202, e.getMessage());
        }
    }

    public void updateNickName(String packageName,final String nickName, final DataCallback<NickNameInfo> callback)
    {
        if (checkSdkInitialized(callback))
        {
            return;
        }
        List<KeyValue> params = buildParams(GameSdkCore.getInstance().getLocalAppId(), packageName, AppData.getInstance().getToken(),
                AppData.getInstance().getLastOpenId());
        // The nickname is added after the four common fields. It is sent exactly as given, because
        // validation happens in the caller.
        params.add(new KeyValue("nickname", nickName));
        try
        {
            HttpUtils.getInstance().postFormAsync(LoginUrls.NICK_NAME_UPDATE, params, new HttpCallback()
            {
                @Override
                public void onFailure(final HttpError e)
                {
                    // Failures keep the HTTP error's own code and message, and the callback is
                    // posted to the scheduler, as it is on success.
                    TaskScheduler.getInstance().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            callback.onFailure(e.getCode(), e.getMessage());
                        }
                    });
                }

                @Override
                public void onSuccess(final String response)
                {
                    TaskScheduler.getInstance().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                JSONObject jsonObject = new JSONObject(response);
                                String message = jsonObject.optString("message");
                                JSONObject data = jsonObject.optJSONObject("data");
                                if (data != null)
                                {
                                    NickNameInfo info=new NickNameInfo();
                                    // Only the nickname field of the server's reply is copied into
                                    // the result.
                                    info.nickName=data.optString("nickname");
                                    // The locally stored user gets the nickname that was sent, not
                                    // the one the server returned, before the callback runs.
                                    saveNickNameToUser(nickName);
                                    callback.onSuccess(info);
                                } else
                                {
                                    callback.onFailure(-202, message);
                                }
                            } catch (JSONException ex)
                            {
                                callback.onFailure(-202, ex.getMessage());
                            }
                        }
                    });
                }
            });
        } catch (Exception e)
        {
            callback.onFailure(-202, e.getMessage());
        }
    }

    /**
     * Does nothing when no user is stored and ignores any exception, so a local save that fails
     * never turns a server success into a failure.
     */
    private void saveNickNameToUser(String nickName){
        try
        {
            User user=AppData.getInstance().getUser();
            if(user!=null){
                user.nickname=nickName;
                AppData.getInstance().updateUser(user,true);
            }
        } catch (Exception e)
        {
        }
    }

    /**
     * Field names and order are shared by both requests, and null values are passed into KeyValue
     * as they are.
     */
    private List<KeyValue> buildParams(String appId, String packageName, String token, String openId)
    {
        List<KeyValue> params = new ArrayList<>();
        params.add(new KeyValue("app_id", appId));
        params.add(new KeyValue("package", packageName));
        params.add(new KeyValue("token", token));
        params.add(new KeyValue("open_id", openId));
        return params;
    }
}
