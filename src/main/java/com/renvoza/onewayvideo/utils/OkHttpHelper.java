/*
 * Sends HTTP requests asynchronously through one shared OkHttp client and delivers each outcome to
 * an IRequestCallback on the main thread through ThreadUtil. The client is built once in the
 * static block. It has 30-second connect, read and write timeouts and a network interceptor that
 * logs through OneWayVideoSdk.log. enqueue parses a successful body with GsonUtil into the
 * caller's class. A missing body, a non-2xx status or an I/O failure each becomes a failure
 * message string.
 */
package com.renvoza.onewayvideo.utils;

import com.renvoza.onewayvideo.OneWayVideoSdk;
import com.renvoza.onewayvideo.zego.IRequestCallback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * okhttp工具类
 */
public class OkHttpHelper {
    //超时时间 可根据实际情况更改时间
    private static final OkHttpClient OK_HTTP_CLIENT;

    static {
        // The client is static and final, so every enqueue call shares these timeouts and the
        // logging interceptor.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(30, TimeUnit.SECONDS);

        // log网络拦截器
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(OneWayVideoSdk::log);
        // BODY level logs headers and full bodies of every request and response that passes
        // through the network layer.
        interceptor.level(HttpLoggingInterceptor.Level.BODY);
        builder.addNetworkInterceptor(interceptor);

        OK_HTTP_CLIENT = builder.build();
    }

    /**
     * A null request returns with no callback at all, so the caller hears neither success nor
     * failure. The callback may be null; every branch checks it on the main thread before use.
     */
    public static <T> void enqueue(Request request, IRequestCallback<T> callback, Class<T> clazz) {
        if (request == null) {
            return;
        }
        OK_HTTP_CLIENT
                .newCall(request)
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        ThreadUtil.runOnUiThread(() -> {
                            if (callback != null) {
                                callback.onFailure(e.getMessage());
                            }
                        });

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            ResponseBody body = response.body();
                            if (body != null) {
                                // The body is read to a string here on OkHttp's worker thread,
                                // before switching threads; string() also closes the body.
                                String json = body.string();
                                ThreadUtil.runOnUiThread(() -> {
                                    if (callback != null) {
                                        // Parsing runs on the main thread inside the posted
                                        // runnable, and whatever GsonUtil.fromJson2Object returns
                                        // for this text goes straight to onSuccess.
                                        callback.onSuccess(GsonUtil.fromJson2Object(json, clazz));
                                    }
                                });

                            } else {
                                ThreadUtil.runOnUiThread(() -> {
                                    if (callback != null) {
                                        // A 2xx status with no body counts as a failure with this
                                        // fixed message.
                                        callback.onFailure("响应体为空");
                                    }
                                });

                            }
                        } else {
                            // For a non-2xx response the failure text is the Response's own text
                            // (code, message, url), taken here; its unread body is closed.
                            String message = response.toString();
                            response.close();
                            ThreadUtil.runOnUiThread(() -> {
                                if (callback != null) {
                                    callback.onFailure(message);
                                }
                            });
                        }
                    }
                });
    }
}
