/*
 * Runs a camera-based card scanning screen: it reads UI and SDK settings, opens the first back
 * camera, and feeds preview frames to the YtSDKKitFramework singleton, which reports results back
 * as event maps. handleEvents posts each event to the main thread, where it updates the tip text,
 * recolours the card outline, drives focus, switches to manual capture or starts a countdown, and
 * finally reports success or failure to the YtSDKKit result listener before finishing the
 * activity. In automatic mode every frame is analysed; in manual mode only the frame after a
 * capture tap is. Camera and framework state are shared through fields, so openCamera must run
 * before startPreview, and closeCamera tears both down.
 */
package com.tencent.youtu.sdkkit.ytocrverify;

import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvoza.facedetection.R;
import com.tencent.youtu.liveness.YTCommonInterface;
import com.tencent.youtu.sdkkit.YtSDKKit;
import com.tencent.youtu.sdkkit.net.YtSDKKitNetHelper;
import com.tencent.youtu.sdkkit.uicommon.component.PreviewFrameLayout;
import com.tencent.youtu.sdkkit.uicommon.fragment.BaseFragment;
import com.tencent.youtu.sdkkit.uicommon.sufaceHolder.YtCameraSurfaceHolder;
import com.tencent.youtu.sdkkitframework.common.YtCameraSetting;
import com.tencent.youtu.sdkkitframework.common.YtLogger;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitConfigHelper;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitFramework;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrDetectFragment extends BaseFragment {

    private static final String TAG = OcrDetectActivity.class.getSimpleName();

    private PreviewFrameLayout previewLayout;
    private SurfaceView mPreview;
    private Camera currentCamera;
    private RelativeLayout promptLayout;
    private TextView tipTextView;
    private ImageView promptImageView;
    private ImageButton flashButton;
    private ImageButton takePhotoButton;
    private RelativeLayout timeoutRl;
    private TextView timeoutTv;
    private ProgressBar timeoutPgrBar;

    private OrientationEventListener mOrientationListener;

    /**
     * Starts at -1, which matches none of the snapped angles (0 or 180), so the first snapped
     * reading always reaches setDisplayOrientation.
     */
    private int currentOrientation = -1;
    private int currentCameraId = 0;
    /**
     * Set only when a back-facing camera is picked among several; with a single camera it keeps
     * its earlier value, 0 at first.
     */
    private int currentRotate;
    private YtCameraSurfaceHolder cameraSurfaceHolder;
    /**
     * Guards both focus paths (tap on the prompt image and the need_focus event) so a new
     * autoFocus is not started until the previous callback clears it.
     */
    private boolean isFocusing = false;

    /**
     * Counts failed process events; while it stays at or below maxRetryCount, a failure resets the
     * framework instead of ending the screen.
     */
    private int retryCount = 0;
    /**
     * Default 0 means the first failure is reported at once, because retryCount becomes 1, which
     * is greater than 0.
     */
    private int maxRetryCount = 0;
    private CountDownTimer cdTimer = null;
    private boolean needShowTips = true;
    private boolean isFlashOn = false;

    /**
     * Turned on only by the ocr_start_manual_mode event; from then on frames reach the framework
     * only when isTakingPhoto is set.
     */
    private boolean isManualMode = false;
    /**
     * Set by the capture button and cleared by the next preview frame, so each tap sends exactly
     * one frame.
     */
    private boolean isTakingPhoto = false;

    /**
     * Raw config value; openCamera maps 0 to 4, 1 to 5 and anything else to 6 before passing it to
     * YtCameraSetting.initCamera.
     */
    private int mVideoQuality = 0;


    @Override
    public void setFragmentView() {

        YtLogger.d(TAG, "setFragmentView");

        // Must run before initFragmentView, which reads needShowTips to decide whether the prompt
        // layout is hidden.
        initParams();
        setView(R.layout.yt_ocr_fragment_layout);
        setTitleGone();

        $$(R.id.yt_back_relativelayout);
        initFragmentView();
    }

    /**
     * Reads the UI config and the SDK config for the current work mode into fields; parse errors
     * are logged and leave the defaults in place.
     */
    private void initParams(){
        JSONObject uiConfig = YtSDKKit.getInstance().getUIConfig(YtSDKKit.getInstance().getCurrentSDKKitWorkMode());
        try {
            // getBoolean throws if the key is missing, and the catch then also skips reading
            // max_retry_count, leaving it at 0.
            needShowTips = uiConfig.getBoolean("show_prompt_tips");
            if(uiConfig.has("max_retry_count")){
                maxRetryCount = uiConfig.getInt("max_retry_count");
            }
        }catch (JSONException e){
            YtLogger.e(TAG, "Parse json failed " + e.getLocalizedMessage());
        }

        // Kept in a separate try so a bad UI config does not stop video_quality from being read.
        JSONObject settingObject = YtSDKKit.getInstance().getSDKConfig(YtSDKKit.getInstance().getCurrentSDKKitWorkMode());
        try {
            if(settingObject.has("video_quality")){
                mVideoQuality = settingObject.getInt("video_quality");
            }
        }catch (JSONException e){
            YtLogger.e(TAG, "Parse json failed" + e.getLocalizedMessage());
        }
    }

    /**
     * Picks a camera, applies settings, sizes the preview, and initialises the framework with an
     * event listener; every failure is turned into a popTip message instead of being thrown.
     */
    @Override
    public void openCamera() {
        try{
            isFocusing = false;
            int numCameras = Camera.getNumberOfCameras();
            // With no cameras, currentCamera stays null and the null check below shows the popTip
            // message.
            if (numCameras < 1) {
                YtLogger.e(TAG, "no camera device found");
            } else if (1 == numCameras) {
                YtLogger.d(TAG, "只有一个可旋转摄像头There is only one revolving camera.");
                currentCamera = Camera.open(0);
                currentCameraId = 0;
            } else {
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int i = 0; i < numCameras; i++) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                        currentCamera = Camera.open(i);
                        currentCameraId = i;
                        currentRotate = YtCameraSetting.getRotate(getActivity().getApplicationContext(), currentCameraId, Camera.CameraInfo.CAMERA_FACING_BACK);
                        break;
                    }
                }
            }

            if (currentCamera == null) {
                popTip("No available camera", "", null);
            } else {
                int videoQualityInt;
                // Example: video_quality 1 gives 5; a value such as 7 or -1 falls to default and
                // gives 6.
                switch (mVideoQuality){
                    case 0:
                        videoQualityInt = 4;
                        break;
                    case 1:
                        videoQualityInt = 5;
                        break;
                    default:
                        videoQualityInt = 6;
                        break;
                }
                // A non-zero result means the settings could not be applied; it is checked only
                // after the preview layout has been resized.
                int errorCode = YtCameraSetting.initCamera(getActivity().getApplicationContext(), currentCamera, currentCameraId, videoQualityInt);
                int width = YtCameraSetting.getDesiredPreviewWidth();
                int height = YtCameraSetting.getDesiredPreviewHeight();
                // Replaces the 4:3 ratio set in initFragmentView with the ratio of the preview
                // size YtCameraSetting chose, e.g. 1280 by 720 gives about 1.78.
                previewLayout.setAspectRatio((double) width / (double) height);

                if(errorCode != 0){
                    popTip("Camera setting failed", "", null);
                }else{
                    // The detect and preview rectangles are fixed pixel values given to the
                    // framework before init.
                    YtSDKKitFramework.getInstance().setDetectRect(new Rect(147,110,511,370));
                    YtSDKKitFramework.getInstance().setPreviewRect(new Rect(0,0,640,480));

                    // Bundles the open camera, its id, its rotation and the application context so
                    // the framework can work with the same camera this fragment manages.
                    YtSDKKitFramework.YtSDKPlatformContext context = new YtSDKKitFramework.YtSDKPlatformContext();
                    context.currentCamera = currentCamera;
                    context.currentCameraId	= currentCameraId;
                    context.currentRotateState = currentRotate;
                    context.reflectLayout = null;
                    context.currentAppContext = getActivity().getApplicationContext();

                    // The work mode name from YtSDKKit must match a YtSDKKitFrameworkWorkMode
                    // constant, or valueOf throws and the outer catch shows "Open camera failed".
                    YtSDKKitFramework.YtSDKKitFrameworkWorkMode workMode  =  YtSDKKitFramework.YtSDKKitFrameworkWorkMode.valueOf(YtSDKKit.getInstance().getCurrentWorkMode());
                    YtSDKKitFramework.getInstance().init(context, YtSDKKit.getInstance().getSDKConfig(YtSDKKit.getInstance().getCurrentSDKKitWorkMode()),
                            workMode, YtSDKKitConfigHelper.getPipleStateNames(workMode), new YtSDKKitFramework.IYtSDKKitFrameworkEventListener() {
                                @Override
                                public void onFrameworkEvent(HashMap<String, Object> eventDict) {
                                    handleEvents(eventDict);
                                }

                                @Override
                                public void onNetworkRequestEvent(String url, String requestContent, HashMap<String, String> requestHeaders, YtSDKKitFramework.IYtSDKKitNetResponseParser parser) {
                                    YtSDKKitNetHelper.getInstance().sendNetworkRequest(url, requestContent, requestHeaders, parser);
                                }
                            });

                }

            }
        }catch(Exception e){
            popTip("Open camera failed", ""+e, null);
        }

    }

    /**
     * Installs a preview callback that feeds frames to the framework, then attaches the surface
     * and starts preview; does nothing if no camera was opened.
     */
    @Override
    public void startPreview(SurfaceHolder surfaceHolder) {
        try {
            if (currentCamera != null) {
                YtLogger.d(TAG, "start preview, is previewing");
                currentCamera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {

                        YtLogger.d(TAG, "isManualMode: " + isManualMode + ", isTakingPhoto: " + isTakingPhoto);
                        // Frames pass in automatic mode, or in manual mode only when a capture was
                        // requested.
                        if(!isManualMode || isTakingPhoto){
                            // Clearing the flag here means a manual capture consumes just this one
                            // frame.
                            if(isTakingPhoto){
                                isTakingPhoto = false;
                            }
                            // The size is read per frame from the camera parameters so the
                            // framework gets the real preview dimensions along with the byte
                            // buffer.
                            Camera.Size cs = camera.getParameters().getPreviewSize();
                            YtSDKKitFramework.getInstance().updateWithFrameData(data, cs.width, cs.height, 1);
                        }
                    }
                });
                currentCamera.setPreviewDisplay(surfaceHolder);
                currentCamera.startPreview();

            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to start preview is reported as 3145730, which getErrorMessageWithCode
            // maps to the camera error string, and the activity then closes.
            YtSDKKit.getInstance().getSDKKitResultListener().onProcessFailed(3145730, getErrorMessageWithCode(3145730));
            finishSelf();
        }
    }

    /**
     * Stops and releases the camera, then tears down the framework and clears the network helper
     * and framework singletons, so openCamera has to run again before frames can be processed.
     */
    @Override
    public void closeCamera() {
        if (currentCamera != null) {

            // Stopping is in its own try so an exception here still lets release run below.
            try {
                currentCamera.cancelAutoFocus();
                currentCamera.stopPreview();
                currentCamera.setPreviewCallback(null);
                YtLogger.d(TAG, "stop preview, not previewing");
            } catch (Exception e) {
                e.printStackTrace();
                YtLogger.d(TAG, "Error setting camera preview: " + e.toString());
            }
            try {
                currentCamera.release();
                currentCamera = null;
            } catch (Exception e) {
                e.printStackTrace();
                YtLogger.d(TAG, "Error setting camera preview: " + e.toString());
            } finally {
                // The field is cleared in finally so later calls see no camera even if release
                // threw.
                currentCamera = null;

            }
        }
        // Runs even when no camera was open, so the framework is always deinitialised before its
        // instance is cleared.
        YtSDKKitFramework.getInstance().deInit();
        YtSDKKitNetHelper.clearInstance();
        YtSDKKitFramework.clearInstance();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Log level is set before anything else logs in this fragment.
        YtLogger.setLogLevel(4);

        // Snaps sensor angles into bands: 351 to 9 and 171 to 189 only snap, while 81 to 99
        // becomes 180 and 261 to 279 becomes 0 and is applied. Example: a reading of 90 gives 180,
        // and with currentOrientation at -1 the display is rotated to 180.
        mOrientationListener = new OrientationEventListener(getActivity(), SensorManager.SENSOR_DELAY_NORMAL) {
            @Override
            public void onOrientationChanged(int orientation) {
                boolean changeOrientation = false;
                if (orientation > 350 || orientation < 10) {
                    orientation = 0;
                } else if (orientation > 80 && orientation < 100) {
                    orientation = 180;
                    changeOrientation = true;
                } else if (orientation > 170 && orientation < 190) {
                    orientation = 180;
                } else if (orientation > 260 && orientation < 280) {
                    orientation = 0;
                    changeOrientation = true;
                }
                // Angles outside the four bands, such as 45, leave changeOrientation false, so
                // nothing changes.
                if (changeOrientation) {
                    if (currentCamera != null && currentOrientation != orientation) {
                        currentOrientation = orientation;
                        YtLogger.d(TAG, "use orientation " + currentOrientation);
                        currentCamera.setDisplayOrientation(currentOrientation);

                    }
                }
            }
        };
        // The listener is enabled only when the device can report orientation, and onDestroy
        // disables it either way.
        if (mOrientationListener.canDetectOrientation()) {
            YtLogger.d(TAG, "Can detect orientation");
            mOrientationListener.enable();
        } else {
            YtLogger.d(TAG, "Cannot detect orientation");
            mOrientationListener.disable();
        }
        YtLogger.d(TAG, "Auth success. auth end timestamp: " + YTCommonInterface.getEndTime());

        // Creates the surface holder here so onStart can attach it to the preview surface.
        initYoutuInstance();

    }

    @Override
    public void onDestroy() {
        YtLogger.d(TAG, "onDestroy");
        super.onDestroy();
        // Stops sensor callbacks and any running countdown so neither touches views after the
        // fragment is gone.
        mOrientationListener.disable();
        if (cdTimer != null) {
            cdTimer.cancel();
        }
    }

    @Override
    public void onStart() {
        YtLogger.d(TAG, "onStart");
        super.onStart();
        // cameraSurfaceHolder exists once onCreate has run; keeping the screen on stops it dimming
        // while a card is being scanned.
        if (cameraSurfaceHolder != null) {
            SurfaceHolder holder = mPreview.getHolder();
            holder.setKeepScreenOn(true);
            cameraSurfaceHolder.setSurfaceHolder(holder);
        }
    }

    /**
     * Only the back button is handled; other clicks routed here are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.yt_back_relativelayout) {
            YtLogger.d(TAG, "左上角返回键：用户验证中取消");
            this.onCancel();
        }
    }

    /**
     * Closes the camera before reporting so the framework is torn down first, then reports code
     * 6291457 with the msg_user_cancel string and finishes the activity.
     */
    @Override
    public void onCancel() {
        closeCamera();
        String packageName = getActivity().getPackageName();
        // The message is looked up by name at run time, so the host app must define a string named
        // msg_user_cancel.
        int userCancel = getResources().getIdentifier("msg_user_cancel", "string", packageName);
        YtSDKKit.getInstance().getSDKKitResultListener().onProcessFailed(6291457, getString(userCancel));
        finishSelf();
    }

    /**
     * getActivity can be null once the fragment is detached, in which case there is nothing to
     * finish.
     */
    private void finishSelf() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    private void initYoutuInstance() {
        cameraSurfaceHolder = new YtCameraSurfaceHolder(this);
    }

    /**
     * Binds the views from yt_ocr_fragment_layout and wires the flash, capture and tap-to-focus
     * listeners; must run after setView has inflated the layout.
     */
    private void initFragmentView() {
        previewLayout = (PreviewFrameLayout) $(R.id.yt_ocr_preview);
        // Starts at 4:3 until openCamera replaces it with the real preview ratio.
        previewLayout.setAspectRatio((double) 4 / (double) 3);

        mPreview = (SurfaceView) $(R.id.yt_ocr_surfaceview);
        promptLayout = (RelativeLayout) $(R.id.yt_ocr_prompt_image_layout);
        tipTextView = (TextView) $(R.id.yt_ocr_tips);
        promptImageView = (ImageView) $(R.id.yt_ocr_prompt_imageview);
        flashButton = (ImageButton)$(R.id.yt_flash_button);
        takePhotoButton = (ImageButton) $(R.id.yt_take_photo_button);
        // Hidden until the ocr_start_manual_mode event shows it, so automatic mode has no capture
        // button.
        takePhotoButton.setVisibility(View.INVISIBLE);

        if (!needShowTips) {
            promptLayout.setVisibility(View.INVISIBLE);
        }

        // Toggles flash on each tap and writes the updated parameters back to the camera; it needs
        // currentCamera to be open.
        flashButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isFlashOn = !isFlashOn;
                Camera.Parameters parameters = currentCamera.getParameters();
                List<String> flashModes = parameters.getSupportedFlashModes();
                String nowFlashMode = parameters.getFlashMode();
                if(isFlashOn){
                    flashButton.setImageResource(R.drawable.yt_flash_light_off);
                    // When turning on while the mode already reads torch, it switches to on;
                    // otherwise torch is set only if the camera lists it, and if not the mode is
                    // left unchanged.
                    if(Camera.Parameters.FLASH_MODE_TORCH.equals(nowFlashMode)){
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    }else{
                        if(flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)){
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        }
                    }
                }else{
                    // Turning off always writes the off mode, whether or not torch was used.
                    flashButton.setImageResource(R.drawable.yt_flash_light_on);
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                currentCamera.setParameters(parameters);
            }
        });

        // Only sets a flag; the next preview callback sends one frame and clears it.
        takePhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isTakingPhoto = true;
            }
        });

        // Tapping the prompt image focuses once, only in manual mode and only while no focus is
        // already running.
        promptImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isManualMode && !isFocusing){
                    isFocusing = true;
                    Camera.Parameters parameters = currentCamera.getParameters();
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                    Camera.Size cs = parameters.getPreviewSize();
                    List<Camera.Area> areaList = new ArrayList<>();
                    // A 20 by 20 area centred on the preview size; for a 640 by 480 preview this
                    // is Rect(310, 230, 330, 250), given the maximum weight 1000.
                    Rect rect = new Rect(cs.width/2 - 10, cs.height/2 - 10, cs.width/2 + 10, cs.height/2 + 10);
                    areaList.add(new Camera.Area(rect, 1000));
                    parameters.setFocusAreas(areaList);
                    currentCamera.setParameters(parameters);
                    currentCamera.autoFocus(new Camera.AutoFocusCallback() {
                        @Override
                        public void onAutoFocus(boolean success, Camera camera) {
                            // Clearing the flag in the callback allows the next tap or need_focus
                            // event to focus again.
                            isFocusing = false;
                            YtLogger.d(TAG, "聚焦结束。。。" + success);
                        }
                    });
                }
            }
        });

        timeoutRl = (RelativeLayout) $(R.id.yt_timeout_rl);
        timeoutTv = (TextView) $(R.id.yt_timeout_prg_text);
        timeoutPgrBar = (ProgressBar) $(R.id.yt_timeout_prg_bar);
        timeoutRl.setVisibility(View.GONE);
    }

    /**
     * Works out the card type, then posts all view and camera changes for the event to the main
     * thread; keys ui_tips, ui_action and process_action are each handled independently, in that
     * order.
     */
    private void handleEvents(final HashMap<String, Object> eventDict) {

        // 2 is the default and selects the bank card outline; only an idcard ocrtype can override
        // it from request_options.card_type.
        int cardTypeTmp = 2;
        try {
            String ocrType = YtSDKKit.getInstance().getSDKConfig(YtSDKKit.getInstance().getCurrentSDKKitWorkMode()).getString("ocrtype");

            // If ocrtype is missing, getString throws and the catch keeps cardType at 2.
            if (ocrType.equals("idcard")) {
                //身份证检测时从配置中读取身份证的类型：正面/反面
                JSONObject actionOption = YtSDKKit.getInstance().getSDKConfig(YtSDKKit.getInstance().getCurrentSDKKitWorkMode()).getJSONObject("idcard").getJSONObject("request_options");
                if (actionOption.has("card_type")) {
                    cardTypeTmp = actionOption.getInt("card_type");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final int cardType = cardTypeTmp;

        // Views may only be changed on the UI thread, so the event is handled in a Runnable posted
        // to the main looper.
        Handler mainLooperHandler = new Handler(Looper.getMainLooper());
        mainLooperHandler.post(new Runnable() {
            @Override
            public void run() {

                // The tip value is a string resource name, resolved by identifier, so it must name
                // a string that exists in the host app.
                if (eventDict.containsKey("ui_tips")) {
                    String packageName = getActivity().getPackageName();
                    int stringId = getResources().getIdentifier((String) eventDict.get("ui_tips"), "string", packageName);
                    tipTextView.setText(getResources().getString(stringId));
                }

                if (eventDict.containsKey("ui_action")) {
                    String ocrType = "";
                    try {
                        // If this read fails, ocrType stays empty and the outline branches below
                        // fall to the bank card drawables.
                        ocrType = YtSDKKit.getInstance().getSDKConfig(YtSDKKit.getInstance().getCurrentSDKKitWorkMode()).getString("ocrtype");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Chooses continuous video focus when supported; otherwise auto focus on a
                    // small centre area, as in the tap handler. Skipped while a focus is running.
                    if (eventDict.get("ui_action").equals("need_focus")) {
                        if (!isFocusing) {
                            isFocusing = true;
                            // Cancels any earlier focus so the new mode and areas apply from a
                            // clean state.
                            currentCamera.cancelAutoFocus();
                            Camera.Parameters parameters = currentCamera.getParameters();
                            List<String> supportFocusModeList = parameters.getSupportedFocusModes();
                            if (supportFocusModeList.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                            } else if (supportFocusModeList.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                                Camera.Size cs = parameters.getPreviewSize();
                                List<Camera.Area> areaList = new ArrayList<>();
                                Rect rect = new Rect(cs.width/2 - 10, cs.height/2 - 10, cs.width/2 + 10, cs.height/2 + 10);
                                areaList.add(new Camera.Area(rect, 1000));
                                parameters.setFocusAreas(areaList);
                            }
                            currentCamera.setParameters(parameters);
                            String packageName = getActivity().getPackageName();
                            int stringId = getResources().getIdentifier("ocr_cam_begin_focus", "string", packageName);
                            // Shows the begin-focus tip, resolved by name, before autoFocus is
                            // started.
                            tipTextView.setText(stringId);
                            YtLogger.d(TAG, "开始聚焦。。。");
                            currentCamera.autoFocus(new Camera.AutoFocusCallback() {
                                @Override
                                public void onAutoFocus(boolean success, Camera camera) {
                                    isFocusing = false;
                                    YtLogger.d(TAG, "聚焦结束。。。" + success);
                                }
                            });

                        }


                    } else if (eventDict.get("ui_action").equals("network_request")) {
                        //网络请求由框架的网络回调处理，界面无需操作
                    } else if (eventDict.get("ui_action").equals("not_pass")) {
                        // 错误
                        tipTextView.setTextColor(Color.parseColor("#e94b2c"));
                        // With an idcard ocrtype, card type 2 uses the bank card outline, 0 the
                        // front of the ID card and any other value the back; other ocr types
                        // always use the bank card outline. The pass and card_not_found branches
                        // below follow the same choice in blue and white.
                        if (ocrType.equals("idcard")) {
                            if (cardType == 2) {
                                //银行卡
                                promptImageView.setImageResource(R.drawable.yt_creditcard_front_border_red);
                            } else {
                                if (cardType == 0) {
                                    //身份证正面
                                    promptImageView.setImageResource(R.drawable.yt_idcard_front_border_red);
                                } else {
                                    //身份证反面
                                    promptImageView.setImageResource(R.drawable.yt_idcard_back_border_red);
                                }
                            }
                        } else {
                            promptImageView.setImageResource(R.drawable.yt_creditcard_front_border_red);
                        }
                    } else if (eventDict.get("ui_action").equals("pass")) {
                        // 完美
                        tipTextView.setTextColor(Color.parseColor("#409eff"));
                        if (ocrType.equals("idcard")) {

                            if (cardType == 2) {
                                //银行卡
                                promptImageView.setImageResource(R.drawable.yt_creditcard_front_border_blue);
                            } else {
                                if (cardType == 0) {
                                    //身份证正面
                                    promptImageView.setImageResource(R.drawable.yt_idcard_front_border_blue);
                                } else {
                                    //身份证反面
                                    promptImageView.setImageResource(R.drawable.yt_idcard_back_border_blue);
                                }
                            }
                        } else {
                            promptImageView.setImageResource(R.drawable.yt_creditcard_front_border_blue);
                        }

                    } else if (eventDict.get("ui_action").equals("card_not_found")) {
                        //检测不到卡
                        tipTextView.setTextColor(Color.parseColor("#ffffff"));
                        if (ocrType.equals("idcard")) {

                            if (cardType == 2) {
                                //银行卡
                                promptImageView.setImageResource(R.drawable.yt_creditcard_front_border_white);
                            } else {
                                if (cardType == 0) {
                                    //身份证正面
                                    promptImageView.setImageResource(R.drawable.yt_idcard_front_border_white);
                                } else {
                                    //身份证反面
                                    promptImageView.setImageResource(R.drawable.yt_idcard_back_border_white);
                                }
                            }
                        } else {
                            promptImageView.setImageResource(R.drawable.yt_creditcard_front_border_white);
                        }
                    } else if (eventDict.get("ui_action").equals("ocr_start_manual_mode")) {
                        // From here on preview frames reach the framework only on a capture tap,
                        // and any countdown panel is hidden.
                        YtLogger.d(TAG, "set isManualMode i true");
                        isManualMode = true;
                        takePhotoButton.setVisibility(View.VISIBLE);
                        timeoutRl.setVisibility(View.GONE);

                    } else if (eventDict.get("ui_action").equals("timeout_count_begin")) {
                        // Cancels a countdown from an earlier event so only one timer updates the
                        // panel.
                        if (cdTimer != null) {
                            cdTimer.cancel();
                        }
                        timeoutRl.setVisibility(View.VISIBLE);
                        // countdown_time must be a Long in the map, since the cast unboxes it.
                        final long timeMs = (long) eventDict.get("countdown_time");
                        // Ticks every 100 ms; onFinish does nothing, so when time runs out the
                        // framework's own events decide what follows.
                        cdTimer = new CountDownTimer(timeMs, 100) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                // Integer division shows whole seconds left, e.g. 7500 ms shows 7.
                                timeoutTv.setText(millisUntilFinished / 1000 + "");
                                // Elapsed share as a percentage: with timeMs 10000 and 7500 left,
                                // (10000 - 7500) * 100 / 10000 = 25.
                                timeoutPgrBar.setProgress((int) (timeMs - millisUntilFinished) * 100 / (int) timeMs);
                            }

                            @Override
                            public void onFinish() {
                            }
                        }.start();
                    }
                }
                if (eventDict.containsKey("process_action")) {
                    if (eventDict.get("process_action").equals("succeed")) {
                        // The activity is finished before the listener gets the message as info,
                        // for success and failure alike.
                        finishSelf();

                        YtSDKKit.getInstance().getSDKKitResultListener().onProcessSucceed(new HashMap<String, Object>() {
                            {
                                put("info", eventDict.get("message"));
                            }
                        });
                    } else if (eventDict.get("process_action").equals("failed")) {
                        //failed
                        retryCount++;
                        if(retryCount <= maxRetryCount){
                            YtSDKKitFramework.getInstance().reset();
                            return;
                        }

                        // error_code must be an Integer and message a String in the event map,
                        // since both are cast directly.
                        int errorCode = (int) eventDict.get("error_code");
                        String message = (String) eventDict.get("message");
                        Log.e(TAG, message);

                        // Codes not listed in getErrorMessageWithCode get the default error text.
                        String errorInfo = getErrorMessageWithCode(errorCode);

                        finishSelf();

                        YtSDKKit.getInstance().getSDKKitResultListener().onProcessFailed(errorCode, errorInfo);
                    }
                }
            }
        });
    }

    /**
     * Turns a numeric error code into a localised message from the app's string resources; six
     * codes have their own text and any other falls to a default.
     */
    private String getErrorMessageWithCode(int code){

        switch(code){
            case 3145728:
                return getString(R.string.txy_yt_error_code_param);
            case 3145730:
                return getString(R.string.txy_yt_error_code_camera);
            case 3145731:
                return getString(R.string.txy_yt_error_code_time_tick);
            case 6291457:
                return getString(R.string.txy_yt_error_code_user_cancel);
            case 4194307:
                return getString(R.string.txy_yt_error_code_timeout);
            case 3145729:
                return getString(R.string.txy_yt_error_code_json);
            default:
                return getString(R.string.txy_yt_error_code_default);
        }

    }

}
