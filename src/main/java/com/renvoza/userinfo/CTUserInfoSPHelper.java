package com.renvoza.userinfo;

import android.content.Context;
import android.content.SharedPreferences;

import com.renvoza.pro.plugins.UserInfoPlugin;

/**
 * The user's values kept in SharedPreferences, each key stored under UserInfoPlugin.DATA_HEAD.
 */
public class CTUserInfoSPHelper {
    private static final String SP_NAME = "ct_userinfo";
    private final SharedPreferences sp;

    public CTUserInfoSPHelper(Context context) {
        sp = context.getApplicationContext().getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or null when none was set. */
    public String getValue(String key) {
        return sp.getString(UserInfoPlugin.DATA_HEAD + key, null);
    }

    public void setValue(String key, String value) {
        sp.edit().putString(UserInfoPlugin.DATA_HEAD + key, value).apply();
    }
}
