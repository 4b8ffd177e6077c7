/*
 * Exposes native features to a page in a BridgeWebView through named JS bridge handlers: user
 * info, closing the browser dialog, status bar height, a liveness face check, pushing events back
 * into the page, going back, and one-way video recording. init sets up the video SDK and caches
 * the status bar height. register attaches each handler through registerHandler, which throttles
 * repeated calls per handler name using a static map shared by every web view registered here.
 * Handlers answer through their CallBackFunction with a string, mostly JSON, and several of them
 * log an exception and skip the callback.
 */
package org.apache.cordova.inappbrowser;

import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;

import com.renvoza.facedetection.CTFaceDetectProxy;
import com.renvoza.onewayvideo.OneWayVideoSdk;
import com.renvoza.pro.plugins.UserInfoPlugin;
import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.tencent.youtu.sdkkit.YtSDKKit;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * js的桥梁，封装绑定jsbridge。
 */
public class CTJSBridge {
    /**
     * Throttle window in milliseconds; a call arriving this close to the last accepted call of the
     * same handler is dropped.
     */
    private static final long DIFF_TIME_MILLIS = 1000L;
    /**
     * Keyed by handler name only, so the throttle is shared across all web views and browser
     * instances in the process.
     */
    private static final Map<String, Long> HANDLER_TIME_MILLIS_MAP = new HashMap<>();
    /**
     * -1 marks the value as not computed yet; getAndroidStatusBarHeight checks for a negative
     * value and computes it lazily.
     */
    private static int statusBarHeight = -1;

