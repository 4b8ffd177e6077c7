// Stand-in for the Youtu SDK framework's timeout counter (the SDK is not served by any registry):
// keeps the limit a state sets.
package com.tencent.youtu.sdkkitframework.common;

public class TimeoutCounter {
    private final String name;
    private long timeoutMs;
    private boolean enabled;

    public TimeoutCounter(String name) {
        this.name = name;
    }

    public void init(long timeoutMs, boolean enabled) {
        this.timeoutMs = timeoutMs;
        this.enabled = enabled;
        YtLogger.d("TimeoutCounter", name + ": " + timeoutMs + " ms, enabled " + enabled);
    }
}
