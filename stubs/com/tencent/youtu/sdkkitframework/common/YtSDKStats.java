// Stand-in for the Youtu SDK framework's statistics reporter (the SDK is not served by any
// registry): reports go to the log only.
package com.tencent.youtu.sdkkitframework.common;

public class YtSDKStats {
    private static final YtSDKStats INSTANCE = new YtSDKStats();

    public static YtSDKStats getInstance() {
        return INSTANCE;
    }

    public void reportInfo(String info) {
        YtLogger.i("YtSDKStats", info);
    }

    public void reportError(int code, String info) {
        YtLogger.e("YtSDKStats", code + " " + info);
    }
}
