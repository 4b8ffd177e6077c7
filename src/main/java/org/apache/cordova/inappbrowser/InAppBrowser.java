/*
 * Cordova plugin that keeps at most one full-screen dialog holding a BridgeWebView. The "open"
 * action closes any earlier dialog, then builds a new one, registers CTJSBridge on its web view
 * and loads the URL. The "close" action dismisses the dialog. Both paths touch the shared dialog
 * field only on the UI thread.
 */
package org.apache.cordova.inappbrowser;

import android.app.Activity;

import com.github.lzyzsd.jsbridge.BridgeWebView;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONException;

/**
 * 内置浏览器：open 在全屏对话框的 BridgeWebView 中打开网页并注册 CTJSBridge 的处理器，close 关闭它。
 */
public class InAppBrowser extends CordovaPlugin {
    private FullScreenDialog dialog;

    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        if ("open".equals(action)) {
            final String url = args.getString(0);
            // Views must be created on the UI thread, so the page is built there, and success is
            // sent only after loadUrl has been called.
            cordova.getActivity().runOnUiThread(() -> {
                showWebPage(url);
                callbackContext.success();
            });
            return true;
        }
        if ("close".equals(action)) {
            closeDialog();
            callbackContext.success();
            return true;
        }
        // An unknown action returns false, which Cordova reports to the page as an invalid action.
        return false;
    }

    private void showWebPage(String url) {
        Activity activity = cordova.getActivity();
        // This already runs on the UI thread, so runOnUiThread dismisses at once, and the old
        // dialog is gone before the field is overwritten.
        closeDialog();
        BridgeWebView inAppWebView = new BridgeWebView(activity);
        CTJSBridge.init(activity);
        CTJSBridge.register(inAppWebView, this);
        dialog = new FullScreenDialog(activity);
        dialog.setContentView(inAppWebView);
        dialog.show();
        inAppWebView.loadUrl(url);
    }

    public void closeDialog() {
        cordova.getActivity().runOnUiThread(() -> {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            dialog = null;
        });
    }
}
