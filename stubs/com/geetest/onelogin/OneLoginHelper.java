/*
 * Stand-in for the OneLogin SDK's OneLoginHelper (com.geetest.onelogin, a sign-in service served by
 * no registry). It signs no one in and calls no server: requestToken opens the stand-in's plain
 * AuthActivity, and each answer reaches the listener on the main thread from what the device shows:
 * no SIM (-20201), no mobile data (-20202) or an operator it can't tell (-20203) answer status 500;
 * otherwise status 200 with a process id and a token it makes.
 */
package com.geetest.onelogin;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.geetest.onelogin.config.AuthRegisterViewConfig;
import com.geetest.onelogin.config.OneLoginThemeConfig;
import com.geetest.onelogin.listener.AbstractOneLoginListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class OneLoginHelper {
    private static final OneLoginHelper INSTANCE = new OneLoginHelper();
    private final Map<String, AuthRegisterViewConfig> registerViews = new LinkedHashMap<>();
    private Context context;
    private String appId;
    private String serverUrl;
    private boolean logEnable;
    OneLoginThemeConfig themeConfig;
    AbstractOneLoginListener listener;
    AuthActivity authActivity;

    public static OneLoginHelper with() {
        return INSTANCE;
    }

    public OneLoginHelper setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
        return this;
    }

    /** Kept only: the stand-in calls no server. */
    public OneLoginHelper setServerURL(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    /** The stand-in has one mode, with the app's own page setup. */
    public OneLoginHelper setCustomMode() {
        return this;
    }

    public OneLoginHelper init(Context context, String appId) {
        this.context = context.getApplicationContext();
        this.appId = appId;
        return this;
    }

    /** There is nothing to fetch ahead: each answer is made when it is asked for. */
    public void register(String businessId, int timeout) {
    }

    public void requestToken(OneLoginThemeConfig themeConfig, AbstractOneLoginListener listener) {
        String errorCode = deviceError();
        if (errorCode != null) {
            answer(listener, errorCode);
            return;
        }
        this.themeConfig = themeConfig;
        this.listener = listener;
        context.startActivity(new Intent(context, AuthActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void preGetToken(String appId, int timeout, AbstractOneLoginListener listener) {
        answer(listener, deviceError());
    }

    public void addOneLoginRegisterViewConfig(String viewId, AuthRegisterViewConfig config) {
        registerViews.put(viewId, config);
    }

    Collection<AuthRegisterViewConfig> registerViews() {
        return registerViews.values();
    }

    public void dismissAuthActivity() {
        if (authActivity != null) {
            authActivity.finish();
        }
    }

    public void stopLoading() {
        if (authActivity != null) {
            authActivity.setLoading(false);
        }
    }

    /** "CM", "CU" or "CT" from the SIM's operator code (MCC+MNC), null for any other. */
    public String getSimOperator(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String code = telephony == null ? null : telephony.getSimOperator();
        if (code == null) {
            return null;
        }
        switch (code) {
            case "46000": case "46002": case "46004": case "46007": case "46008": case "46013":
                return "CM";
            case "46001": case "46006": case "46009": case "46010":
                return "CU";
            case "46003": case "46005": case "46011": case "46012":
                return "CT";
            default:
                return null;
        }
    }

    /** The error code of what the device lacks, or null when it can take part. */
    String deviceError() {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony == null || telephony.getSimState() != TelephonyManager.SIM_STATE_READY) {
            return "-20201";
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !telephony.isDataEnabled()) {
                return "-20202";
            }
        } catch (SecurityException unknown) {
            // without the phone-state grant the data switch can't be read: go on
        }
        return getSimOperator(context) == null ? "-20203" : null;
    }

    /** Answers on the main thread: status 200 with a new process id and token, or status 500 and the code. */
    void answer(AbstractOneLoginListener listener, String errorCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("app_id", appId);
            json.put("process_id", UUID.randomUUID().toString().replace("-", ""));
            if (errorCode == null) {
                json.put("status", 200);
                json.put("token", UUID.randomUUID().toString());
                json.put("operator", getSimOperator(context));
            } else {
                json.put("status", 500);
                json.put("errorCode", errorCode);
            }
        } catch (JSONException impossible) {
            throw new IllegalStateException(impossible);
        }
        if (logEnable) {
            Log.d("OneLoginHelper", "answer status " + json.optInt("status") + " " + json.optString("errorCode"));
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(json));
    }
}
