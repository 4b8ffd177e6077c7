/*
 * Stand-in for the JsBridge library (com.github.lzyzsd:jsbridge), which no registry serves:
 * a small working replacement. The page calls
 *     window.WebViewJavascriptBridge.send(handlerName, data, callbackId)
 * which runs the registered handler on the main thread; its answer reaches the page as
 *     window.WebViewJavascriptBridge.onCallBack(callbackId, text)
 * (the page defines that function).
 */
package com.github.lzyzsd.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {
    public static final String JS_OBJECT = "WebViewJavascriptBridge";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        this(context, null);
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient()); // the page's links open in this view, not in a browser
        addJavascriptInterface(this, JS_OBJECT);
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Called by the page's script (on a binder thread in a real WebView). */
    @JavascriptInterface
    public void send(final String handlerName, final String data, final String callbackId) {
        mainHandler.post(() -> {
            BridgeHandler handler = handlers.get(handlerName);
            if (handler != null) {
                handler.handler(data, text -> callBack(callbackId, text));
            }
        });
    }

    private void callBack(String callbackId, String text) {
        final String script = "javascript:window." + JS_OBJECT + ".onCallBack("
                + JSONObject.quote(callbackId) + ", " + JSONObject.quote(text) + ")";
        if (Looper.myLooper() == Looper.getMainLooper()) {
            loadUrl(script);
        } else {
            mainHandler.post(() -> loadUrl(script));
        }
    }
}
