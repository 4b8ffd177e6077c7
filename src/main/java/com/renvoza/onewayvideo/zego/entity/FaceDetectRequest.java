/*
 * Sends a base64 image to a detection endpoint for face detection, with the reply parsed as
 * FaceDetectResponse. enqueueRequest first normalises the image string to a data URL. create then
 * picks the endpoint, wraps the image in a Bean whose action_str is "face", and posts it as JSON
 * through OkHttpHelper.
 */
package com.renvoza.onewayvideo.zego.entity;

import android.text.TextUtils;

import com.renvoza.onewayvideo.utils.GsonUtil;
import com.renvoza.onewayvideo.utils.OkHttpHelper;
import com.renvoza.onewayvideo.zego.IRequestCallback;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class FaceDetectRequest {
    private final static String BASE64_PREFIX = "data:image/jpg;base64,";

    public static void enqueueRequest(String url, String bitmapBase64, IRequestCallback<FaceDetectResponse> callback) {
        // Adds the JPEG data-URL prefix only when it is missing, so "abc" becomes
        // "data:image/jpg;base64,abc" while an already prefixed string is not prefixed twice. A
        // null image passes through unchanged.
        if(bitmapBase64 != null && !bitmapBase64.startsWith(BASE64_PREFIX)) {
            bitmapBase64 = BASE64_PREFIX + bitmapBase64;
        }
        final Request request = create(url, bitmapBase64);
        OkHttpHelper.enqueue(request, callback, FaceDetectResponse.class);
    }

    private static Request create(String url, String bitmapBase64) {
        // A null or empty url selects the default endpoint.
        if(TextUtils.isEmpty(url)) {
            url = "https://detect.example:50010/api2/singly/detect";
        }
        String json = new Bean(bitmapBase64).toJson();
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        return new Request.Builder()
                .header("Content-Type", "application/json")
                .url(url)
                .post(body)
                .build();
    }

    private static class Bean {
        private final String action_str = "face";
        private final String action_image;

        Bean(String image) {
            action_image = image;
        }

        String toJson() {
            return GsonUtil.toJson(this);
        }
    }
}
