// Stand-in for the Youtu SDK framework's state base class (the SDK is not served by any
// registry). Used as is, it is the idle state: it does nothing with frames.
package com.tencent.youtu.sdkkitframework.framework;

import java.util.HashMap;

import org.json.JSONObject;

public class YtFSMBaseState {
    protected String stateName;
    protected HashMap<String, Object> stateData = new HashMap<>();
    private long enterTime;

    public void loadStateWith(String name, JSONObject sdkConfigData) {
        stateName = name;
    }

    public void unload() {
        stateData.clear();
    }

    public void enterFirst() {
    }

    /** Reports the entry as a state_stats event. */
    public void enter() {
        enterTime = System.currentTimeMillis();
        sendStats("enter", null);
    }

    /** Reports the exit, with the time spent in the state. */
    public void exit() {
        sendStats("exit", String.valueOf(System.currentTimeMillis() - enterTime));
    }

    public void update(byte[] imageData, int imageWidth, int imageHeight, int imageType, long timeStamp) {
    }

    public void reset() {
        stateData.clear();
    }

    public void moveToNextState() {
    }

    public void handleEvent(YtSDKKitFramework.YtFrameworkFireEventType eventType, Object data) {
    }

    public Object getStateDataBy(String key) {
        return stateData.get(key);
    }

    private void sendStats(String action, String cost) {
        HashMap<String, Object> stats = new HashMap<>();
        stats.put("state_id", stateName);
        stats.put("state_action", action);
        if (cost != null) {
            stats.put("state_cost", cost);
        }
        HashMap<String, Object> event = new HashMap<>();
        event.put("state_stats", stats);
        YtFSM.getInstance().sendFSMEvent(event);
    }
}
