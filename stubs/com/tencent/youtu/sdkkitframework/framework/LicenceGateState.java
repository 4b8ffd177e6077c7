// Stand-in for the Youtu detection engines' states (the SDK and its native engines are not served
// by any registry). It does no detection and no licence is accepted here (YTCommonInterface
// refuses): entering it reports a failed process and moves to the idle state.
package com.tencent.youtu.sdkkitframework.framework;

import com.tencent.youtu.liveness.YTCommonInterface;
import com.tencent.youtu.sdkkitframework.common.CommonUtils;
import com.tencent.youtu.sdkkitframework.common.YtSDKStats;

import java.util.HashMap;

public class LicenceGateState extends YtFSMBaseState {
    public static final int ERROR_CODE = 4194304;

    @Override
    public void enter() {
        super.enter();
        String detail = "licence not accepted (" + YTCommonInterface.getAuthResult() + ")";
        YtSDKStats.getInstance().reportError(ERROR_CODE, detail);
        HashMap<String, Object> event = new HashMap<>();
        event.put("ui_action", "not_pass");
        event.put("ui_tips", "rst_failed");
        event.put("process_action", "failed");
        event.put("error_code", ERROR_CODE);
        event.put("message", CommonUtils.makeMessageJson(ERROR_CODE, "rst_failed", detail));
        YtFSM.getInstance().sendFSMEvent(event);
        YtFSM.getInstance().transitNow(YtSDKKitCommon.StateNameHelper.classNameOfState(
                YtSDKKitCommon.StateNameHelper.StateClassName.IDLE_STATE));
    }
}
