/*
 * Forwards push SDK calls from JavaScript to the GeTuiSdk singleton. execute throttles each call,
 * matches action names case-insensitively and queues the call on the activity's UI thread. Actions
 * that take arguments go through helpers that check the argument count, read typed values and
 * report a shortfall or JSONException as the same parameter error. Every successful result,
 * whatever its type, goes back through callback, which wraps the values in a JSON array.
 */
package com.renvoza.pro.plugins;

import android.app.Activity;
import android.content.Context;

import com.renvoza.getuisdk.GeTuiSdk;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 个推 cordova插件类
 */
public class GeTuiPlugin extends CTBasePlugin {

    private Context mContext;
    private CordovaInterface mCordova;

    @Override
    public void initialize(CordovaInterface cordova, final CordovaWebView webView) {
        super.initialize(cordova, webView);
        this.mCordova = cordova;
        // The application context is kept instead of the activity, and it is the context every
        // GeTuiSdk call receives.
        this.mContext = cordova.getContext().getApplicationContext();
    }

    @Override
    public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext) {
        if (!checkAction(action)) {
            return false;
        }
        if ("initialize".equalsIgnoreCase(action)) {
            // The SDK call sits inside the lambda, so it runs on the UI thread rather than on the
            // thread that invoked execute.
            runOnUiThread(()->callback(callbackContext, GeTuiSdk.getInstance().initialize(mContext)));
        } else if ("getVersion".equalsIgnoreCase(action)) {
            runOnUiThread(()-> callback(callbackContext, GeTuiSdk.getInstance().getVersion(mContext)));
        } else if ("setTag".equalsIgnoreCase(action)) {
            runOnUiThread(()-> setTag(callbackContext, args));
        } else if ("setSilentTime".equalsIgnoreCase(action)) {
            runOnUiThread(()-> setSilentTime(callbackContext, args));
        } else if ("isPushTurnedOn".equalsIgnoreCase(action)) {
            runOnUiThread(()-> callback(callbackContext, GeTuiSdk.getInstance().isPushTurnedOn(mContext)));
        } else if ("turnOnPush".equalsIgnoreCase(action)) {
            runOnUiThread(() -> callback(callbackContext, GeTuiSdk.getInstance().turnOnPush(mContext)));
        } else if ("turnOffPush".equalsIgnoreCase(action)) {
            runOnUiThread(()-> callback(callbackContext, GeTuiSdk.getInstance().turnOffPush(mContext)));
        } else if ("sendFeedbackMessage".equalsIgnoreCase(action)) {
            runOnUiThread(()-> sendFeedbackMessage(callbackContext, args));
        } else if ("getClientId".equalsIgnoreCase(action)) {
            runOnUiThread(()-> callback(callbackContext, GeTuiSdk.getInstance().getClientId(mContext)));
        } else if ("bindAlias".equalsIgnoreCase(action)) {
            runOnUiThread(()-> bindAlias(callbackContext, args));
        } else if ("unbindAllAlias".equalsIgnoreCase(action)) {
            runOnUiThread(()-> unbindAlias(callbackContext, args, false));
        } else if ("unbindSelfAlias".equalsIgnoreCase(action)) {
            runOnUiThread(()-> unbindAlias(callbackContext, args, true));
        } else {
            return false;
        }
        // true only means accepted; the answer comes later from the UI thread, or never if the
        // activity was finishing.
        return true;
    }

    private void runOnUiThread(final Runnable runnable) {
        if (runnable != null) {
            Activity activity = mCordova.getActivity();
            // With no activity, or one that is finishing, the runnable is dropped and the request
            // gets no callback.
            if (activity != null && !activity.isFinishing()) {
                activity.runOnUiThread(runnable);
            }
        }
    }

    private void setTag(CallbackContext callbackContext, JSONArray args) {
        // Each helper answers the parameter error itself and returns, so execute never learns of
        // bad input.
        if (args == null || args.length() < 1) {
            errorParams(callbackContext);
            return;
        }
        try {
            String tagText = args.getString(0);
            callback(callbackContext, GeTuiSdk.getInstance().setTag(mContext, tagText));
        } catch (JSONException e){
            e.printStackTrace();
            errorParams(callbackContext);
        }
    }

    /**
     * 设置静默时间
     *
     * @param args args[0] 静默开始时间, args[1] 静默时长
     */
    private void setSilentTime(CallbackContext callbackContext, JSONArray args) {
        if (args == null || args.length() < 2) {
            errorParams(callbackContext);
            return;
        }
        try {
            // getInt also accepts numeric strings; a non-numeric value throws and answers the
            // parameter error.
            int startHour = args.getInt(0);
            int duration = args.getInt(1);
            boolean result = GeTuiSdk.getInstance().setSilentTime(mContext, startHour, duration);
            String text;
            // The reply is a success holding text either way, so JavaScript can tell a failed
            // setting only from that text.
            if (result) {
                text = "静默时间设置成功";
            } else {
                text = "静默时间设置失败";
            }
            callback(callbackContext, text);
        } catch (JSONException e){
            e.printStackTrace();
            errorParams(callbackContext);
        }
    }

    private void sendFeedbackMessage(CallbackContext callbackContext, JSONArray args) {
        // Three values are required: task id and message id as strings, then an int action id.
        if (args == null || args.length() < 3) {
            errorParams(callbackContext);
            return;
        }
        try {
            String taskId = args.getString(0);
            String messageId = args.getString(1);
            int actionId = args.getInt(2);
            callback(callbackContext, GeTuiSdk.getInstance().sendFeedbackMessage(mContext, taskId, messageId, actionId));
        } catch (JSONException e){
            e.printStackTrace();
            errorParams(callbackContext);
        }
    }

    private void bindAlias(CallbackContext callbackContext, JSONArray args) {
        if (args == null || args.length() < 1) {
            errorParams(callbackContext);
            return;
        }
        try {
            String alias = args.getString(0);
            callback(callbackContext, GeTuiSdk.getInstance().bindAlias(mContext, alias));
        } catch (JSONException e){
            e.printStackTrace();
            errorParams(callbackContext);
        }
    }

    private void errorParams(CallbackContext callbackContext) {
        callbackContext.error("输入参数错误");
    }

    /**
     * isSelf is false for unbindAllAlias and true for unbindSelfAlias, and it is passed straight
     * to the SDK.
     */
    private void unbindAlias(CallbackContext callbackContext, JSONArray args, boolean isSelf) {
        if (args == null || args.length() < 1) {
            errorParams(callbackContext);
            return;
        }
        try {
            String alias = args.getString(0);
            callback(callbackContext, GeTuiSdk.getInstance().unbindAlias(mContext, alias,isSelf));
        } catch (JSONException e){
            e.printStackTrace();
            errorParams(callbackContext);
        }
    }

    /**
     * A null callbackContext returns silently; each current caller passes one value, so true
     * becomes [true] and a client id string becomes a one-element array holding it.
     */
    private void callback(CallbackContext callbackContext, Object ... objects) {
        if (callbackContext == null) {
            return;
        }
        JSONArray jsonArray = new JSONArray();
        if (objects != null) {
            for (Object object : objects) {
                jsonArray.put(object);
            }
        }
        // success(JSONArray) delivers an array, so JavaScript receives [value] rather than the
        // bare value.
        callbackContext.success(jsonArray);
    }
}
