/*
 * Static entry point of the recording SDK. initialize passes the application to ZGCommonHelper's
 * shared instance. oneWayVideoRecord stores the caller's callback in a static field and then
 * starts OneWayVideoActivity with the raw JSON text. getCallback hands that stored callback out so
 * a result can be delivered later, and release clears it. Results are OneWayVideoResult objects,
 * built only through the factory methods, each of which fixes a code and a message.
 */
package com.renvoza.onewayvideo;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.renvoza.onewayvideo.activity.OneWayVideoActivity;
import com.renvoza.onewayvideo.zego.ZGCommonHelper;

public class OneWayVideoSdk {
    /**
     * Compile-time switch for log(); when false, every log call does nothing.
     */
    private static final boolean ENABLE_LOG = true;
    /**
     * Only one callback is held at a time, and because it is static it outlives any activity; it
     * stays until release() clears it or the next oneWayVideoRecord call replaces it.
     */
    private static OneWayVideoCallback sCallback;

    /**
     * SDK初始化，参数为application
     */
    public static void initialize(Application application) {
        //拿到application的上下文
        ZGCommonHelper.sharedInstance().setSDKContextEx(application);
    }

    /**
     * SDK调用入口
     *
     * @param context  上下文
     * @param jsonText json数据
     * @param callback 回调
     */
    public static void oneWayVideoRecord(Context context, String jsonText, OneWayVideoCallback callback) {
        // Stored before the activity is started, replacing any callback left from an earlier call.
        sCallback = callback;
        OneWayVideoActivity.start(context, jsonText);
    }

    /**
     * 录制完成或者取消时结果回调
     */
    public interface OneWayVideoCallback {
        void callback(OneWayVideoResult data);
    }
    /**
     * Returns null before the first oneWayVideoRecord call and after release().
     */
    public static OneWayVideoCallback getCallback() {
        return sCallback;
    }

    /**
     * 释放回调
     */
    public static void release() {
        sCallback = null;
    }

    /**
     * 日志打印
     */
    public static void log(String msg) {
        if (ENABLE_LOG) {
            // Writes at error level under the fixed tag "TAG".
            Log.e("TAG", msg);
        }
    }

    /**
     * 返回结果
     */
    public static class OneWayVideoResult {
        /**
         * Result codes: 0 success, 201 user cancel, 202 error with a caller-supplied message, 203
         * face not in view, 204 no usable answer; every code except 202 has a fixed message.
         */
        private static final int CODE_SUCCESS = 0;
        private static final String MSG_SUCCESS = "正常";
        private static final int CODE_CANCEL = 201;
        private static final String MSG_CANCEL = "用户取消";
        private static final int CODE_ERROR = 202;
        private static final int CODE_NOT_DETECT_FACE = 203;
        private static final String MSG_NOT_DETECT_FACE = "人脸不在镜头内";
        private static final int CODE_NOT_ANSWER = 204;
        private static final String MSG_NOT_ANSWER = "未回答问题或者应答解析失败";
        private static final int RESULT_TYPE_ZEGO = 1;  // 即构处理结果为1
        private static final int RESULT_TYPE_CRH = 2;   // ai处理结果为2

        public static OneWayVideoResult success(String fileUrl, String faceImage) {
            return new OneWayVideoResult(CODE_SUCCESS, MSG_SUCCESS, fileUrl, faceImage);
        }

        public static OneWayVideoResult cancel() {
            // Failure results carry empty strings rather than null for the video URL and the face
            // image.
            return new OneWayVideoResult(CODE_CANCEL, MSG_CANCEL, "", "");
        }

        public static OneWayVideoResult error(String errorInfo) {
            // Unlike the other failures, the message is whatever the caller passes and may be
            // null.
            return new OneWayVideoResult(CODE_ERROR, errorInfo, "", "");
        }

        public  static OneWayVideoResult notDetectFace(){
            return  new OneWayVideoResult(CODE_NOT_DETECT_FACE, MSG_NOT_DETECT_FACE, "", "");
        }

        public  static OneWayVideoResult notAnswer(){
            return new OneWayVideoResult(CODE_NOT_ANSWER,MSG_NOT_ANSWER,"","");
        }

        private final int errorNo;
        private final String errorInfo;
        private final int resultType;
        private final String videoUrl;
        private final String faceImage;

        private OneWayVideoResult(int errorNo, String errorInfo, String videoUrl, String faceImage) {
            this.errorNo = errorNo;
            this.errorInfo = errorInfo;
            // The only constructor sets this, so every result reports type 1 no matter which
            // factory built it.
            this.resultType = RESULT_TYPE_ZEGO;
            this.videoUrl = videoUrl;
            this.faceImage = faceImage;
        }

        public int getErrorNo() {
            return errorNo;
        }

        public String getErrorInfo() {
            return errorInfo;
        }

        public int getResultType() {
            return resultType;
        }

        public String getVideoUrl() {
            return videoUrl;
        }

        public String getFaceImage() {
            return faceImage;
        }
    }
}
