/*
 * Drives the InAppBrowser plugin through a CordovaHost under Robolectric, starting each test from
 * a page that exec("open") shows in a FullScreenDialog. call plays the page's side of JsBridge: it
 * calls send on the BridgeWebView registered as the page's JavaScript interface. The answer is
 * read back as the javascript: URL the page last loaded. Screens the handlers start are taken from
 * the application's started-activity queue with nextStarted, then built with Robolectric so their
 * flow can finish and answer.
 */
package org.apache.cordova.inappbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.github.lzyzsd.jsbridge.BridgeWebView;
import com.renvoza.app.CordovaHost;
import com.renvoza.facedetection.R;
import com.renvoza.onewayvideo.activity.OneWayVideoActivity;
import com.tencent.youtu.sdkkit.YtSDKKit;
import com.tencent.youtu.sdkkit.ytlivenessverify.FaceLivenessVerifyActivity;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class InAppBrowserTest {
    private static final String PAGE = "http://127.0.0.1:8080/page.html";

    private CordovaHost host;
    private Dialog dialog;
    private BridgeWebView page;

    @Before
    public void openPage() {
        host = new CordovaHost();
        // The arguments are the URL, target _blank and empty options. exec returns a callback id,
        // which must stay among the host's pending answers while the page is open.
        String id = host.exec("InAppBrowser", "open", "[\"" + PAGE + "\",\"_blank\",\"\"]");
        assertTrue(host.answers().contains(id));
        dialog = ShadowDialog.getLatestDialog();
        // The page must be the first child of the dialog's content view, or this cast fails.
        page = (BridgeWebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** What the page's script does: window.WebViewJavascriptBridge.send(handler, data, callbackId). */
    private String call(String handler, String data) {
        String before = shadowOf(page).getLastLoadedUrl();
        BridgeWebView bridge = (BridgeWebView) shadowOf(page).getJavascriptInterface(BridgeWebView.JS_OBJECT);
        bridge.send(handler, data, "cb-" + handler);
        host.idle();
        String after = shadowOf(page).getLastLoadedUrl();
        // Returns null when the last loaded URL is unchanged after host.idle(). This is how tests
        // see handlers that answer only later, after another screen. A handler that reloaded the
        // very same URL would also read as null.
        return after == null || after.equals(before) ? null : after;
    }

    private Intent nextStarted() {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void openShowsThePageAndClosePageClosesIt() {
        assertTrue(dialog instanceof FullScreenDialog);
        assertTrue(dialog.isShowing());
        assertEquals(PAGE, shadowOf(page).getLastLoadedUrl());
        call("closePage", "");
        assertFalse(dialog.isShowing());

        // After closePage no answer is pending, so the open call's callback id was settled when
        // the page closed.
        assertTrue(host.answers().isEmpty());
        host.exec("InAppBrowser", "open", "[\"" + PAGE + "\",\"_blank\",\"\"]");
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        // The plugin's own close action must hide the dialog, just as the page's closePage does.
        host.exec("InAppBrowser", "close", "[]");
        assertFalse(again.isShowing());
    }

    @Test
    public void getUserInfoAnswersTheUserInfoJson() {
        String answer = call("getUserInfo", "");
        assertTrue(answer, answer.startsWith("javascript:window.WebViewJavascriptBridge.onCallBack(\"cb-getUserInfo\", "));
        assertTrue(answer, answer.contains("opStation"));
    }

    @Test
    public void getAndroidStatusBarHeightAnswersTheHeight() {
        assertTrue(FullScreenDialog.getStatusBarHeight() > 0);
        String answer = call("getAndroidStatusBarHeight", "");
        // The answer JSON sits inside the javascript: URL as a string argument, so its quotes
        // arrive backslash-escaped. The literal "{\\\"height\\\":" is the text {\"height\":, and
        // with a height of 24 the URL must contain {\"height\":24}.
        assertTrue(answer, answer.contains("{\\\"height\\\":" + FullScreenDialog.getStatusBarHeight() + "}"));
    }

    @Test
    public void sendCommonEventRunsTheMainPageCallback() {
        // The eventId e"1 holds a quote. The expected main-page URL shows it escaped again as
        // "e\"1" when it is passed on.
        String answer = call("sendCommonEvent", "{\"eventId\":\"e\\\"1\",\"eventParam\":\"p1\"}");
        assertTrue(answer, answer.endsWith("(\"cb-sendCommonEvent\", \"\")"));
        WebView main = (WebView) host.webView().getView();
        assertEquals("javascript:window.nativeCallback.commonEvent(\"e\\\"1\", \"p1\")", shadowOf(main).getLastLoadedUrl());
    }

    @Test
    public void gobackRunsOnceWithinOneSecond() {
        // setCanGoBack(true) makes goBack reachable. The two calls run back to back within a
        // second, so exactly one goBack invocation is expected.
        shadowOf(page).setCanGoBack(true);
        call("goback", "");
        call("goback", "");
        assertEquals(1, shadowOf(page).getGoBackInvocations());
    }

    @Test
    public void actionLivenessAnswersTheSdkResult() throws Exception {
        String answer = call("actionLiveness",
                "{\"appid\":\"a1\",\"actionDefaultSeq\":[1,2],\"timeoutCountdown\":\"5000\",\"resultApiUrl\":\"http://127.0.0.1:18080/r\"}");
        // Nothing is loaded yet; the answer comes only after the SDK's liveness screen has run.
        assertEquals(null, answer);
        JSONObject config = YtSDKKit.getInstance().getSDKConfig(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_ACTION_LIVENESS);
        assertEquals("a1", config.getString("app_id"));
        // actionDefaultSeq passes through as the same JSON array; timeoutCountdown is not checked
        // here.
        assertEquals("[1,2]", config.getJSONArray("action_default_seq").toString());
        assertEquals("http://127.0.0.1:18080/r", config.getString("result_api_url"));
        // the SDK's liveness screen opens on the front camera and its preview surface appears, as on the device
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Registers camera 0 as front-facing so the liveness screen has a front camera to open.
        ShadowCamera.addCameraInfo(0, front);
        SurfaceView preview = Robolectric.buildActivity(FaceLivenessVerifyActivity.class, nextStarted()).setup().get()
                .findViewById(R.id.yt_live_detection_preview);
        // Iterating a copy keeps the loop working even if a callback adds or removes holder
        // callbacks while it runs.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(preview.getHolder());
        }
        host.idle();
        answer = shadowOf(page).getLastLoadedUrl();
        // After the surface is created and the host idles, the page receives the SDK result with
        // errorNo 4194304 as escaped JSON.
        assertTrue(answer, answer.contains("{\\\"errorNo\\\":4194304,"));
    }

    @Test
    public void oneWayVideoRecordAnswersAParameterError() {
        // Both grants let the handler go on to start the video screen, which nextStarted must then
        // return.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        assertEquals(null, call("oneWayVideoRecord", ""));
        Robolectric.buildActivity(OneWayVideoActivity.class, nextStarted()).setup();
        host.idle();
        String answer = shadowOf(page).getLastLoadedUrl();
        // The handler got empty data, and after the video screen is set up the page's answer
        // carries the parameter-parse error text.
        assertTrue(answer, answer.contains("参数解析异常"));
    }
}
