/*
 * Keeps one shared instance that forwards to UMConfigure; preInit and init take the same app key
 * and channel.
 */
package com.renvoza.umeng;

import android.content.Context;

import com.umeng.commonsdk.UMConfigure;

public class UmengProxy {
    private static volatile UmengProxy instance;

    public static UmengProxy with() {
        if (instance == null) {
            synchronized (UmengProxy.class) {
                if (instance == null) {
                    instance = new UmengProxy();
                }
            }
        }
        return instance;
    }

    private UmengProxy() {
    }

    /**
     * Initialises as a phone device, passing an empty string as the final argument.
     */
    public void init(Context context, String appkey, String channel) {
        UMConfigure.init(context, appkey, channel, UMConfigure.DEVICE_TYPE_PHONE, "");
    }

    public void preInit(Context context, String appkey, String channel) {
        UMConfigure.preInit(context, appkey, channel);
    }
}