    public static void init(Activity activity) {
        OneWayVideoSdk.initialize(activity.getApplication());
        // Caches the height once, so later handler calls can answer without touching the window.
        initStatusBarHeight(activity);
    }
    public static void initStatusBarHeight(Activity activity) {
        statusBarHeight = FullScreenDialog.getStatusBarHeight();
        // The cutout lookup only runs on API levels above P. On older devices the height from
        // FullScreenDialog is kept unchanged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            DisplayCutout displayCutout = activity.getWindow().getDecorView().getRootWindowInsets().getDisplayCutout();
            // The value is replaced only when a cutout is present and the height is over 100. For
            // example, 120 with a cutout becomes 85, while 90 with a cutout stays 90.
            if(displayCutout != null && statusBarHeight > 100){
                statusBarHeight = 85;
            }
        }
    }
    public static void register(BridgeWebView inAppWebView, InAppBrowser inAppBrowser) {
        registerHandler(inAppWebView,"getUserInfo", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Returns the toString form of whatever UserInfoPlugin builds for the web view's
                // context.
                function.onCallBack(UserInfoPlugin.getUserInfo(inAppWebView.getContext()).toString());
            }
        });

        registerHandler(inAppWebView,"closePage" ,new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                // Never invokes the callback, so the page gets no reply for this call.
                inAppBrowser.closeDialog();
            }
        });
        registerHandler(inAppWebView,"getAndroidStatusBarHeight", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {

                    if (statusBarHeight < 0) {
                        // Covers register being used without init; the browser's Cordova activity
                        // supplies the window insets.
                        initStatusBarHeight(inAppBrowser.cordova.getActivity());
                    }
                    JSONObject obj = new JSONObject();
                    obj.put("height", statusBarHeight);
                    function.onCallBack(obj.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        registerHandler(inAppWebView,"actionLiveness", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                    // All four fields are required. A missing field or bad JSON throws
                    // JSONException, which is only logged, so the page never gets a callback.
                    JSONObject object = new JSONObject(data);
                    String appid = object.getString("appid");
                    JSONArray actionDefaultSeq = object.getJSONArray("actionDefaultSeq");
                    String timeoutCountdown = object.getString("timeoutCountdown");
                    String resultApiUrl = object.getString("resultApiUrl");
                    CTFaceDetectProxy.with().init(inAppWebView.getContext());
                    // The listener answers asynchronously with an errorNo, errorInfo and image
                    // object, on success or failure.
                    CTFaceDetectProxy.with().doFaceCheck(inAppWebView.getContext(), appid, actionDefaultSeq, timeoutCountdown, resultApiUrl, new YtSDKKit.IYtSDKKitResultListener() {
                        @Override
                        public void onProcessSucceed(HashMap<String, Object> resultDict) {
                            try {

                                String info = (String)resultDict.get("info");
                                JSONObject obj = new JSONObject(info);
                                // A success result without compare_image is still reported to the
                                // page, with errorNo -10000 and an empty image.
                                if (obj.has("compare_image")) {
                                    JSONObject object = new JSONObject();
                                    object.put("errorNo", "0");
                                    object.put("errorInfo", "");
                                    object.put("image", obj.getString("compare_image"));
                                    function.onCallBack(object.toString());
                                } else {
                                    JSONObject object = new JSONObject();
                                    object.put("errorNo", "-10000");
                                    object.put("errorInfo", "没有拿到图片");
                                    object.put("image", "");
                                    function.onCallBack(object.toString());
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onProcessFailed(int processCode, String info) {
                            try {
                                JSONObject object = new JSONObject();
                                // The SDK's numeric process code is passed straight through as
                                // errorNo.
                                object.put("errorNo", processCode);
                                object.put("errorInfo", info);
                                object.put("image", "");
                                function.onCallBack(object.toString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // 发送网页事件
        registerHandler(inAppWebView,"sendCommonEvent", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {

                // WebView.loadUrl must run on the UI thread, and bridge handlers may be called
                // from elsewhere, so the work is posted to the activity.
                Runnable runnable = () -> {
                    try {
                        JSONObject obj = new JSONObject(data);
                        String eventId = obj.getString("eventId");
                        String event = obj.getString("eventParam");
                        // 参数经转义后作为 JS 字符串字面量传入
                        String orderStr = "javascript:window.nativeCallback.commonEvent(" + JSONObject.quote(eventId) + ", " + JSONObject.quote(event) + ")" ;
                        // Loads into the browser's webView field rather than the bridge view
                        // passed to register. The callback is sent only after the load is queued.
                        inAppBrowser.webView.loadUrl(orderStr);
                        function.onCallBack("");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                };

                inAppBrowser.cordova.getActivity().runOnUiThread(runnable);
            }
        });
        // 后退
        registerHandler(inAppWebView,"goback", new BridgeHandler() {
            @Override
            public void handler(String data, CallBackFunction function) {
                try {
                        // Navigates the bridge web view's own history. Nothing is checked first,
                        // so with no history this does nothing and still answers with an empty
                        // string.
                        inAppWebView.goBack();
                        function.onCallBack("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Same behaviour as the oneWayVideoRecord handler below, registered under a second name.
        // Because the throttle is keyed by name, the two names are throttled separately.
        registerHandler(inAppWebView,"oneWayVideoRecode", (data, function) -> {
            // The raw data string goes to the SDK unparsed. The result lambda builds the reply
            // from five fields of the result.
            OneWayVideoSdk.oneWayVideoRecord(inAppWebView.getContext(), data, result -> {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("errorNo", result.getErrorNo());
                    jsonObject.put("errorInfo", result.getErrorInfo());
                    jsonObject.put("resultType", result.getResultType());
                    jsonObject.put("videoUrl", result.getVideoUrl());
                    jsonObject.put("faceImage", result.getFaceImage());
                    String jsonStr = jsonObject.toString();
                    // Logs the full reply, including the video URL and face image, through the SDK
                    // logger.
                    OneWayVideoSdk.log("json = " + jsonStr);

                    function.onCallBack(jsonStr);

                } catch (JSONException e) {
                }
            });
        });

        registerHandler(inAppWebView,"oneWayVideoRecord", (data, function) -> {
            // Passes the page's data through unchanged and answers once the SDK reports a result.
            // If building the JSON fails, the exception is swallowed and no callback is sent.
            OneWayVideoSdk.oneWayVideoRecord(inAppWebView.getContext(), data, result -> {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("errorNo", result.getErrorNo());
                    jsonObject.put("errorInfo", result.getErrorInfo());
                    jsonObject.put("resultType", result.getResultType());
                    jsonObject.put("videoUrl", result.getVideoUrl());
                    jsonObject.put("faceImage", result.getFaceImage());
                    String jsonStr = jsonObject.toString();
                    OneWayVideoSdk.log("json = " + jsonStr);

                    function.onCallBack(jsonStr);

                } catch (JSONException e) {
                }
            });
        });

    }

    // 同一 handler 在 DIFF_TIME_MILLIS 内的重复调用被忽略
    private static void registerHandler(BridgeWebView bridgeWebView, String handlerName, final BridgeHandler bridgeHandler) {
        // Wraps the real handler. Only accepted calls update the stored time, so steady retries
        // cannot extend the window.
        bridgeWebView.registerHandler(handlerName, (data, function) -> {
            Long lastTime = HANDLER_TIME_MILLIS_MAP.get(handlerName);
            long now = System.currentTimeMillis();
            // A handler seen for the first time counts as last called at epoch 0, so its first
            // call passes.
            if (lastTime == null) lastTime = 0L;
            // The comparison is inclusive. With an accepted call at 5000 ms, a call at 6000 is
            // dropped and one at 6001 runs; dropped calls get no callback.
            if (now - lastTime <= DIFF_TIME_MILLIS) return;

            HANDLER_TIME_MILLIS_MAP.put(handlerName, now);
            bridgeHandler.handler(data, function);
        });
    }
}
