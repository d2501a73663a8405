/*
 * Keeps one shared OkHttpClient, built when the class loads, and sends the SDK's GET, form-post
 * and multipart requests through it. The client uses 10-second timeouts, HTTP/1.1 only, a
 * persistent cookie store and three application interceptors in a fixed order. The synchronous
 * methods block and return the body string, adding a logid when the call did not succeed. The
 * asynchronous methods report through HttpCallback. Every parser counts a call as successful only
 * when the JSON field "message" equals "success". Otherwise it reads data.error_code and
 * data.error_msg, or falls back to fixed negative codes.
 */
package com.ss.union.gamecommon.net;

import android.content.Context;
import android.text.TextUtils;

import com.ss.union.game.sdk.GameSdkCore;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Callback;
import okhttp3.Call;
import okhttp3.JavaNetCookieJar;
import okhttp3.logging.HttpLoggingInterceptor;
import com.ss.union.gamecommon.util.Logger;
import com.ss.union.gamecommon.util.UrlBuilder;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    /**
     * The instance holds no state of its own. Every field it works with is static and shared by
     * all callers.
     */
    private static HttpUtils instance = new HttpUtils();
    /**
     * This stays null if initClient fails. getClient then throws, while the request methods below
     * read the field directly.
     */
    private static OkHttpClient httpClient;
    private static SslUtils.SslSettings sslSettings = SslUtils.getSslSettings();
    private static CookieJarImpl cookieJar = new CookieJarImpl();
    private static RetryInterceptor retryInterceptor = new RetryInterceptor();
    private static CommonParamInterceptor commonParamInterceptor = new CommonParamInterceptor();
    public static String tag = "j";

    public static HttpUtils getInstance() {
        return instance;
    }

    static {
        // Runs once when the class loads. GameSdkCore must already hold a context by then, or the
        // cookie store setup throws and httpClient stays null.
        initClient();
    }

    /**
     * Application interceptors run in the order they are added: cookieJar is outermost, then
     * retryInterceptor, then commonParamInterceptor. The logging interceptor is a network
     * interceptor, so it sees each request as it goes out on the wire.
     */
    private static void initClient() {
        try {
            // ACCEPT_ALL stores cookies from any host into the persistent store, and
            // JavaNetCookieJar passes them to OkHttp.
            CookieManager cookieManager = new CookieManager(new PersistentCookieStore(GameSdkCore.getInstance().getContext()), CookiePolicy.ACCEPT_ALL);
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10000L, TimeUnit.MILLISECONDS)
                    .readTimeout(10000L, TimeUnit.MILLISECONDS)
                    .writeTimeout(10000L, TimeUnit.MILLISECONDS)
                    .protocols(Collections.unmodifiableList(Collections.singletonList(Protocol.HTTP_1_1)))
                    .hostnameVerifier(SslUtils.hostnameVerifier)
                    .cookieJar(new JavaNetCookieJar(cookieManager))
                    .sslSocketFactory(sslSettings.sslSocketFactory, sslSettings.trustManager)
                    .addInterceptor(cookieJar)
                    .addInterceptor(retryInterceptor)
                    .addInterceptor(commonParamInterceptor)
                    .addNetworkInterceptor(new HttpLoggingInterceptor(
                            new HttpLoggingInterceptor.Logger() {
                                @Override
                                public void log(String message) {

                                    // Output needs both conditions: the level chosen below must be
                                    // above NONE, and the platform must allow VERBOSE logging for
                                    // the "SSRetrofit" tag.
                                    if (android.util.Log.isLoggable("SSRetrofit", android.util.Log.VERBOSE)) {
                                        Logger.debug("Retrofit", message);
                                    }
                                }
                            })
                            .setLevel(com.ss.union.sdk.article.base.util.AppUtil.isDebuggable(com.ss.union.sdk.base.AppContext.getContext())
                                    ? HttpLoggingInterceptor.Level.BODY
                                    : HttpLoggingInterceptor.Level.NONE))
                    .build();
        } catch (Exception e) {
            // The failure is only printed and nothing is rethrown. Because the static initializer
            // runs only once, the client is not rebuilt later.
            e.printStackTrace();
        }
    }


    /**
     * The exception message is fixed text and names a method that is not in this class.
     */
    private static <T> T requireNonNull(T obj) {
        if (obj == null)
            throw new NullPointerException("please call OkHttpUtils.getInstance() for OkHttpClient!");
        return obj;
    }

    public OkHttpClient getClient() {
        return requireNonNull(httpClient);
    }

    /**
     * Pairs with an empty key or an empty value are left out, and a null or empty list gives an
     * empty form. For example, [("a","1"),("b","")] encodes as "a=1".
     */
    static RequestBody buildFormBody(List<? extends KeyValue> data) {
        FormBody.Builder builder = new FormBody.Builder();
        if (data != null && !data.isEmpty()) {
            for (KeyValue d : data) {
                if (!TextUtils.isEmpty(d.getKey()) && !TextUtils.isEmpty(d.getValue())) {
                    builder.add(d.getKey(), d.getValue());
                }
            }
        }
        return builder.build();
    }

    /**
     * Takes a single header and skips it if either part is empty. The call blocks, and the body is
     * run through parseResponse.
     */
    public String getWithHeader(String uri, KeyValue header) throws IOException, JSONException {
        Request.Builder builder = new Request.Builder();
        if (header != null) {
            if (!TextUtils.isEmpty(header.getKey()) && !TextUtils.isEmpty(header.getValue())) {
                builder.addHeader(header.getKey(), header.getValue());
            }
        }
        Request request = builder
                .url(uri).build();
        return executeForString(request);
    }

    /**
     * Returns the raw Response without parsing it, so the caller must read and close it. The
     * User-Agent is added, not set, so a User-Agent in the list is sent as well.
     */
    public Response getWithUserAgent(String uri, List<? extends KeyValue> header, String ua) throws Exception {
        Request.Builder builder = new Request.Builder();
        if (header != null && !header.isEmpty()) {
            for (KeyValue kv : header) {
                if (!TextUtils.isEmpty(kv.getKey()) && !TextUtils.isEmpty(kv.getValue())) {
                    builder.addHeader(kv.getKey(), kv.getValue());
                }
            }
        }
        if (!TextUtils.isEmpty(ua)) {
            builder.addHeader("User-Agent", ua);
        }
        Request request = builder.url(uri).get().build();
        return httpClient.newCall(request).execute();
    }

    /**
     * This blocks the calling thread, and Android refuses network calls on the main thread.
     */
    public String postForm(String uri, List<? extends KeyValue> params) throws IOException, JSONException {
        RequestBody body = buildFormBody(params);
        Request.Builder builder = new Request.Builder();
        Request request = builder.url(uri).post(body).build();
        return executeForString(request);
    }

    public void postFormAsync(String uri, List<? extends KeyValue> params, HttpCallback callback) throws Exception {
        RequestBody body = buildFormBody(params);
        // The current time in milliseconds is appended as a "timestamp" query parameter, so the
        // same endpoint gets a different URL each time.
        String url = uri + "?timestamp=" + System.currentTimeMillis();
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        // OkHttp runs both callbacks on its dispatcher threads, not on the Android main thread.
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onFailure(new HttpError(e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // string() reads the whole body and closes it, so the body can be read only
                    // once here.
                    String result = response.body().string();
                    JSONObject root = new JSONObject(result);
                    String message = root.optString("message");
                    // A missing "message" field reads as "", so it counts as a failure.
                    boolean success = "success".equals(message);
                    if (!success) {
                        String logId = response.header("x-tt-logid");
                        if (TextUtils.isEmpty(logId)) {
                            logId = response.header("X-TT-LOGID");
                        }
                        // The logid is added to root, but root is never passed on. Only the
                        // HttpError carries it.
                        root.put("logid", logId);
                        // When data is present, its error_code (0 if absent) and error_msg go to
                        // the callback together with any logid. Without data, only the top-level
                        // message is sent.
                        JSONObject data = root.optJSONObject("data");
                        if (data != null) {
                            String errorMsg = data.optString("error_msg");
                            int errorCode = data.optInt("error_code");
                            if (callback != null) {
                                HttpError apiException = new HttpError(errorCode, errorMsg);
                                if (!TextUtils.isEmpty(logId)) {
                                    apiException.setLogId(logId);
                                }
                                callback.onFailure(apiException);
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure(new HttpError(message));
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onSuccess(result);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (callback != null) {
                        callback.onFailure(new HttpError(ex.getMessage()));
                    }
                }
            }
        });
    }

    /**
     * Both exception types are rethrown unchanged. An IOException is printed first.
     */
    private String executeForString(Request request) throws JSONException, IOException {
        try {
            Response response = httpClient.newCall(request).execute();
            return parseResponse(response);
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } catch (JSONException e) {
            throw e;
        }

    }

    /**
     * A successful body is returned exactly as received. Any other body is sent back re-serialized
     * with a logid added, so key order and spacing can change. A body that is not JSON throws
     * JSONException. Example: {"message":"error"} with x-tt-logid: abc returns
     * {"message":"error","logid":"abc"}.
     */
    private String parseResponse(Response response) throws IOException, JSONException {
        String result = response.body().string();
        JSONObject object = new JSONObject(result);
        String message = object.optString("message");
        if (!"success".equals(message)) {
            appendLogId(response, object);
            result = object.toString();
        }
        return result;
    }

    /**
     * If neither header is present, logId is null. org.json's put with a null value removes the
     * key, so no logid entry appears.
     */
    private void appendLogId(Response response, JSONObject object) throws JSONException {
        String logId = response.header("x-tt-logid");
        if (TextUtils.isEmpty(logId)) {
            logId = response.header("X-TT-LOGID");
        }
        object.put("logid", logId);
    }

    /**
     * @param context            上下文
     * @param requestUrl         接口url
     * @param fileToUpload       文件地址
     * @param videoType          为 2 时提交 video_id，否则上传文件
     * @param video_id           videoType 为 2 时提交的video_id
     * @param uploadRequestBack  回调接口
     */
    public void uploadVideo(Context context, String requestUrl, String fileToUpload, final int videoType, String video_id, final HttpCallback uploadRequestBack) {
        // Nothing is sent when no third_party_scope is stored: the callback gets 10002, as when the
        // server no longer accepts the scope. A malformed scope is only printed.
        String third_party_scope = GameSdkCore.getInstance().getPrefs().getString("third_party_scope", "");
        if (TextUtils.isEmpty(third_party_scope)) {
            if (uploadRequestBack != null) {
                uploadRequestBack.onFailure(new HttpError(10002, "未授权分享"));
            }
            return;
        }
        try {
            JSONObject scopeJSON = new JSONObject(third_party_scope);
            // Both optString calls give "" for a missing field. The stored auto_login_token is
            // sent as login_token.
            String session_key = scopeJSON.optString("auto_login_token", "");
            String open_id = scopeJSON.optString("open_id");
            // For type 2 the request goes through postFormAsync, so it gets the timestamp query
            // and that method's success and failure handling, including its plain-message
            // fallback.
            if (videoType==2){
                UrlBuilder url=new UrlBuilder(requestUrl);
                List<KeyValue> params = new ArrayList<>();
                params.add(new KeyValue("open_id", open_id));
                params.add(new KeyValue("login_token", session_key));
                // app_id is "" when "local_appID" is not stored. buildFormBody then drops it, and
                // drops a null or empty video_id in the same way.
                params.add(new KeyValue("app_id",  GameSdkCore.getInstance().getPrefs().getString("local_appID", "")));
                params.add(new KeyValue("video_id",  video_id));
                params.add(new KeyValue("package",  context.getPackageName()));

                try {
                    this.postFormAsync(url.toString(), params,uploadRequestBack);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                File file = new File(fileToUpload);
                // The file is read only when the request body is written, so a missing file
                // reaches the callback as a transport failure with code -2000.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

                MultipartBody.Builder multipartbody=new MultipartBody.Builder();
                multipartbody.setType(MultipartBody.FORM)

                        .addFormDataPart("open_id", open_id)
                        .addFormDataPart("login_token", session_key)
                        .addFormDataPart("app_id", GameSdkCore.getInstance().getPrefs().getString("local_appID", ""))
                        .addFormDataPart("video_mime_type", "video/mp4")
                        .addFormDataPart("video", file.getName(), requestBody)
                        .build();
                // The builder already holds all five parts added by the chain above.
                MultipartBody partBody = multipartbody.build();
                Request request = new Request.Builder()
                        .url(requestUrl)
                        .post(partBody)
                        .build();
                // Codes: -2000 for a transport failure, -2001 for an unparsable reply, and
                // otherwise the server's error_code.
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (uploadRequestBack != null) {
                            uploadRequestBack.onFailure(new HttpError(-2000, e.getMessage()));
                        }
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read outside the try, so an IOException here leaves
                        // onResponse without calling the callback.
                        String responseText = response.body().string();
                        try {
                            JSONObject object = new JSONObject(responseText);
                            boolean success = "success".equals(object.optString("message"));
                            if (success) {
                                if (uploadRequestBack != null) {
                                    uploadRequestBack.onSuccess(responseText);
                                }
                            } else {
                                if (uploadRequestBack != null) {
                                    // getJSONObject throws when "data" is missing, and the catch
                                    // below reports that as -2001.
                                    JSONObject responseObj = object.getJSONObject("data");
                                    int code = responseObj.optInt("error_code");
                                    String error_msg = responseObj.optString("error_msg");
                                    uploadRequestBack.onFailure(new HttpError(code, error_msg));
                                }
                            }
                        } catch (JSONException e) {
                            if (uploadRequestBack != null) {
                                uploadRequestBack.onFailure(new HttpError(-2001, e.getMessage()));
                            }
                        }
                    }
                });
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parameters are added as sent, with no empty-value check. Every file is added under the same
     * key, so two files with key "file" become two parts both named "file". Null params or files
     * are skipped.
     */
    public void uploadFiles(String requestUrl, List<? extends KeyValue> params, String key, File[] files, final HttpCallback uploadRequestBack) {
        MultipartBody.Builder multipartbody = new MultipartBody.Builder();
        multipartbody.setType(MultipartBody.FORM);

        if (params != null) {
            for (KeyValue param : params) {
                multipartbody.addFormDataPart(param.getKey(), param.getValue());
            }
        }

        if (files != null) {
            for (File file : files) {
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
                multipartbody.addFormDataPart(key, file.getName(), requestBody);
            }
        }

        MultipartBody partBody = multipartbody.build();
        Request request = new Request.Builder()
                .url(requestUrl)
                .post(partBody)
                .build();
        httpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (uploadRequestBack != null) {
                    uploadRequestBack.onFailure(new HttpError(-2000, e.getMessage()));
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Here the body read is inside the try, so a read failure, like a parse error or
                // an exception thrown by the callback, is reported as -2001.
                try {
                    String responseText = response.body().string();
                    JSONObject object = new JSONObject(responseText);
                    boolean success = "success".equals(object.optString("message"));
                    if (success) {
                        if (uploadRequestBack != null) {
                            uploadRequestBack.onSuccess(responseText);
                        }
                    } else {
                        if (uploadRequestBack != null) {
                            JSONObject responseObj = object.getJSONObject("data");
                            int code = responseObj.optInt("error_code");
                            String error_msg = responseObj.optString("error_msg");
                            uploadRequestBack.onFailure(new HttpError(code, error_msg));
                        }
                    }
                } catch (Exception e) {
                    if (uploadRequestBack != null) {
                        uploadRequestBack.onFailure(new HttpError(-2001, e.getMessage()));
                    }
                }
            }
        });
    }
}
