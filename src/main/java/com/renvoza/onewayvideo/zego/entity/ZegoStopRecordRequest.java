/*
 * Builds the JSON POST that stops a recording, identified by recordID, in a room, and enqueues it
 * through OkHttpHelper with the reply parsed as ZegoStopRecordResponse. The base address comes
 * from the onewayvideo.recorder system property, with the same default as the start request, and
 * /recorder/stop is appended. No Content-Type header is set explicitly, and the body's media type
 * is JSON.
 */
package com.renvoza.onewayvideo.zego.entity;

import com.renvoza.onewayvideo.utils.GsonUtil;
import com.renvoza.onewayvideo.utils.OkHttpHelper;
import com.renvoza.onewayvideo.zego.IRequestCallback;
import com.renvoza.onewayvideo.zego.ZegoDataCenter;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ZegoStopRecordRequest {
    public static void enqueueRequest(String recordID, String roomID, IRequestCallback<ZegoStopRecordResponse> callback) {
        final Request request = create(recordID, roomID);
        OkHttpHelper.enqueue(request, callback, ZegoStopRecordResponse.class);
    }

    public static Request create(String recordID, String roomID) {
        String url = System.getProperty("onewayvideo.recorder", "https://recorder.example:50004") + "/recorder/stop";
        String json = new Bean(recordID, roomID).toJson();
        return new Request.Builder()
                .url(url)
                .post(RequestBody.create(json, MediaType.parse("application/json")))
                .build();
    }

    private static class Bean {
        private final long app_id = ZegoDataCenter.APP_ID;
        /**
         * Read from ZegoDataCenter.ZEGO_USER each time a Bean is built, so it reflects whichever
         * user is current when the stop is sent.
         */
        private final String user_id = ZegoDataCenter.ZEGO_USER.userID;
        private final String record_id;
        private final String room_id;

        Bean(String recordID, String roomID) {
            record_id = recordID;
            room_id = roomID;
        }

        String toJson() {
            return GsonUtil.toJson(this);
        }
    }
}
