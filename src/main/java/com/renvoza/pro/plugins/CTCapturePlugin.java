/*
 * Exposes a QR capture screen to JavaScript: once an action passes the per-action throttle,
 * showCapture launches the capture proxy on the Cordova activity and forwards its result string to
 * success or its error string to error.
 */
package com.renvoza.pro.plugins;

import com.renvoza.qrcapture.CTCaptureEnhanceProxy;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

public class CTCapturePlugin extends CTBasePlugin {
    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
    }

    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        // Returning false for a throttled call makes Cordova report the action as invalid.
        if (!checkAction(action)) {
            return false;
        }
        if ("showCapture".equals(action)) {
            CTCaptureEnhanceProxy.CTCaptureProxyListener listener =
                    new CTCaptureEnhanceProxy.CTCaptureProxyListener() {
                        @Override
                        public void onSuccess(String qrData) {
                            callbackContext.success(qrData);
                        }

                        @Override
                        public void onError(String errorData) {
                            callbackContext.error(errorData);
                        }
                    };
            CTCaptureEnhanceProxy.with().ifOnResultIsInable = true;
            CTCaptureEnhanceProxy.with()
                    .launchQrCapture(cordova.getActivity(), listener);
        }
        // Any other action name is also acknowledged with true but gets no callback.
        return true;
    }
}
