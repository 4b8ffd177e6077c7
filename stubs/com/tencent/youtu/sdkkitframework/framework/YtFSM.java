// Stand-in for the Youtu SDK framework's state machine (the SDK is not served by any registry):
// loads the pipeline's states by name, enters the first, passes frames to the current state and
// events to the framework's listener.
package com.tencent.youtu.sdkkitframework.framework;

import com.tencent.youtu.sdkkitframework.common.YtLogger;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class YtFSM {
    private static final String TAG = "YtFSM";
    private static final YtFSM INSTANCE = new YtFSM();

    private final LinkedHashMap<String, YtFSMBaseState> states = new LinkedHashMap<>();
    private YtSDKKitFramework.YtSDKPlatformContext context;
    private YtSDKKitFramework.IYtSDKKitFrameworkEventListener listener;
    private YtFSMBaseState current;
    private String firstName;
    private boolean paused;

    public static YtFSM getInstance() {
        return INSTANCE;
    }

    public YtSDKKitFramework.YtSDKPlatformContext getContext() {
        return context;
    }

    void start(YtSDKKitFramework.YtSDKPlatformContext ctx, JSONObject sdkConfig, List<String> names,
               YtSDKKitFramework.IYtSDKKitFrameworkEventListener l) {
        stop();
        context = ctx;
        listener = l;
        paused = false;
        for (String name : names) {
            YtSDKKitCommon.StateNameHelper.StateClassName s = YtSDKKitCommon.StateNameHelper.byName(name);
            try {
                YtFSMBaseState state = (YtFSMBaseState) Class.forName(s.className).newInstance();
                states.put(name, state);
                state.loadStateWith(name, sdkConfig);
            } catch (Exception | LinkageError e) {
                YtLogger.e(TAG, "cannot load state " + name + ": " + e);
            }
        }
        firstName = names.isEmpty() ? null : names.get(0);
        current = firstName == null ? null : states.get(firstName);
        if (current != null) {
            current.enterFirst();
            current.enter();
        }
    }

    void stop() {
        for (YtFSMBaseState s : states.values()) {
            s.unload();
        }
        states.clear();
        current = null;
        firstName = null;
    }

    /** Exits every state's work and enters the first state again. */
    void reset() {
        if (current != null) {
            current.exit();
        }
        for (YtFSMBaseState s : states.values()) {
            s.reset();
        }
        current = firstName == null ? null : states.get(firstName);
        if (current != null) {
            current.enter();
        }
    }

    void update(byte[] data, int width, int height, int type) {
        if (!paused && current != null) {
            current.update(data, width, height, type, System.currentTimeMillis());
        }
    }

    void fireEvent(YtSDKKitFramework.YtFrameworkFireEventType type, Object data) {
        if (current != null) {
            current.handleEvent(type, data);
        }
    }

    void setPaused(boolean p) {
        paused = p;
    }

    public YtFSMBaseState getStateByName(String name) {
        return states.get(name);
    }

    public void transitNow(String name) {
        YtFSMBaseState next = states.get(name);
        if (next == null) {
            YtLogger.e(TAG, "no state " + name);
            return;
        }
        if (current != null) {
            current.exit();
        }
        current = next;
        current.enter();
    }

    public void sendFSMEvent(HashMap<String, Object> event) {
        if (listener != null) {
            listener.onFrameworkEvent(event);
        }
    }

    public void sendNetworkRequest(String tag, String url, String data, HashMap<String, String> headers,
                                   YtSDKKitFramework.IYtSDKKitNetResponseParser parser) {
        YtLogger.d(TAG, tag + " request to " + url);
        if (listener != null) {
            listener.onNetworkRequestEvent(url, data, headers, parser);
        }
    }
}
