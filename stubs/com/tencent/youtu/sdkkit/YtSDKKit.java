// Stand-in for the Youtu SDK kit (not served by any registry): keeps the SDK and UI config of each
// work mode and starts the screen of a mode, whose result goes to the caller's listener.
package com.tencent.youtu.sdkkit;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.tencent.youtu.sdkkit.ytlivenessverify.FaceLivenessVerifyActivity;
import com.tencent.youtu.sdkkitframework.common.YtLogger;

import java.util.EnumMap;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class YtSDKKit {
    private static final YtSDKKit INSTANCE = new YtSDKKit();
    private static final String OCR_HOST = "com.tencent.youtu.sdkkit.ytocrverify.OcrDetectActivity";

    public enum YtSDKKitWorkMode {
        YT_SDK_WM_SILENT_LIVENESS("silent_liveness", "YT_FW_SILENT_TYPE"),
        YT_SDK_WM_ACTION_LIVENESS("action_liveness", "YT_FW_ACTION_TYPE"),
        YT_SDK_WM_REFLECT_LIVENESS("reflect_liveness", "YT_FW_REFLECT_TYPE"),
        YT_SDK_WM_ACTREFLECT_LIVENESS("actreflect_liveness", "YT_FW_ACTREFLECT_TYPE"),
        YT_SDK_WM_LIP_READ("lip_read", "YT_FW_LIPREAD_TYPE"),
        YT_SDK_WM_OCR("ocr", "YT_FW_OCR_TYPE"),
        YT_SDK_WM_OCR_VIID("ocr_viid", "YT_FW_OCR_VIID_TYPE");

        final String configKey;
        final String frameworkMode;

        YtSDKKitWorkMode(String configKey, String frameworkMode) {
            this.configKey = configKey;
            this.frameworkMode = frameworkMode;
        }
    }

    public interface IYtSDKKitResultListener {
        void onProcessSucceed(HashMap<String, Object> resultDict);

        void onProcessFailed(int errorCode, String message);
    }

    private final EnumMap<YtSDKKitWorkMode, JSONObject> sdkConfigs = new EnumMap<>(YtSDKKitWorkMode.class);
    private final EnumMap<YtSDKKitWorkMode, JSONObject> uiConfigs = new EnumMap<>(YtSDKKitWorkMode.class);
    private YtSDKKitWorkMode currentMode = YtSDKKitWorkMode.YT_SDK_WM_SILENT_LIVENESS;
    private IYtSDKKitResultListener resultListener;
    private Bitmap compareImage;

    public static YtSDKKit getInstance() {
        return INSTANCE;
    }

    public String getVersion() {
        return "kit-standin-1.0";
    }

    /** Reads both config texts: one object per work mode, under the mode's key. 0, or -1 on bad JSON. */
    public int initWithConfig(String sdkConfigJson, String uiConfigJson) {
        try {
            JSONObject sdk = new JSONObject(sdkConfigJson);
            JSONObject ui = new JSONObject(uiConfigJson);
            for (YtSDKKitWorkMode mode : YtSDKKitWorkMode.values()) {
                JSONObject s = sdk.optJSONObject(mode.configKey);
                JSONObject u = ui.optJSONObject(mode.configKey);
                sdkConfigs.put(mode, s == null ? new JSONObject() : s);
                uiConfigs.put(mode, u == null ? new JSONObject() : u);
            }
            return 0;
        } catch (JSONException e) {
            YtLogger.e("YtSDKKit", "bad config: " + e.getMessage());
            return -1;
        }
    }

    /** The mode's live config object: changes to it are what the next run uses. */
    public JSONObject getSDKConfig(YtSDKKitWorkMode mode) {
        JSONObject c = sdkConfigs.get(mode);
        if (c == null) {
            c = new JSONObject();
            sdkConfigs.put(mode, c);
        }
        return c;
    }

    public void setSDKConfig(YtSDKKitWorkMode mode, JSONObject config) {
        sdkConfigs.put(mode, config);
    }

    public JSONObject getUIConfig(YtSDKKitWorkMode mode) {
        JSONObject c = uiConfigs.get(mode);
        return c == null ? new JSONObject() : c;
    }

    public void setCompareImage(Bitmap image) {
        compareImage = image;
    }

    /** Keeps mode and listener and opens the mode's screen (liveness or OCR) in a new task. */
    public int startProcesssWith(Context context, YtSDKKitWorkMode mode, IYtSDKKitResultListener listener) {
        currentMode = mode;
        resultListener = listener;
        Intent intent = new Intent();
        if (mode == YtSDKKitWorkMode.YT_SDK_WM_OCR || mode == YtSDKKitWorkMode.YT_SDK_WM_OCR_VIID) {
            intent.setClassName(context, OCR_HOST);
        } else {
            intent.setClass(context, FaceLivenessVerifyActivity.class);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return 0;
    }

    public YtSDKKitWorkMode getCurrentSDKKitWorkMode() {
        return currentMode;
    }

    /** The framework work mode's name of the current mode. */
    public String getCurrentWorkMode() {
        return currentMode.frameworkMode;
    }

    public IYtSDKKitResultListener getSDKKitResultListener() {
        return resultListener;
    }
}
