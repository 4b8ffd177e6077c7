/*
 * Stores and reads string values in the app-private preferences file named by SP_NAME, always
 * through the application context, with KEY_FINGERS_ON_OFF and KEY_FINGER_DATA as the keys callers
 * use.
 */
package com.welrario.fingerprintcompat;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 指纹相关的本地存储
 */
public class SharePreferenceUtil {

    public static final String KEY_FINGERS_ON_OFF = "key_fingers_on_off";
    static final String KEY_FINGER_DATA = "key_finger_data";
    private static final String SP_NAME = "FingerprintCompat";

    private static SharedPreferences getSp(Context context) {
        return context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static String getValue(Context context, String key) {
        // A key that was never saved reads back as the empty string, never null.
        return getSp(context).getString(key, "");
    }

    public static void saveData(Context context, String key, String value) {
        // apply() writes to disk in the background, but a later getValue already sees the new
        // value in memory.
        getSp(context).edit().putString(key, value).apply();
    }
}
