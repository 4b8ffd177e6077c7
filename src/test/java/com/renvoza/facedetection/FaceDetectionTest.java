/*
 * Robolectric tests for the face and OCR demo and the SDK kit around it. They tap the demo's
 * buttons and check the SDK config each button writes and the screen it starts. Then they run that
 * screen by firing its preview surface callbacks by hand and idling the main looper until the
 * engine ends. Most runs end in a refusal, which the demo shows as a failure dialog or reports to
 * the listener. Because YtSDKKit, YtFSM and YtSDKKitFramework are singletons, a test reads their
 * state after the action under test and deinitializes the framework where it starts it directly.
 */
package com.renvoza.facedetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.content.pm.PackageManager;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.hardware.Camera;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tencent.youtu.innerdeepdemo.MainActivity;
import com.tencent.youtu.sdkkit.YtSDKKit;
import com.tencent.youtu.sdk.ocr.imagerefiner.jni.ImageRefinerNative;
import com.tencent.youtu.sdkkit.ytlivenessverify.FaceLivenessVerifyActivity;
import com.tencent.youtu.sdkkit.ytocrverify.OcrDetectActivity;
import com.tencent.youtu.sdkkit.ytselectimage.SelectPictureActivity;
import com.tencent.youtu.sdkkitframework.framework.YtFSM;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitFramework;
import com.tencent.youtu.sdkkitframework.ocr.YtImageRefinerSDK;
import com.tencent.youtu.sdkkitframework.viid.NetOcrReqResultState;
import com.tencent.youtu.sdkkitframework.viid.OcrVideoIdentState;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FaceDetectionTest {
    /**
     * Buttons that stay GONE until the public-service toggle is checked; poseReflectDetectBtn is
     * not in this list because it is visible either way.
     */
    private static final int[] EXTRA_BUTTONS = {R.id.lightLiveCheckBtn, R.id.silentDetectBtn, R.id.poseDetectBtn,
            R.id.ocrbankcardBtn, R.id.ocridcardBtn, R.id.lipReadingBtn, R.id.ocrviidBtn, R.id.ocrviidBtn2};

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registers a front-facing camera at index 0 in the shadow camera list, so screens that
        // look for a front camera find one.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
    }

    private ActivityController<MainActivity> openDemo() {
        // The permission must be granted before setup, or the demo only asks for it and never sets
        // its layout (see the refused-permission test).
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ActivityController<MainActivity> demo = Robolectric.buildActivity(MainActivity.class).setup();
        ((ToggleButton) demo.get().findViewById(R.id.ispublicservicetooglebtn)).setChecked(true);
        return demo;
    }

    /** Opens the screen the intent names and lets its preview surface appear, as the device does. */
    private static <T extends Activity> ActivityController<T> runScreen(Class<T> host, Intent intent, int previewId) {
        // The screen is built and resumed from the intent the demo started, so it reads the same
        // SDK config the button wrote.
        ActivityController<T> screen = Robolectric.buildActivity(host, intent).setup();
        SurfaceView preview = screen.get().findViewById(previewId);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric's fake holder never creates a surface on its own, so each registered
        // callback is told here. The loop runs over a copy so that a callback which adds or
        // removes callbacks cannot break the iteration.
        for (SurfaceHolder.Callback cb : new ArrayList<>(shadowOf(preview).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(holder);
        }
        return screen;
    }

    private Intent nextStarted() {
        // Pops the oldest activity start recorded on the application, or returns null when none is
        // left, which the tests use to check that nothing more was started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The message of the demo's last failure dialog (other screens' dialogs may come after it). */
    private static String failureDialogMessage() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks from the newest shown dialog backwards and takes the first AlertDialog titled
        // "识别失败". It returns null when there is none, so an assertEquals against a message then
        // fails instead of throwing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && "识别失败".equals(String.valueOf(shadowOf((AlertDialog) shown.get(i)).getTitle()))) {
                return shadowOf((AlertDialog) shown.get(i)).getMessage().toString();
            }
        }
        return null;
    }

    private static void idle() {
        // Runs every task queued on the main looper, which is how posted engine results and UI
        // updates reach the activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void demoOpensAfterPermissionAndItsToggleShowsTheExtraButtons() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        String version = ((TextView) demo.findViewById(R.id.version_tv)).getText().toString();
        // The label joins both SDK versions with an underscore after a "version:" prefix.
        assertEquals("version:" + YtSDKKit.getInstance().getVersion() + "_"
                + YtSDKKitFramework.getInstance().version(), version);
        assertEquals("renvoza-demo", ((EditText) demo.findViewById(R.id.idedittext)).getText().toString());
        for (int id : EXTRA_BUTTONS) {
            assertEquals(View.GONE, demo.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, demo.findViewById(R.id.poseReflectDetectBtn).getVisibility());
        ToggleButton toggle = demo.findViewById(R.id.ispublicservicetooglebtn);
        toggle.setChecked(true);
        for (int id : EXTRA_BUTTONS) {
            assertEquals(View.VISIBLE, demo.findViewById(id).getVisibility());
        }
        toggle.setChecked(false);
        // Unchecking hides the extra buttons again; the last one in the list stands in for all of
        // them.
        assertEquals(View.GONE, demo.findViewById(R.id.ocrviidBtn2).getVisibility());
    }

    @Test
    public void refusedStoragePermissionClosesTheDemo() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the permission refused, no layout has been set yet, so no view with this id exists.
        assertNull(demo.findViewById(R.id.version_tv));
        // 1122 is the request code the demo's permission result handler acts on; a denied result
        // must finish the activity.
        demo.onRequestPermissionsResult(1122, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(demo.isFinishing());
    }

    @Test
    public void livenessButtonsWriteTheirConfigAndOpenTheLivenessScreenOnce() throws Exception {
        ActivityController<MainActivity> demo = openDemo();
        ((EditText) demo.get().findViewById(R.id.idedittext)).setText("app-42");
        // Each row holds the button, the work mode it must select, and the expected
        // action_default_seq in JSON form, or null where that key is not checked.
        Object[][] cases = {
                {R.id.lightLiveCheckBtn, YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_REFLECT_LIVENESS, null},
                {R.id.silentDetectBtn, YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_SILENT_LIVENESS, "[5]"},
                {R.id.poseDetectBtn, YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_ACTION_LIVENESS, "[5]"},
                {R.id.poseReflectDetectBtn, YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_ACTREFLECT_LIVENESS, "[5]"},
                {R.id.lipReadingBtn, YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_LIP_READ, null},
        };
        for (Object[] c : cases) {
            View button = demo.get().findViewById((Integer) c[0]);
            button.performClick();
            // The second tap comes before the demo is paused and resumed, so it must not start a
            // second liveness screen.
            button.performClick();
            Intent started = nextStarted();
            assertEquals(FaceLivenessVerifyActivity.class.getName(), started.getComponent().getClassName());
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            assertNull("second tap before onResume starts nothing", nextStarted());
            YtSDKKit.YtSDKKitWorkMode mode = (YtSDKKit.YtSDKKitWorkMode) c[1];
            assertEquals(mode, YtSDKKit.getInstance().getCurrentSDKKitWorkMode());
            JSONObject config = YtSDKKit.getInstance().getSDKConfig(mode);
            assertEquals("app-42", config.getString("app_id"));
            assertFalse(config.getBoolean("need_request_log"));
            if (c[2] != null) {
                assertEquals(c[2], config.getJSONArray("action_default_seq").toString());
            }
            // Pausing and resuming re-arms the demo so the next button in the loop can start a
            // screen again.
            demo.pause().resume();
        }
        // The last one (lip reading) runs: the engine stops at the refused licence and the demo shows
        // the failure dialog with the text the liveness screen maps for the code.
        ActivityController<FaceLivenessVerifyActivity> screen = runScreen(FaceLivenessVerifyActivity.class,
                new Intent(app, FaceLivenessVerifyActivity.class), R.id.yt_live_detection_preview);
        idle();
        assertTrue(screen.get().isFinishing());
        assertEquals("识别未完成", failureDialogMessage());
    }

    /** What the page's actionLiveness handler receives. */
    private static final class Answer implements YtSDKKit.IYtSDKKitResultListener {
        /**
         * One entry per failure, holding the error code and the message in that order.
         */
        final List<Object[]> failures = new ArrayList<>();
        int successes;

        @Override
        public void onProcessSucceed(HashMap<String, Object> resultDict) {
            successes++;
        }

        @Override
        public void onProcessFailed(int errorCode, String message) {
            failures.add(new Object[]{errorCode, message});
        }
    }

    private Answer startFaceCheck() throws Exception {
        // Arguments shaped like the page's request; timeoutCountdown arrives as a string, not a
        // number, and the result URL points at a local port.
        JSONObject page = new JSONObject("{\"appid\":\"app-7\",\"actionDefaultSeq\":[1,2],"
                + "\"timeoutCountdown\":\"15000\",\"resultApiUrl\":\"http://127.0.0.1:18080/face/result\"}");
        Answer answer = new Answer();
        // init has to run before doFaceCheck on the same proxy; the check ends by starting the
        // liveness screen, which the tests then take with nextStarted().
        CTFaceDetectProxy.with().init(app);
        CTFaceDetectProxy.with().doFaceCheck(app, page.getString("appid"), page.getJSONArray("actionDefaultSeq"),
                page.getString("timeoutCountdown"), page.getString("resultApiUrl"), answer);
        return answer;
    }

    @Test
    public void livenessScreenResetsWhileRetriesRemainThenReportsTheFailure() throws Exception {
        Answer answer = startFaceCheck();
        // Raised after doFaceCheck has written the UI config and before the screen starts, so the
        // screen reads the new value.
        YtSDKKit.getInstance().getUIConfig(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_ACTION_LIVENESS).put("max_retry_count", 2);
        // Stats log entries are counted from here, because earlier tests may already have logged
        // under this tag.
        int before = ShadowLog.getLogsForTag("YtSDKStats").size();
        runScreen(FaceLivenessVerifyActivity.class, nextStarted(), R.id.yt_live_detection_preview);
        idle();
        // three runs of the engine (two resets), one report
        assertEquals(3, ShadowLog.getLogsForTag("YtSDKStats").size() - before);
        assertEquals(1, answer.failures.size());
    }

    @Test
    public void livenessScreenCancelsOnTheOutOfRectTipAndAppliesTheReflectBrightness() throws Exception {
        startFaceCheck();
        // Set before the screen starts, so the screen starts with this config.
        YtSDKKit.getInstance().getSDKConfig(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_ACTION_LIVENESS).put("manual_trigger", true);
        ActivityController<FaceLivenessVerifyActivity> screen = runScreen(FaceLivenessVerifyActivity.class, nextStarted(),
                R.id.yt_live_detection_preview);
        idle();
        // Only log entries after this index are searched, so a cancel logged earlier does not
        // count.
        int before = ShadowLog.getLogsForTag("FaceLivenessVerifyFragment").size();
        HashMap<String, Object> tip = new HashMap<>();
        tip.put("ui_tips", new StringBuilder("fl_pose_").append("not_in_rect").toString());
        // The tip arrives as an FSM event, just as the engine sends one; the screen must answer it
        // by sending a cancel.
        YtFSM.getInstance().sendFSMEvent(tip);
        idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FaceLivenessVerifyFragment");
        boolean cancelSent = false;
        for (ShadowLog.LogItem item : logs.subList(before, logs.size())) {
            cancelSent |= "send cancel.....".equals(item.msg);
        }
        assertTrue(cancelSent);
        // a reflect event that comes on the main thread sets the screen's brightness too
        YtFSM.getInstance().getContext().reflectListener.onReflectEvent(new ColorMatrixColorFilter(new ColorMatrix()), 0.5f);
        assertEquals(0.5f, screen.get().getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void backKeyDuringLivenessAnswersTheUserCancel() throws Exception {
        Answer answer = startFaceCheck();
        ActivityController<FaceLivenessVerifyActivity> screen = runScreen(FaceLivenessVerifyActivity.class, nextStarted(),
                R.id.yt_live_detection_preview);
        // A full back key press, down then up, finishes the screen and reports the user's cancel
        // to the listener as its first failure code.
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.get().isFinishing());
        assertEquals(6291457, answer.failures.get(0)[0]);
    }

    @Test
    public void cardButtonsSetTheOcrTypeAndTheOcrScreenEndsInTheFailureDialog() throws Exception {
        ActivityController<MainActivity> demo = openDemo();
        // Each row holds the button, the ocrtype it must write to the OCR config, and the red
        // front-border drawable the prompt must show.
        Object[][] cases = {{R.id.ocrbankcardBtn, "creditcard", R.drawable.yt_creditcard_front_border_red},
                {R.id.ocridcardBtn, "idcard", R.drawable.yt_idcard_front_border_red}};
        for (Object[] c : cases) {
            demo.get().findViewById((Integer) c[0]).performClick();
            assertEquals(c[1], YtSDKKit.getInstance().getSDKConfig(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_OCR).getString("ocrtype"));
            Intent started = nextStarted();
            assertEquals(OcrDetectActivity.class.getName(), started.getComponent().getClassName());
            ActivityController<OcrDetectActivity> screen = runScreen(OcrDetectActivity.class, started, R.id.yt_ocr_surfaceview);
            idle();
            ImageView prompt = screen.get().findViewById(R.id.yt_ocr_prompt_imageview);
            // Compares the resource id the prompt's drawable was created from, since drawables are
            // not compared by value.
            assertEquals(c[2], shadowOf(prompt.getDrawable()).getCreatedFromResId());
            assertTrue(screen.get().isFinishing());
            assertEquals("识别未完成", failureDialogMessage());
            // Re-arms the demo, as in the liveness test, before the next card button.
            demo.pause().resume();
        }
    }

    @Test
    public void flashButtonOnACameraWithoutFlashTogglesItsIcon() {
        ActivityController<MainActivity> demo = openDemo();
        demo.get().findViewById(R.id.ocrbankcardBtn).performClick();
        ActivityController<OcrDetectActivity> screen = runScreen(OcrDetectActivity.class, nextStarted(), R.id.yt_ocr_surfaceview);
        // The camera the running OCR screen opened, taken from the FSM context shared with the
        // screen.
        Camera camera = YtFSM.getInstance().getContext().currentCamera;
        Camera.Parameters parameters = camera.getParameters();
        parameters.remove("flash-mode-values"); // a camera without a flash unit lists no flash modes
        camera.setParameters(parameters);
        ImageButton flash = screen.get().findViewById(R.id.yt_flash_button);
        flash.performClick();
        // Even without a flash unit, each tap switches the icon: the first shows the off icon and
        // the second the on icon.
        assertEquals(R.drawable.yt_flash_light_off, shadowOf(flash.getDrawable()).getCreatedFromResId());
        flash.performClick();
        assertEquals(R.drawable.yt_flash_light_on, shadowOf(flash.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void viidButtonsLoadTheVideoStatesAndEndInTheirInitFailure() throws Exception {
        ActivityController<MainActivity> demo = openDemo();
        // Each row holds the video-OCR button and the ocrtype it must write to the OCR_VIID
        // config.
        Object[][] cases = {{R.id.ocrviidBtn, "hkcard18"}, {R.id.ocrviidBtn2, "hkcard03"}};
        for (Object[] c : cases) {
            demo.get().findViewById((Integer) c[0]).performClick();
            assertEquals(c[1], YtSDKKit.getInstance().getSDKConfig(YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_OCR_VIID).getString("ocrtype"));
            ActivityController<OcrDetectActivity> screen = runScreen(OcrDetectActivity.class, nextStarted(), R.id.yt_ocr_surfaceview);
            // Both video states must be loaded into the FSM by name before the looper runs the
            // engine.
            assertTrue(YtFSM.getInstance().getStateByName("OcrVideoIdentState") instanceof OcrVideoIdentState);
            assertTrue(YtFSM.getInstance().getStateByName("NetOcrReqResultState") instanceof NetOcrReqResultState);
            idle();
            assertTrue(screen.get().isFinishing());
            // OcrVideoIdentState reports the refused engine init as 3145728, the parameter error
            assertEquals("参数错误", failureDialogMessage());
            demo.pause().resume();
        }
    }

    @Test
    public void selectPictureMakesTheChosenPictureTheComparisonImage() throws Exception {
        // The static field persists across tests in the same process, so it is cleared first to
        // prove this run sets it.
        MainActivity.previousSelectImage = null;
        ActivityController<MainActivity> demo = openDemo();
        demo.get().findViewById(R.id.selectPictureBtn).performClick();
        // Accepting the dialog opened by the select-picture button is what starts the picker
        // screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent started = nextStarted();
        assertEquals(SelectPictureActivity.class.getName(), started.getComponent().getClassName());
        SelectPictureActivity picker = Robolectric.buildActivity(SelectPictureActivity.class, started).setup().get();
        // The picker itself starts another activity for a result; that request is answered below
        // with a file URI.
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;

        File picture = new File(app.getCacheDir(), "face.png");
        // Copies a bundled drawable into the cache directory as the picture file the picker
        // receives.
        try (InputStream in = app.getResources().openRawResource(R.drawable.yt_flash_light_on);
             FileOutputStream out = new FileOutputStream(picture)) {
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        // The picker must decode the file into previousSelectImage and then finish.
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertNotNull(MainActivity.previousSelectImage);
        assertTrue(picker.isFinishing());
    }

    @Test
    public void imageRefinerChecksItsParametersAndReturnsTheEngineRefusal() {
        YtImageRefinerSDK refiner = YtImageRefinerSDK.getInstance();
        // Without a licence the native engine refuses init, and the refusal code is returned
        // unchanged.
        assertEquals(ImageRefinerNative.NOT_AUTHORIZED, refiner.init(app.getFilesDir().getPath()));
        // Sized 640 * 480 * 3 / 2 = 460800 bytes for a 640 by 480 frame.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // A double array of length 2 is rejected as a parameter error before the native engine is
        // called.
        assertEquals(YtImageRefinerSDK.ErrorCode.PARAM_ERROR,
                refiner.detectFrame(frame, 640, 480, new double[2], new int[8], 0, 0).errCode);
        // An int array of length 4 is rejected the same way; only double[1] with int[8] gets
        // through the checks below.
        assertEquals(YtImageRefinerSDK.ErrorCode.PARAM_ERROR,
                refiner.detectFrame(frame, 640, 480, new double[1], new int[4], 0, 0).errCode);
        // With valid shapes the call reaches the engine, and its refusal comes back as
        // NATIVE_ERROR combined bitwise with the native code.
        assertEquals(YtImageRefinerSDK.ErrorCode.NATIVE_ERROR | ImageRefinerNative.NOT_AUTHORIZED,
                refiner.detectFrame(frame, 640, 480, new double[1], new int[8], 0, 0).errCode);
        assertEquals(ImageRefinerNative.NOT_AUTHORIZED, refiner.deInit());
    }

    /** Starts the framework with NetOcrReqResultState alone, recording its finish events, its requests (url, signed or not) and their response parsers. */
    private void startNetOcrState(JSONObject config, final List<HashMap<String, Object>> events, final List<String> requests,
                                  final List<YtSDKKitFramework.IYtSDKKitNetResponseParser> parsers) {
        // Only the application context is set; the framework is started with NetOcrReqResultState
        // as its only state.
        YtSDKKitFramework.YtSDKPlatformContext context = new YtSDKKitFramework.YtSDKPlatformContext();
        context.currentAppContext = app;
        YtSDKKitFramework.getInstance().init(context, config, YtSDKKitFramework.YtSDKKitFrameworkWorkMode.YT_FW_OCR_VIID_TYPE,
                Collections.singletonList("NetOcrReqResultState"), new YtSDKKitFramework.IYtSDKKitFrameworkEventListener() {
                    @Override
                    public void onFrameworkEvent(HashMap<String, Object> eventDict) {
                        // Only events that carry process_action are kept, so other framework
                        // events do not affect the counts.
                        if (eventDict.containsKey("process_action")) {
                            events.add(eventDict);
                        }
                    }

                    @Override
                    public void onNetworkRequestEvent(String url, String data, HashMap<String, String> headers,
                                                      YtSDKKitFramework.IYtSDKKitNetResponseParser parser) {
                        requests.add(url + " " + headers.containsKey("Authorization"));
                        parsers.add(parser);
                    }
                });
    }

    @Test
    public void netOcrResultStateNeedsSecretIdAndKeyBeforeItRequests() throws Exception {
        // Drops secret_id, then secret_key, then nothing; the null case is the full config and
        // must send the request.
        for (String missing : new String[]{"secret_id", "secret_key", null}) {
            JSONObject config = new JSONObject("{\"app_id\":\"a1\",\"secret_id\":\"sid\",\"secret_key\":\"skey\","
                    + "\"ocrtype\":\"hkcard18\",\"hkcard18\":{\"result_api_url\":\"http://127.0.0.1:18080/ocr\"}}");
            if (missing != null) {
                config.remove(missing);
            }
            final List<HashMap<String, Object>> events = new ArrayList<>();
            final List<String> requests = new ArrayList<>();
            startNetOcrState(config, events, requests, new ArrayList<>());
            // Deinitialized right away, so the singleton starts clean for the next round; what
            // init did is already recorded.
            YtSDKKitFramework.getInstance().deInit();
            if (missing != null) {
                // Missing either secret ends the state with error 3145729 before any request is
                // made; the missing key is the assertion message.
                assertEquals(missing, 3145729, events.get(0).get("error_code"));
                assertTrue(missing, requests.isEmpty());
            } else {
                assertTrue(events.isEmpty());
                assertEquals(Collections.singletonList("http://127.0.0.1:18080/ocr true"), requests);
            }
        }
    }

    @Test
    public void netOcrResultStateFailsOnAnAnswerWithoutErrorcode() throws Exception {
        JSONObject config = new JSONObject("{\"app_id\":\"a1\",\"secret_id\":\"sid\",\"secret_key\":\"skey\","
                + "\"ocrtype\":\"hkcard18\",\"hkcard18\":{\"result_api_url\":\"http://127.0.0.1:18080/ocr\"}}");
        // One body is not JSON and the other is JSON without an errorcode field; both must end in
        // a failed action.
        for (String body : new String[]{"<html>502 Bad Gateway</html>", "{\"errormsg\":\"ok\"}"}) {
            final List<HashMap<String, Object>> events = new ArrayList<>();
            final List<YtSDKKitFramework.IYtSDKKitNetResponseParser> parsers = new ArrayList<>();
            startNetOcrState(config, events, new ArrayList<>(), parsers);
            HashMap<String, String> result = new HashMap<>();
            result.put("response", body);
            // Delivers the response map to the parser the state handed over with its request, as
            // the network layer would, with null as the second argument.
            parsers.get(0).onNetworkResponseEvent(result, null);
            YtSDKKitFramework.getInstance().deInit();
            // Exactly one finish event per body, so a failure is not also reported a second time.
            assertEquals(body, 1, events.size());
            assertEquals(body, "failed", events.get(0).get("process_action"));
        }
    }
}
