package com.renvoza.facedetection;

import android.content.Context;
import android.util.Log;

import com.tencent.youtu.liveness.YTCommonInterface;
import com.tencent.youtu.sdkkit.YtSDKKit;
import com.tencent.youtu.sdkkitframework.common.FileUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that runs the action liveness check of the face SDK for the web pages.
 */
public class CTFaceDetectProxy {
    private static final String TAG = CTFaceDetectProxy.class.getSimpleName();
    private static volatile CTFaceDetectProxy instance;

    public static CTFaceDetectProxy with() {
        if (instance == null) {
            synchronized (CTFaceDetectProxy.class) {
                if (instance == null) {
                    instance = new CTFaceDetectProxy();
                }
            }
        }
        return instance;
    }

    private CTFaceDetectProxy() {
    }

    /**
     * Loads the SDK and UI configuration from the app's assets and runs the SDK's licence check.
     */
    public void init(Context context) {
        FileUtils.loadLibrary("YTCommonLiveness");
        StringBuilder sdkConfig = FileUtils.readAssetFile(context, "configs/YtSDKSettings.json");
        StringBuilder uiConfig = FileUtils.readAssetFile(context, "configs/YtSDKUIConfig.json");
        YtSDKKit.getInstance().initWithConfig(sdkConfig.toString(), uiConfig.toString());
        int ret = YTCommonInterface.initAuthByAssets("YTFaceSDK.license", "");
        if (ret != 0) {
            Log.e(TAG, "Auth failed" + ret);
        }
    }

    /**
     * Puts the page's values into the action liveness config and starts the check; the result
     * reaches the listener.
     */
    public void doFaceCheck(Context context, String appid, JSONArray actionDefaultSeq, String timeoutCountdown,
                            String resultApiUrl, YtSDKKit.IYtSDKKitResultListener listener) {
        YtSDKKit.YtSDKKitWorkMode mode = YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_ACTION_LIVENESS;
        JSONObject config = YtSDKKit.getInstance().getSDKConfig(mode);
        try {
            config.put("app_id", appid);
            config.put("action_default_seq", actionDefaultSeq);
            config.put("timeout_countdown_ms", timeoutCountdown);
            config.put("result_api_url", resultApiUrl);
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }
        YtSDKKit.getInstance().startProcesssWith(context, mode, listener);
    }
}
