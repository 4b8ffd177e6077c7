/*
 * Builds a JSON POST that asks a detection endpoint to run speech recognition on audio found at a
 * given URL, and hands it to OkHttpHelper to send asynchronously, with the reply parsed as
 * AutomaticSpeechRecognitionResponse. enqueueRequest calls create, which picks the endpoint,
 * serialises a private Bean and builds the request.
 */
package com.renvoza.onewayvideo.zego.entity;

import android.text.TextUtils;

import com.renvoza.onewayvideo.utils.GsonUtil;
import com.renvoza.onewayvideo.utils.OkHttpHelper;
import com.renvoza.onewayvideo.zego.IRequestCallback;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AutomaticSpeechRecognitionRequest {
    public static void enqueueRequest(String url, String audioUrl, IRequestCallback<AutomaticSpeechRecognitionResponse> callback) {
        final Request request = create(url, audioUrl);
        OkHttpHelper.enqueue(request, callback, AutomaticSpeechRecognitionResponse.class);
    }

    private static Request create(String url, String audioUrl) {
        // A null or empty url falls back to the built-in default endpoint, so callers may pass
        // null.
        if(TextUtils.isEmpty(url)) {
            url = "https://detect.example:50010/api2/singly/detect";
        }
        String json = new Bean(audioUrl).toJson();
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        return new Request.Builder()
                .header("Content-Type", "application/json")
                .url(url)
                .post(body)
                .build();
    }

    /**
     * Its fields, serialised by GsonUtil.toJson, form the request body: action_str is fixed to
     * "asr" and action_url carries the caller's audio URL unchanged.
     */
    private static class Bean {
        private final String action_str = "asr";
        private final String action_url;

        Bean(String audioUrl) {
            action_url = audioUrl;
        }

        String toJson() {
            return GsonUtil.toJson(this);
        }
    }
}
