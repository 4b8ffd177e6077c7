// Stand-in for the Youtu SDK framework's state names (the SDK is not served by any registry):
// each state of a pipeline has a name (its id in events) and the class the FSM loads for it.
package com.tencent.youtu.sdkkitframework.framework;

public class YtSDKKitCommon {
    public static class StateNameHelper {
        public enum StateClassName {
            IDLE_STATE("IdleState", "com.tencent.youtu.sdkkitframework.framework.YtFSMBaseState"),
            SILENT_STATE("SilentLivenessState", "com.tencent.youtu.sdkkitframework.liveness.SilentLivenessState"),
            OCR_CARD_STATE("OcrCardState", "com.tencent.youtu.sdkkitframework.ocr.OcrCardState"),
            OCR_VIID_STATE("OcrVideoIdentState", "com.tencent.youtu.sdkkitframework.viid.OcrVideoIdentState"),
            NET_VIID_REQ_RESULT_STATE("NetOcrReqResultState", "com.tencent.youtu.sdkkitframework.viid.NetOcrReqResultState");

            final String stateName;
            final String className;

            StateClassName(String stateName, String className) {
                this.stateName = stateName;
                this.className = className;
            }
        }

        public static String classNameOfState(StateClassName state) {
            return state.stateName;
        }

        static StateClassName byName(String name) {
            for (StateClassName s : StateClassName.values()) {
                if (s.stateName.equals(name)) {
                    return s;
                }
            }
            return null;
        }
    }
}
