/*
 * Runs a one-tap login flow for JavaScript. init stores an app id and base URL in Constants and
 * initialises OneLoginUtils; signIn creates a new OneLoginUtils bound to the shared oneLoginResult
 * and requests a token; completeSignIn ends verification on the last created instance; signOut
 * only acknowledges. Results reach JavaScript through the stored callbackContext.
 */
package com.renvoza.pro.plugins;

import android.util.Log;

import com.renvoza.onelogin.config.Constants;
import com.renvoza.onelogin.ui.holder.Holder;
import com.renvoza.onelogin.utils.OneLoginResult;
import com.renvoza.onelogin.utils.OneLoginUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class CTZQOneLoginPlugin extends CTBasePlugin {
    OneLoginUtils oneLoginUtils;
    /**
     * oneLoginResult answers through this field, so a result goes to the context stored by the
     * most recent signIn that passed the throttle.
     */
    CallbackContext callbackContext;

    /**
     * onResult() without data answers an error with an empty message, so onResult(String) is the
     * only success path.
     */
    private final OneLoginResult oneLoginResult = new OneLoginResult() {
        @Override
        public void onResult() {
            callbackContext.error("");
        }

        @Override
        public void onErrorResult(String result) {
            callbackContext.error(result);
        }

        @Override
        public void onResult(String result) {
            callbackContext.success(result);
        }
    };

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Log.d("TAG", "execute: "+action);
        if (!checkAction(action)) {
            return false;
        }
        if ("signIn".equals(action)) {
            this.callbackContext = callbackContext;
            oneLoginUtils = new OneLoginUtils(cordova.getActivity(), oneLoginResult);
            Holder.with().setOneLoginStyle(0);
            oneLoginUtils.requestToken();
        } else if ("signOut".equals(action)) {
            callbackContext.success("");
        } else if ("init".equals(action)) {
            // Only an empty array is rejected here; with a single argument, args.getString(1)
            // throws JSONException out of execute after APP_ID_OL has already been set.
            if (args.length() == 0) {
                callbackContext.error("参数不正确");
                return true;
            }
            Constants.APP_ID_OL = args.getString(0);
            String baseUrl = args.getString(1);
            // Drops a single trailing slash, so "a/b/" becomes "a/b" while "a/b//" still ends with
            // one slash.
            if (baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            }
            Constants.BASE_URL_OL = baseUrl;
            OneLoginUtils.init(cordova.getContext());
            callbackContext.success("");
        } else if ("completeSignIn".equals(action)) {
            // Needs a prior signIn on this plugin instance; before that, oneLoginUtils is still
            // null.
            oneLoginUtils.onVerifyEndWithoutResult();
            callbackContext.success("");
        }
        return true;
    }
}
