// Stand-in for the Youtu SDK framework's entry point (the SDK is not served by any registry): runs
// the pipeline of states in YtFSM and hands its events and network requests to the caller.
package com.tencent.youtu.sdkkitframework.framework;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.hardware.Camera;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class YtSDKKitFramework {
    private static YtSDKKitFramework instance;

    public enum YtSDKKitFrameworkWorkMode {
        YT_FW_SILENT_TYPE, YT_FW_ACTION_TYPE, YT_FW_REFLECT_TYPE, YT_FW_ACTREFLECT_TYPE,
        YT_FW_LIPREAD_TYPE, YT_FW_OCR_TYPE, YT_FW_OCR_VIID_TYPE
    }

    public enum YtFrameworkFireEventType {
        YT_EVENT_TRIGGER_BEGIN_LIVENESS, YT_EVENT_TRIGGER_CANCEL_LIVENESS
    }

    public interface IYtSDKKitFrameworkEventListener {
        void onFrameworkEvent(HashMap<String, Object> eventDict);

        void onNetworkRequestEvent(String url, String requestData, HashMap<String, String> requestHeaders,
                                   IYtSDKKitNetResponseParser parser);
    }

    public interface IYtSDKKitNetResponseParser {
        void onNetworkResponseEvent(HashMap<String, String> result, Exception netErr);
    }

    public interface IYTReflectListener {
        void onReflectEvent(ColorMatrixColorFilter colorMatrixColorFilter, float screen);

        void onReflectStart(long timeMS);

        float onGetAppBrightness();
    }

    public interface IYTBaseFunctionListener {
        byte[] getVoiceData();

        String base64Encode(byte[] data, int flag);

        HashMap<String, Integer> getFrameResult(Object frameData);

        void detectActionDone(int actionType);
    }

    /** What the platform hands to the states: camera, rotation, app context and callbacks. */
    public static class YtSDKPlatformContext {
        public Camera currentCamera;
        public int currentCameraId;
        public int currentRotateState;
        public Object reflectLayout;
        public IYTReflectListener reflectListener;
        public IYTBaseFunctionListener baseFunctionListener;
        public Context currentAppContext;
    }

    private final YtSDKPlatformContext platformContext = new YtSDKPlatformContext();
    private Rect detectRect;
    private Rect previewRect;

    public static synchronized YtSDKKitFramework getInstance() {
        if (instance == null) {
            instance = new YtSDKKitFramework();
        }
        return instance;
    }

    public static synchronized void clearInstance() {
        instance = null;
    }

    public String version() {
        return "fw-standin-1.0";
    }

    public YtSDKPlatformContext getPlatformContext() {
        return platformContext;
    }

    public void setDetectRect(Rect rect) {
        detectRect = rect;
    }

    public void setPreviewRect(Rect rect) {
        previewRect = rect;
    }

    /** Loads the named states with the SDK config and enters the first one. */
    public int init(YtSDKPlatformContext context, JSONObject sdkConfig, YtSDKKitFrameworkWorkMode mode,
                    List<String> stateNames, IYtSDKKitFrameworkEventListener listener) {
        YtFSM.getInstance().start(context, sdkConfig, stateNames, listener);
        return 0;
    }

    public void deInit() {
        YtFSM.getInstance().stop();
    }

    public void reset() {
        YtFSM.getInstance().reset();
    }

    public void updateWithFrameData(byte[] data, int width, int height, int type) {
        YtFSM.getInstance().update(data, width, height, type);
    }

    public void fireEvent(YtFrameworkFireEventType type, Object data) {
        YtFSM.getInstance().fireEvent(type, data);
    }

    public void doPause() {
        YtFSM.getInstance().setPaused(true);
    }

    public void doResume() {
        YtFSM.getInstance().setPaused(false);
    }
}
