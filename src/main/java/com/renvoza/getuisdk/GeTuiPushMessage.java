/*
 * Holds a push's pass-through parameter string together with an isSystem flag; both are set once
 * in the constructor.
 */
package com.renvoza.getuisdk;

/**
 * 个推透传消息
 */
public class GeTuiPushMessage {

    private final String param;

    private final boolean isSystem;

    public GeTuiPushMessage(String param, boolean isSystem) {
        this.param = param;
        this.isSystem = isSystem;
    }

    public String getParam() {
        return param;
    }

    public boolean isSystem() {
        return isSystem;
    }
}
