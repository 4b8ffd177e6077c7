// Stand-in for the Youtu SDK framework's config helper (the SDK is not served by any registry):
// the pipeline of states per work mode and required config values.
package com.tencent.youtu.sdkkitframework.framework;

import com.tencent.youtu.sdkkitframework.common.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import static com.tencent.youtu.sdkkitframework.framework.YtSDKKitCommon.StateNameHelper.StateClassName.*;
import static com.tencent.youtu.sdkkitframework.framework.YtSDKKitCommon.StateNameHelper.classNameOfState;

public class YtSDKKitConfigHelper {
    /** The names of the states a work mode runs, the first one entered first. */
    public static ArrayList<String> getPipleStateNames(YtSDKKitFramework.YtSDKKitFrameworkWorkMode mode) {
        ArrayList<String> names = new ArrayList<>();
        switch (mode) {
            case YT_FW_OCR_TYPE:
                names.add(classNameOfState(OCR_CARD_STATE));
                break;
            case YT_FW_OCR_VIID_TYPE:
                names.add(classNameOfState(OCR_VIID_STATE));
                names.add(classNameOfState(NET_VIID_REQ_RESULT_STATE));
                break;
            default:
                names.add(classNameOfState(SILENT_STATE));
                break;
        }
        names.add(classNameOfState(IDLE_STATE));
        return names;
    }

    /**
     * The config's string under key, or null when it is absent; a required one that is absent is
     * reported as a failed process (config error 3145729).
     */
    public static String getConfigStringBy(JSONObject config, final String key, boolean required) {
        if (config != null && config.has(key) && !config.isNull(key)) {
            return config.optString(key);
        }
        if (required) {
            HashMap<String, Object> event = new HashMap<>();
            event.put("ui_action", "process_finished");
            event.put("ui_tips", "rst_failed");
            event.put("process_action", "failed");
            event.put("error_code", 3145729);
            event.put("message", CommonUtils.makeMessageJson(3145729, "msg_param_error", "missing config " + key));
            YtFSM.getInstance().sendFSMEvent(event);
        }
        return null;
    }
}
