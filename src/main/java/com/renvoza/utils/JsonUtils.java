/*
 * Builds result objects made of a code plus optional data. Any put failure is logged, and the
 * object is returned as it stands.
 */
package com.renvoza.utils;

import android.util.Log;

import org.json.JSONObject;

public final class JsonUtils {
    private static final String TAG = "JsonUtils";

    private JsonUtils() {

    }

    public static JSONObject getResult(int resultcode) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", resultcode);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return json;
    }

    /**
     * JSONObject.put with a null value removes the key, so null data gives only the code, as in
     * {"code":0}.
     */
    public static JSONObject getResult(int resultcode, JSONObject data) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", resultcode);
            json.put("data", data);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return json;
    }

    /**
     * Returns the same object it was given, which allows chained calls.
     */
    public static JSONObject put(JSONObject json, String name, Object value) {
        try {
            json.put(name, value);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
        return json;
    }

}
