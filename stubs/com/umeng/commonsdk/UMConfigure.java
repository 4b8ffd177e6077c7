/*
 * Stand-in for the Umeng analytics SDK (com.umeng.commonsdk), which no registry serves: a plain
 * stand-in of an analytics service. It sends nothing; it keeps the configuration it is given in the
 * app's preferences ("umeng_config").
 */
package com.umeng.commonsdk;

import android.content.Context;
import android.content.SharedPreferences;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    public static void preInit(Context context, String appkey, String channel) {
        prefs(context).edit().putString("appkey", appkey).putString("channel", channel).apply();
    }

    public static void init(Context context, String appkey, String channel, int deviceType, String pushSecret) {
        prefs(context).edit().putString("appkey", appkey).putString("channel", channel)
                .putInt("deviceType", deviceType).putString("pushSecret", pushSecret)
                .putBoolean("initialized", true).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("umeng_config", Context.MODE_PRIVATE);
    }
}
