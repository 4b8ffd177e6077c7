// Stand-in for the Youtu SDK framework's common helpers (the SDK is not served by any registry).
package com.tencent.youtu.sdkkitframework.common;

import android.text.TextUtils;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtils {
    /**
     * {"errorcode": code, "errormsg": msg} plus the fields of extra when it is a JSON object (a
     * server response), or "extrainfo": extra otherwise.
     */
    public static String makeMessageJson(int code, String msg, String extra) {
        JSONObject obj = new JSONObject();
        try {
            try {
                JSONObject extraObj = new JSONObject(extra);
                Iterator<String> keys = extraObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    obj.put(key, extraObj.get(key));
                }
            } catch (JSONException | NullPointerException notJson) {
                obj.put("extrainfo", extra == null ? "" : extra);
            }
            obj.put("errorcode", code);
            obj.put("errormsg", msg);
        } catch (JSONException e) {
            YtLogger.e("CommonUtils", e.getMessage());
        }
        return obj.toString();
    }

    /**
     * A signed authorisation text for the cloud request: "appId:secretId:userId:time:" followed by
     * the Base64 HMAC-SHA1 of that text under the secret key.
     */
    public static String getYoutuOpenAppSign(String appId, String secretId, String secretKey, String userId) throws Exception {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secretId) || TextUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("app id, secret id and secret key are needed to sign");
        }
        String plain = appId + ":" + secretId + ":" + (userId == null ? "" : userId) + ":"
                + System.currentTimeMillis() / 1000 + ":";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secretKey.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return plain + Base64.encodeToString(mac.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
