package com.ss.union.sdk.feedback.model.api;

import com.ss.union.game.sdk.GameSdkCore;
import com.ss.union.gamecommon.net.HttpCallback;
import com.ss.union.gamecommon.net.HttpError;
import com.ss.union.gamecommon.net.KeyValue;
import com.ss.union.gamecommon.net.HttpUtils;
import com.ss.union.login.sdk.LoginUrls;
import com.ss.union.login.sdk.callback.DataCallback;
import com.ss.union.sdk.article.base.AppData;
import com.ss.union.sdk.base.ui.TaskScheduler;
import com.ss.union.sdk.feedback.bean.LGFeedbackStatus;
import com.ss.union.sdk.feedback.bean.UploadResult;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The feedback backend calls that answer a DataCallback, on the main thread: the unread count,
 * picture upload, the records, a record's detail and leaving a message.
 */
public class FeedbackApi {

    /** Who is asking: the app, the device and the logged-in user. */
    public static Map<String, String> identity() {
        // A new map on every call, so callers may add keys to it. form() drops any null value
        // before sending.
        Map<String, String> params = new HashMap<>();
        params.put("app_id", GameSdkCore.getInstance().getLocalAppId());
        params.put("device_id", com.bytedance.applog.a_2.h());
        params.put("open_id", AppData.getInstance().getLastOpenId());
        params.put("token", AppData.getInstance().getToken());
        return params;
    }

    /**
     * Null values are skipped, so a key is sent only when it has a value. The order follows the
     * map's iteration and is not fixed.
     */
    private static List<KeyValue> form(Map<String, String> values) {
        List<KeyValue> params = new ArrayList<>();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            if (entry.getValue() != null) {
                params.add(new KeyValue(entry.getKey(), entry.getValue()));
            }
        }
        return params;
    }

    /** Reads a reply's data into a result. */
    private interface Parser<T> {
        T parse(JSONObject data) throws Exception;
    }

    /**
     * The callback gets exactly one call, on success or failure, always through
     * TaskScheduler.post. A parse error becomes a failure with code -202 and the exception's
     * message.
     */
    private static <T> HttpCallback answer(final DataCallback<T> callback, final Parser<T> parser) {
        return new HttpCallback() {
            @Override
            public void onFailure(final HttpError error) {
                TaskScheduler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(error.getCode(), error.getMessage());
                    }
                });
            }

            @Override
            public void onSuccess(String response) {
                T result;
                try {
                    // optJSONObject gives null when "data" is missing. Each parser must then
                    // handle null or throw, and a throw ends as -202. The records and upload
                    // parsers read from data directly, so a reply without data fails there.
                    result = parser.parse(new JSONObject(response).optJSONObject("data"));
                } catch (Exception e) {
                    onFailure(new HttpError(-202, e.getMessage()));
                    return;
                }
                // Copied into a final local so the posted Runnable can use it.
                final T data = result;
                TaskScheduler.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(data);
                    }
                });
            }
        };
    }

    private static <T> void post(String url, Map<String, String> values, DataCallback<T> callback, Parser<T> parser) {
        HttpCallback answer = answer(callback, parser);
        // If queueing the request throws, the failure still goes through the same callback path.
        try {
            HttpUtils.getInstance().postFormAsync(url, form(values), answer);
        } catch (Exception e) {
            answer.onFailure(new HttpError(e.getMessage()));
        }
    }

    public void fetchStatus(DataCallback<LGFeedbackStatus> callback) {
        post(LoginUrls.FEEDBACK_STATUS_URL, identity(), callback, new Parser<LGFeedbackStatus>() {
            @Override
            public LGFeedbackStatus parse(JSONObject data) {
                LGFeedbackStatus status = new LGFeedbackStatus();
                // A reply without data counts as 0 unread.
                status.unreadReplyCount = data == null ? 0 : data.optInt("unread_reply_count");
                return status;
            }
        });
    }

    public void uploadPictures(File[] files, DataCallback<List<UploadResult>> callback) {
        // The identity values go as form fields next to the files, which are sent under the field
        // "pictures".
        HttpUtils.getInstance().uploadFiles(LoginUrls.FEEDBACK_UPLOAD_URL, form(identity()), "pictures", files,
                answer(callback, new Parser<List<UploadResult>>() {
                    @Override
                    public List<UploadResult> parse(JSONObject data) {
                        List<UploadResult> results = new ArrayList<>();
                        JSONArray urls = data.optJSONArray("urls");
                        for (int i = 0; urls != null && i < urls.length(); i++) {
                            UploadResult result = new UploadResult();
                            result.url = urls.optString(i);
                            results.add(result);
                        }
                        return results;
                    }
                }));
    }

    /** The player's feedbacks, newest first, as their JSON objects. */
    public void fetchRecords(DataCallback<List<JSONObject>> callback) {
        post(LoginUrls.FEEDBACK_RECORDS_URL, identity(), callback, new Parser<List<JSONObject>>() {
            @Override
            public List<JSONObject> parse(JSONObject data) {
                List<JSONObject> records = new ArrayList<>();
                JSONArray array = data.optJSONArray("records");
                for (int i = 0; array != null && i < array.length(); i++) {
                    records.add(array.optJSONObject(i));
                }
                return records;
            }
        });
    }

    /** One feedback with its replies and messages; reading it marks its replies read. */
    public void fetchDetail(String feedbackId, DataCallback<JSONObject> callback) {
        Map<String, String> values = identity();
        // feedback_id is added to a fresh identity map; if it is null, form() drops it.
        values.put("feedback_id", feedbackId);
        post(LoginUrls.FEEDBACK_DETAIL_URL, values, callback, new Parser<JSONObject>() {
            @Override
            public JSONObject parse(JSONObject data) {
                // The data object is returned as it is, which is null when the reply has none.
                return data;
            }
        });
    }

    public void leaveMessage(String feedbackId, String message, DataCallback<JSONObject> callback) {
        Map<String, String> values = identity();
        values.put("feedback_id", feedbackId);
        values.put("message", message);
        post(LoginUrls.FEEDBACK_MESSAGE_URL, values, callback, new Parser<JSONObject>() {
            @Override
            public JSONObject parse(JSONObject data) {
                return data;
            }
        });
    }
}
