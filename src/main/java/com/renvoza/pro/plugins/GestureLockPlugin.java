/*
 * Exposes three gesture-password screens to JavaScript: set-and-validate, edit and reset. execute
 * throttles the action, matches it case-insensitively and runs the matching method on the UI
 * thread. Each method pulls loginAccount from the JSON text in args[0] and passes it to
 * GestureLockSdk with a listener that answers that call's callback with the result code.
 * GestureLockSdk is released when the plugin is destroyed.
 */
package com.renvoza.pro.plugins;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.renvoza.gesturelock.GestureLockSdk;

import java.util.Locale;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手势密码 cordova插件类
 */
public class GestureLockPlugin extends CTBasePlugin {

    private Context mContext;
    private CordovaInterface mCordova;

    @Override
    public void initialize(CordovaInterface cordova, final CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.mCordova = cordova;
        // The application context outlives the activity and is the one passed to every
        // GestureLockSdk call.
        this.mContext = cordova.getContext().getApplicationContext();
    }

    @Override
    public boolean execute(final String action, final JSONArray args, CallbackContext callbackContext) {
        if (!checkAction(action)) {
            return false;
        }
        if ("setValidateGesture".equalsIgnoreCase(action)) {
            runOnUiThread(()-> setValidateGesture(callbackContext, args));
        } else if ("editGesture".equalsIgnoreCase(action)) {
            runOnUiThread(()-> editGesture(callbackContext, args));
        } else if ("resetGesture".equalsIgnoreCase(action)) {
            runOnUiThread(()-> resetGesture(callbackContext, args));
        } else {
            // Unknown names return false so Cordova reports an invalid action.
            return false;
        }
        return true;
    }

    private void setValidateGesture(CallbackContext callbackContext, JSONArray args) {
        String account = getAccount(callbackContext, args);
        // getAccount has already sent the parameter error when it returns null; an empty account
        // string returns here without any reply.
        if (TextUtils.isEmpty(account)) {
            return;
        }
        // The lambda captures this call's callbackContext, so the screen answers the request that
        // opened it.
        GestureLockSdk.setValidateGesturePassword(mContext, account, (code, message) -> success(callbackContext, code, message));
    }

    private void editGesture(CallbackContext callbackContext, JSONArray args) {
        String account = getAccount(callbackContext, args);
        if (TextUtils.isEmpty(account)) {
            return;
        }
        GestureLockSdk.editGesturePassword(mContext, account,(code, message) -> success(callbackContext, code, message));
    }

    private void resetGesture(CallbackContext callbackContext, JSONArray args) {
        String account = getAccount(callbackContext, args);
        if (TextUtils.isEmpty(account)) {
            return;
        }
        GestureLockSdk.resetGesturePassword(mContext, account,(code, message) -> success(callbackContext, code, message));
    }

    /**
     * args[0] is parsed as JSON text that must hold loginAccount, for example
     * {"loginAccount":"a1"}. A bad string or a missing key answers the parameter
     * error and returns null.
     */
    private String getAccount(CallbackContext callbackContext, JSONArray args) {
        if (args == null || args.length() < 1) {
            errorParams(callbackContext);
            return null;
        }
        try {
            String accountJson = args.getString(0);
            JSONObject object = new JSONObject(accountJson);
            String account = object.getString("loginAccount");
            GestureLockSdk.log("account = " + account);
            return account;
        } catch (JSONException e){
            e.printStackTrace();
            errorParams(callbackContext);
            return null;
        }
    }

    private void errorParams(CallbackContext callbackContext) {
        callbackContext.error("输入参数错误");
    }

    private void runOnUiThread(final Runnable runnable) {
        if (runnable != null) {
            Activity activity = mCordova.getActivity();
            // With no activity, or one that is finishing, the runnable is dropped and the request
            // gets no answer.
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(runnable);
            }
        }
    }

    private void success(CallbackContext callbackContext, int code, String message) {
        GestureLockSdk.log("code = " + code + ", message = " + message);
        if (callbackContext == null) {
            return;
        }
        // Only the code is sent; message is logged but not passed on. Locale.US keeps the digits
        // ASCII, so code 1 yields {"code":1} and -2 yields {"code":-2}.
        String json = String.format(Locale.US, "{\"code\":%d}", code);
        GestureLockSdk.log("json = " + json);
        // The reply is a JSON string, not a JSONObject, so JavaScript receives text it must parse.
        callbackContext.success(json);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases SDK state when Cordova destroys the plugin, after the base teardown has run.
        GestureLockSdk.release();
    }
}
