/*
 * Builds the JSON POST that starts recording one stream in a room, either as video (mp4) or as
 * audio only (mp3), and enqueues it through OkHttpHelper with the reply parsed as
 * ZegoStartRecordResponse. Both enqueue methods go through create, which serialises a nested Bean.
 * Its outer level carries version, app ID, user, room, stream and a generated file name, and
 * RecordConfigBean carries the output and muxing settings plus one single-stream entry copied from
 * the outer fields. The user ID is read from ZegoDataCenter.ZEGO_USER while the Bean is built, so
 * that user must be set before any request is made.
 */
package com.renvoza.onewayvideo.zego.entity;

import com.renvoza.onewayvideo.utils.GsonUtil;
import com.renvoza.onewayvideo.utils.OkHttpHelper;
import com.renvoza.onewayvideo.zego.IRequestCallback;
import com.renvoza.onewayvideo.zego.ZegoDataCenter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ZegoStartRecordRequest {
    public static void enqueueVideoRequest(int width, int height, int fps, String roomId, String streamId, IRequestCallback<ZegoStartRecordResponse> callback) {
        final Request request = create(true, width, height, fps, roomId, streamId);
        OkHttpHelper.enqueue(request, callback, ZegoStartRecordResponse.class);
    }

    public static void enqueueAudioRequest(String roomId, String streamId, IRequestCallback<ZegoStartRecordResponse> callback) {
        // Audio requests pass zeros for size and frame rate, and only the isRecordVideo flag
        // selects the mp3 name and muxer type 1.
        final Request request = create(false, 0, 0, 0, roomId, streamId);
        OkHttpHelper.enqueue(request, callback, ZegoStartRecordResponse.class);
    }

    public static Request create(boolean isRecordVideo, int outW, int outH, int outFps, String roomID, String streamID) {
        // The system property onewayvideo.recorder points the recorder at another address (a local one in tests).
        String url = System.getProperty("onewayvideo.recorder", "https://recorder.example:50004") + "/recorder/start";
        String json = new Bean(isRecordVideo, outW, outH, outFps, roomID, streamID).toJson();
        RequestBody body = RequestBody.create(json, MediaType.parse("application/json"));
        return new Request.Builder()
                .header("Content-Type", "application/json")
                .url(url)
                .post(body)
                .build();
    }

    private static class Bean {
        private final String version = "0.0.1";

        private final long app_id = ZegoDataCenter.APP_ID;
        private final String user_id;
        private final String room_id;
        private final String stream_id;
        private final String file_name;

        private final RecordConfigBean record_config;

        Bean(boolean isRecordVideo, int outW, int outH, int outFps, String roomID, String streamID) {
            user_id = ZegoDataCenter.ZEGO_USER.userID;
            room_id = roomID;
            stream_id = streamID;
            // Day and time are both formatted from this one timestamp, so the eight-digit folder
            // date always matches the first eight digits of the fourteen-digit stamp in the file
            // name.
            long now = new Date().getTime();
            String day = DATE_FORMAT.format(now);
            String time = DATE_TIME_FORMAT.format(now);
            StringBuilder sb = new StringBuilder();
            // The resulting name has the form day/2132123-video-time.mp4 for video or
            // day/2132123-audio-time.mp3 for audio.
            sb.append(day).append("/").append("2132123").append("-");
            if (isRecordVideo) {
                sb.append("video").append("-").append(time).append(".mp4");
            } else {
                sb.append("audio").append("-").append(time).append(".mp3");
            }
            file_name = sb.toString();
            record_config = new RecordConfigBean(isRecordVideo, outW, outH, outFps);
        }

        public String toJson() {
            return GsonUtil.toJson(this);
        }

        private class RecordConfigBean {
            private final int output_fps;
            private final int record_mode = 1;
            private final List<String> user_id;
            private final List<SingleStreamConfigBean> single_stream_config;
            private final List<MixStreamLayoutBean> mix_stream_layout;
            private final int output_width;
            private final int output_height;
            private final int muxer_stream_type;
            private final int fragment_seconds = 0;
            private final int output_audio_bitrate = 16000;
            private final int output_bitrate = 30000;
            private final int background_color = 0x000000;

            private final boolean dynamic_watermarking_switch = false;
            private final int dynamic_watermarking_width = 2560;
            private final int dynamic_watermarking_height = 720;
            private final int dynamic_watermarking_pos = 0;

            private RecordConfigBean(boolean isRecordVideo, int outW, int outH, int outFps) {
                user_id = new ArrayList<>();
                single_stream_config = new ArrayList<>();
                mix_stream_layout = new ArrayList<>();
                output_fps = outFps;
                output_width = outW;
                output_height = outH;
                // The muxer type is 3 for video and 1 for audio, and SingleStreamConfigBean copies
                // this same value.
                muxer_stream_type = isRecordVideo ? 3 : 1;

                // Each list gets exactly one entry: an empty layout object, the outer user ID and
                // one stream config. They are added in the constructor, so the serialised body
                // always contains them.
                mix_stream_layout.add(new MixStreamLayoutBean());
                user_id.add(Bean.this.user_id);
                single_stream_config.add(new SingleStreamConfigBean());
            }

            /**
             * Its field initialisers read the enclosing Bean and RecordConfigBean when an instance
             * is created. It must therefore be built after file_name and muxer_stream_type are
             * assigned, and the constructors' order ensures this.
             */
            private class SingleStreamConfigBean {
                private final int muxer_stream_type = RecordConfigBean.this.muxer_stream_type;
                private final String user_id = Bean.this.user_id;
                private final String stream_id = Bean.this.stream_id;
                private final String file_name = Bean.this.file_name;
            }

            private class MixStreamLayoutBean {
            }
        }

        /**
         * Both formats use the China locale and the JVM's default time zone, and they are shared
         * by every Bean.
         */
        private static final DateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.CHINA);
    }
}
