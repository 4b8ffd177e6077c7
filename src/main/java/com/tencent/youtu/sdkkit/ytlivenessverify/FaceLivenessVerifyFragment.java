/*
 * Runs a camera-driven face liveness check inside an Android fragment. openCamera picks and
 * configures a camera, fills the framework's shared platform context with reflection and helper
 * callbacks, and initializes YtSDKKitFramework; startPreview then feeds every preview frame into
 * it. Framework events come back through handleEvents, which updates flags on the calling thread
 * and posts tip, progress-ring, countdown and result handling to the main looper. The result is
 * reported to the SDK result listener, and the activity is then finished. Lifecycle callbacks
 * pause, resume and tear down the framework, and isNetLivenessReqResultState decides whether
 * closeCamera or onDestroyView performs deInit.
 */
package com.tencent.youtu.sdkkit.ytlivenessverify;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvoza.facedetection.R;
import com.tencent.youtu.liveness.YTCommonInterface;
import com.tencent.youtu.sdkkit.YtSDKKit;
import com.tencent.youtu.sdkkit.net.YtSDKKitNetHelper;
import com.tencent.youtu.sdkkit.uicommon.CircleBarView;
import com.tencent.youtu.sdkkit.uicommon.CircleMaskSurfaceView;
import com.tencent.youtu.sdkkit.uicommon.SensorShower;
import com.tencent.youtu.sdkkit.uicommon.component.CustomDialog;
import com.tencent.youtu.sdkkit.uicommon.component.PreviewFrameLayout;
import com.tencent.youtu.sdkkit.uicommon.fragment.BaseFragment;
import com.tencent.youtu.sdkkit.uicommon.sufaceHolder.YtCameraSurfaceHolder;
import com.tencent.youtu.sdkkitframework.common.AychWriter;
import com.tencent.youtu.sdkkitframework.common.YtCameraSetting;
import com.tencent.youtu.sdkkitframework.common.YtLogger;
import com.tencent.youtu.sdkkitframework.common.YtSDKStats;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitConfigHelper;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitFramework;
import com.tencent.youtu.sdkkitframework.liveness.SilentLivenessState;
import com.tencent.youtu.ytagreflectlivecheck.ui.YTReflectLayout;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.channels.AsynchronousFileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on the base class to call setFragmentView, openCamera, startPreview and closeCamera.
 * Most state below is shared between those hooks, the lifecycle callbacks and the framework event
 * handler.
 */
public class FaceLivenessVerifyFragment extends BaseFragment {

    private static final String TAG = FaceLivenessVerifyFragment.class.getSimpleName();

    /**
     * Set by openCamera only when a camera matches. It stays null when none does, and closeCamera
     * resets it to null after release.
     */
    Camera mOpenedCamera;
    /**
     * Stays 0 in the single-camera branch of openCamera, and also when no camera matches.
     */
    int mOpenedCameraId = 0;
    YtCameraSurfaceHolder mCameraSurfaceHolder = null;

    private CircleMaskSurfaceView mPreview;
    private TextView mFaceCommandTv;
    private TextView mLuxTv;
    /**
     * Assigned only when more than one camera exists. With a single camera the rotation passed to
     * the framework stays 0.
     */
    private int mRotate;


    private YTReflectLayout mYTReflectLayout;
    CircleBarView circleBarView;
    Button numTipButton;
    TextView mNumTipView;
    TextView numView;
    private int soundId;
    private SoundPool soundPool;

    // timeout
    private RelativeLayout timeoutRl;
    private TextView timeoutTv;
    private ProgressBar timeoutPgrBar;

    // UI宏控制
    private boolean mNeedRequestLog = false;
    private boolean mNeedPng = false;

    /**
     * Set to 1 when the start-button timer is scheduled, so repeated "pass" events start it only
     * once. It is reset by a cancelled "not_pass" timer and by every process_action.
     */
    private int numShowCount = 0;

    /**
     * When true, the user starts liveness with numTipButton, and a face leaving the rectangle
     * fires a cancel event.
     */
    private boolean mManualTrigger = false;

    /**
     * Random per fragment instance, and used only as the DumpImage subfolder name, so each
     * session's PNGs stay together.
     */
    private String mSessionId = UUID.randomUUID().toString();

    boolean isAuthStart = true;

    /**
     * Set in onStop. onStart reads it to show the interruption dialog, and onResume reads it to
     * skip doResume. openCamera reads it to skip framework init, and the same branch clears it
     * again.
     */
    private boolean isBack;

    /**
     * Counts failed process_action events for this fragment, compared against maxRetryCount.
     */
    private int retryCount = 0;

    // UI相关参数; 由UI设定值
    private int maxRetryCount = 0;

    /**
     * Countdown for the timeout bar. Any previous instance is cancelled before a new one starts,
     * and it is cancelled in onDestroy.
     */
    private CountDownTimer cdTimer = null;
    private CountDownTimer lipTimer = null;

    private boolean canRecord;
    /**
     * Becomes true once the framework enters NetLivenessReqResultState. After that, pause, resume
     * and camera teardown no longer touch the framework, and deInit moves to onDestroyView.
     */
    private boolean isNetLivenessReqResultState = false;

    /**
     * Starts true, so the timeout countdown stays hidden until a NetFetchState exit event clears
     * it.
     */
    private boolean isNetFetchState = true;
    private BaseFragment.IPopTipHandler popTipHandler;

    AsynchronousFileChannel afc;
    private PreviewFrameLayout previewLayout;

    /**
     * Static single-thread executor shared by all instances, so PNG dumps are written one at a
     * time in submission order.
     */
    private static ExecutorService mExecutorService = Executors.newSingleThreadExecutor();

    private CustomDialog mDialog;

    private YtSDKKit.YtSDKKitWorkMode workMode;
    /**
     * Millisecond-precision pattern of the form year-month-day_hour-minute-second.millis, used for
     * log file names and log line prefixes.
     */
    private static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss.SSS");
    
	/**
	 * Captured once when the fragment object is created. Every request body and native log flush
	 * of this instance goes to the same file name.
	 */
	String timeStamp = dateFormat.format(new Date());
	private File mLogBaseDir;
	private File nativeLogDir;
	private File nativeLogFile;
	/**
	 * Holds the snapshot of nativeLogBuffer taken at the latest process_action flush.
	 */
	private String totalContent = "";
	/**
	 * StringBuffer, whose methods are synchronized, because the logger listener appends to it
	 * while the main thread snapshots and trims it.
	 */
	private StringBuffer nativeLogBuffer = new StringBuffer();
    
    /**
     * Order matters here: storage paths and the tip handler are prepared first, then the surface
     * holder is created, then configuration is read. Configuration must be read before the logger
     * listener is installed, because mNeedRequestLog gates it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        YtLogger.setLogLevel(4);
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // Falls back to internal app storage when external storage is unavailable, so the log
        // directories always have a base.
        File logBase = getActivity().getExternalFilesDir(null);
        if (logBase == null) {
            logBase = getActivity().getFilesDir();
        }
        mLogBaseDir = logBase;
        // Only paths are built here. Directories are created later by the writers that use them.
        nativeLogDir = new File(mLogBaseDir, "NativeLog");
        nativeLogFile = new File(nativeLogDir, timeStamp + ".log");
        // Handler for camera error popups. Pressing OK finishes the activity and posts stopLoading
        // on the main thread, because onOK may not run there.
        popTipHandler = new BaseFragment.IPopTipHandler() {
            @Override
            public void onOK() {
            	finishSelf();
            	Handler uiHandler = new Handler(Looper.getMainLooper());
        		uiHandler.post(new Runnable() {

                    @Override
                    public void run() {
                    	circleBarView.stopLoading();
                    }
                });
            }

            @Override
            public void onCancel() {
            }
        };
        
        Log.i(TAG, "Auth success. auth end timestamp: " + YTCommonInterface.getEndTime());
        // Forces full brightness and creates the surface holder that onStart later binds to the
        // preview surface.
        initYoutuInstance();
        
        JSONObject uiConfig = YtSDKKit.getInstance().getUIConfig(YtSDKKit.getInstance().getCurrentSDKKitWorkMode());
        JSONObject sdkConfig = YtSDKKit.getInstance().getSDKConfig(YtSDKKit.getInstance().getCurrentSDKKitWorkMode());

        // All keys are optional and keep their field defaults when absent. Because they share one
        // try block, a wrongly typed value stops reading at that key. For example, a non-numeric
        // max_retry_count leaves need_request_log, need_png, manual_trigger and camera_facing at
        // their defaults.
        try {
            if (uiConfig.has("max_retry_count"))
                maxRetryCount = uiConfig.getInt("max_retry_count");
            if (sdkConfig.has("need_request_log")) {
                mNeedRequestLog = sdkConfig.getBoolean("need_request_log");
            }
            if (sdkConfig.has("need_png")) {
                mNeedPng = sdkConfig.getBoolean("need_png");
            }
            if (sdkConfig.has("manual_trigger")) {
                mManualTrigger = sdkConfig.getBoolean("manual_trigger");
            }
            if (sdkConfig.has("camera_facing")) {
                // Compared against CameraInfo.facing in openCamera when the device has more than
                // one camera.
                cameraFacing = sdkConfig.getInt("camera_facing");
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getLocalizedMessage());
        }

        // 启动光感demo
        SensorShower.getInstance().start(getActivity().getApplicationContext(), new SensorShower.OnGetValue() {
            @Override
            public void onGetValue(float lux) {
                if (lux < 0){
                    String packageName = getActivity().getPackageName();
                    int strId = getResources().getIdentifier("msg_light_dark", "string", packageName);
                    mLuxTv.setText(getString(strId));
                } else if (lux > 175) {		
                    String packageName = getActivity().getPackageName();
                    int strId = getResources().getIdentifier("msg_light_bright", "string", packageName);
                    mLuxTv.setText(getString(strId));
                } else {
                    String packageName = getActivity().getPackageName();
                    int strId = getResources().getIdentifier("msg_light_norm", "string", packageName);
                    mLuxTv.setText(getString(strId));
                }
            }
        });
        
        // Native log lines collect in nativeLogBuffer. They are flushed to the NativeLog file when
        // a process_action event arrives.
        if(mNeedRequestLog) {
        	// Installed only when request logging is on. onDestroy removes it under the same
        	// condition.
        	YtLogger.setLoggerListener(new YtLogger.IYtLoggerListener() {
				
				@Override
				public void log(String tag, String logWithDebugScript) {
					
					// Each entry is "[timestamp][YoutuLog]-[DEBUG]-[NativeLog]: " followed by the
					// message and ";\n". Entries accumulate until the next process_action event
					// flushes them.
					nativeLogBuffer.append("[" + dateFormat.format(new Date()) + "]" + "[YoutuLog]" + "-[DEBUG]-[NativeLog]" + ": ").append(logWithDebugScript).append(";\n");
				}
			});
		}
    }
    
    private void initYoutuInstance() {

        // 0xFF is 255, which setAppBrightness turns into 255/255 = 1.0, the maximum window
        // brightness.
        FaceLivenessVerifyFragment.setAppBrightness(getActivity(), 0xFF);
        mCameraSurfaceHolder = new YtCameraSurfaceHolder(this);
    }

    /**
     * Maps a 0–255 level onto the window's 0–1 brightness override and returns the previous
     * override so a caller can restore it. -1 hands control back to the system. Zero and other
     * non-positive values become the minimum 1/255. For example, 128 gives about 0.502.
     */
    public static float setAppBrightness(Activity activity, int brightness) {
        YtLogger.i(TAG, "[YTUtilityInterface.setAppBrightness] brightness: " + brightness);
        final Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        float originalBrightness = lp.screenBrightness;
        if(brightness == -1) {
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        } else {
            // 1~255
            lp.screenBrightness = brightness <= 0 ? 1 / 255f : brightness / 255f;
        }

        window.setAttributes(lp);
        return originalBrightness;
    }

    @Override
    public void openCamera() {
    	
        canRecord = true;
        try {
            // 先获取摄像头个数，如果为零则不需要打开
            int numCameras = Camera.getNumberOfCameras();
            // Three cases: no camera only logs, exactly one camera opens index 0 whatever its
            // facing, and several cameras open the first whose facing equals cameraFacing.
            if (numCameras < 1) {
                Log.e(TAG, "no camera device found");
            } else if (1 == numCameras) {
                Log.i(TAG, "只有一个可旋转摄像头"+"There is only one revolving camera.");
                mOpenedCamera = Camera.open(0);
                mOpenedCameraId = 0;
            } else {
                Camera.CameraInfo info = new Camera.CameraInfo();
                for (int i = 0; i < numCameras; ++i) {
                    Camera.getCameraInfo(i, info);
                    if (info.facing == cameraFacing) {
                        mOpenedCamera = Camera.open(i);
                        mOpenedCameraId = i;
                        mRotate = YtCameraSetting.getRotate(getActivity().getApplicationContext(), mOpenedCameraId, cameraFacing);
                        break;
                    }
                }
            }
            // Reached with null both when no camera exists and when none matches the requested
            // facing. The popup's OK then finishes the activity.
            if (null == mOpenedCamera) {
                popTip("No available camera", "", popTipHandler);
            } else {

                int ret = YtCameraSetting.initCamera(getActivity().getApplicationContext(), mOpenedCamera, mOpenedCameraId);
                YtLogger.d(TAG, "previewLayout AspectRatio: " + previewLayout.getmAspectRatio());
                // A non-zero result from initCamera is treated as failure and the framework is
                // never initialized.
                if (ret != 0) {
                    popTip("Camera setting failed", "", popTipHandler);
                } else {
                    // The platform context is the framework's shared state. The camera, its id,
                    // the rotation, the callbacks and the app context must all be filled before
                    // init reads them.
                    final YtSDKKitFramework.YtSDKPlatformContext context = YtSDKKitFramework.getInstance().getPlatformContext();
                    context.currentCamera = mOpenedCamera;
                    context.currentCameraId = mOpenedCameraId;
                    context.currentRotateState = mRotate;
                    // No reflect layout is handed to the framework. Reflection colors reach
                    // mYTReflectLayout only through reflectListener below.
                    context.reflectLayout = null;
                    // Reflection events may arrive on any thread. View and window updates are
                    // applied directly on the main thread and posted to the main looper otherwise.
                    context.reflectListener = new YtSDKKitFramework.IYTReflectListener() {
                        @Override
                        public void onReflectEvent(final ColorMatrixColorFilter colorMatrixColorFilter, final float screen) {

                            YtLogger.d(TAG, "on reflection event");
                            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                                mYTReflectLayout.setColorMatrixColorFilter(colorMatrixColorFilter);
                                setBrightness(screen);
                            } else {
                                Handler uiHandler = new Handler(Looper.getMainLooper());
                                uiHandler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        mYTReflectLayout.setColorMatrixColorFilter(colorMatrixColorFilter);
                                        setBrightness(screen);
                                    }
                                });
                            }

                        }

                        @Override
                        public void onReflectStart(long timeMS) {
                            YtLogger.d(TAG, "on reflection start " + timeMS);
                        }

                        @Override
                        public float onGetAppBrightness() {
                            return getBrightness();
                        }
                    };

                    context.baseFunctionListener = new YtSDKKitFramework.IYTBaseFunctionListener() {
                        @Override
                        public byte[] getVoiceData() {
                            Log.i(TAG, "begin get voice data");
                            byte[] voice = null;
                            try {
                                InputStream is = getResources().getAssets().open("readnum6098.spx");
                                if (0 != is.available()) {
                                    voice = new byte[is.available()];
                                }
                                is.read(voice);
                                is.close();
                            } catch (Exception e) {
                                Log.e(TAG, "get voice failed " + e.getLocalizedMessage());
                            }

                            return voice;
                        }

                        @Override
                        public String base64Encode(byte[] encodingData, int flag) {
                            return null;
                        }

                        @Override
                        public HashMap<String, Integer> getFrameResult(Object frameData) {

                            if (null == frameData)
                                return null;

                            SilentLivenessState.YtFaceStatus faceStatus = (SilentLivenessState.YtFaceStatus) frameData;

                            YtLogger.d(TAG, "face status "
                                    + "rect[" + faceStatus.x + "," + faceStatus.y + "," + faceStatus.w + "," + faceStatus.h + "]"
                                    + " (" + faceStatus.pitch + "," + faceStatus.yaw + "," + faceStatus.roll + ")"
                                    + " p size:" + faceStatus.xys.length + "  " + faceStatus.pointsVis.length);
                            return null;
                        }

                        @Override
                        public void detectActionDone(int actionType) {
                            YtLogger.d(TAG, "Detect action " + actionType + " is done");
                        }
                    };

                    context.currentAppContext = getActivity().getApplicationContext();

                    // Converts the SDK work-mode name into the framework enum with valueOf. A name
                    // with no matching constant throws, which the outer catch reports as a camera
                    // error.
                    YtSDKKitFramework.YtSDKKitFrameworkWorkMode frameworkWorkMode = YtSDKKitFramework.YtSDKKitFrameworkWorkMode.valueOf(YtSDKKit.getInstance().getCurrentWorkMode());

                    // Initializes only on a fresh start outside the result state. Otherwise the
                    // existing framework instance is kept and isBack is cleared, so a later
                    // openCamera call initializes again.
                    if (!isNetLivenessReqResultState && !isBack) {
                    	YtSDKKitFramework.getInstance().init(context, YtSDKKit.getInstance().getSDKConfig(YtSDKKit.getInstance().getCurrentSDKKitWorkMode()), frameworkWorkMode,
                                YtSDKKitConfigHelper.getPipleStateNames(frameworkWorkMode),
                                new YtSDKKitFramework.IYtSDKKitFrameworkEventListener() {
                                    @Override
                                    public void onFrameworkEvent(final HashMap<String, Object> eventDict) {

                                        // Every framework event, whatever thread delivers it, goes
                                        // through handleEvents.
                                        handleEvents(eventDict);
                                    }

                                    @Override
                                    public void onNetworkRequestEvent(String serverURL, String requestData, HashMap<String, String> reqHeader, YtSDKKitFramework.IYtSDKKitNetResponseParser responseParser) {

                                        YtLogger.d(TAG, "request content size:" + requestData.length());

                                        // The framework may pass no header map, so one is created
                                        // before the Authorization header is added.
                                        if(reqHeader == null){
                                            reqHeader = new HashMap<String, String>();
                                        }
                                        reqHeader.put("Authorization", "YOUR_AUTHORIZATION_TOKEN");

                                        if( mNeedRequestLog ) {
                                            // Appends the request body to
                                            // RequestLog/<timeStamp>.txt, so all requests of this
                                            // fragment share one file.
                                            writeFile(createRequestFile(), requestData);
                                        }
                                        // Holds only the size of the latest request, which is
                                        // later reported in the success result.
                                        requestSize = requestData.length();
                                        YtSDKKitNetHelper.getInstance().sendNetworkRequest(serverURL, requestData, reqHeader, responseParser);
                                    }

                                });
                    } else {
                        isBack = false;
                    }
                }


            }
        } catch (Exception e) {
            popTip("Open camera failed", "" + e, popTipHandler);
            YtLogger.e(TAG, "open camera failed" + e.getLocalizedMessage());
            String packageName = getActivity().getPackageName();
            int strId = getResources().getIdentifier("msg_cam_error", "string", packageName);
            finishSelfWithError(3145730,
                    getString(strId));
        }
    }

    /**
     * Applied by reflection events to change the window brightness override. A detached fragment's
     * failure is only logged.
     */
    private void setBrightness(float brightness) {
        try {
            final Window window = getActivity().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.screenBrightness = brightness;
            window.setAttributes(lp);
        } catch (Exception e) {
            YtLogger.e(TAG, e.getLocalizedMessage());
        }
    }

    /**
     * Returns 0 when the window cannot be read, for example after the fragment is detached.
     */
    private float getBrightness() {
        try {
            final Window window = getActivity().getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            return lp.screenBrightness;
        } catch (Exception e) {
            YtLogger.e(TAG, e.getLocalizedMessage());
        }
        return 0f;
    }

    /**
     * Returns null when the RequestLog directory cannot be created. Otherwise returns the file,
     * which exists unless createNewFile failed.
     */
    protected File createRequestFile() {

        File dir = new File(mLogBaseDir, "RequestLog");
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }

        String newLogFileName = timeStamp + ".txt";
        String path = dir.getPath() + File.separator + newLogFileName;

        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }
    
    /**
     * Opens in append mode and println adds a line break, so successive requests stack in one
     * file. Errors are printed and not rethrown.
     */
    protected void writeFile(File file,String data){
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(new BufferedWriter(new FileWriter(file, true)));
            writer.println(data);
            writer.flush();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(writer != null)
                writer.close();
        }
    }

    /**
     * Each call names a new file by the current millisecond inside the per-session folder. Two
     * dumps in the same millisecond resolve to the same name.
     */
    protected File createPNG() {

        File dir = new File(mLogBaseDir, "DumpImage" + File.separator + mSessionId);
        if (!dir.exists()) {
            if (!dir.mkdirs()) {
                return null;
            }
        }
        
        String newLogFileName = dateFormat.format(new Date()) + ".png";
        String path = dir.getPath() + File.separator + newLogFileName;

        File file = new File(path);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Writing is queued on the shared single-thread executor so PNG encoding stays off the calling
     * thread. The quality argument has no effect for the lossless PNG format, and exceptions are
     * swallowed.
     */
    private void writePNG(final Bitmap bitmap) {
        mExecutorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream stream = new FileOutputStream(createPNG());
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.close();
                    stream.flush();
                } catch (Exception e) {
                }
            }
        });
    }
    
    /**
     * The first part runs on the thread that delivered the event and only updates flags and the
     * cost text. All view work is posted to the main looper afterwards.
     */
    private void handleEvents(final HashMap<String, Object> eventDict) {

        if(eventDict.containsKey("ui_action")) {
            Log.d(TAG, "ui action :"+eventDict.get("ui_action"));
            // canRecord is cleared here, before the UI part is posted, once the framework starts
            // its network request.
            if(eventDict.get("ui_action").equals("network_request")) {
                canRecord = false;
            }
        }
        if(eventDict.containsKey("state_stats")) {

            if(eventDict != null) {
                YtLogger.d("STATE_STATS", eventDict.get("state_stats"));
                HashMap<String, Object> state_stats = (HashMap<String, Object>) eventDict.get("state_stats");

                // Appends lines such as "SomeState 35ms", each ending in "\n", to totalCosts,
                // which is returned in the success result.
                if(state_stats.containsKey("state_cost")) {
                    String execTime = (String) state_stats.get("state_cost");
                    String name = (String) state_stats.get("state_id");
                    totalCosts += name+" "+execTime+"ms\n";
                }
                
                String stateId = null;
                
                if(state_stats.containsKey("state_id")) {
                    stateId = (String) state_stats.get("state_id");
                }
                
                String actionType = null;
                
                if(state_stats.containsKey("state_id")) {
                    actionType = (String) state_stats.get("state_action");
                }

                if(!TextUtils.isEmpty(stateId) && !TextUtils.isEmpty(actionType)) {

                    // Entering the result state changes how onPause, onResume, onStart,
                    // closeCamera and onDestroyView treat the framework. It also hides any visible
                    // timeout bar on the UI thread.
                    if(stateId.equals("NetLivenessReqResultState") && actionType.equals("enter")) {

                        isNetLivenessReqResultState = true;

                        getActivity().runOnUiThread(new Runnable() {
                            
                            @Override
                            public void run() {
                            	timeoutRl.setVisibility(View.GONE);
                            }
                        });
                    } else if(stateId.equals("NetFetchState") && actionType.equals("enter")) {

                        // Entering and leaving NetFetchState toggles the flag that decides whether
                        // timeout_count_begin shows a countdown.
                        isNetFetchState = true;
                    } else if(stateId.equals("NetFetchState") && actionType.equals("exit")) {

                        isNetFetchState = false;
                    }
                }


                if(state_stats.containsKey("action_type")) {
                    YtLogger.d(TAG, "change action type ");
                }

            }


        }
        if(eventDict.containsKey("version_tips")) {
            YtLogger.d(TAG, eventDict.get("version_tips"));
        }
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(new Runnable() {

            @Override
            public void run() {

                // The tip value is a string resource name resolved at runtime. An unknown name
                // gives id 0, getString then throws, and the catch shows the raw key instead.
                if(eventDict.containsKey("ui_tips")) {
                    String tipString;
                    Log.d(TAG, "tips:"+eventDict.get("ui_tips"));

                    try {
                        String packageName = getActivity().getBaseContext().getPackageName();
                        int strId = getResources().getIdentifier((String) eventDict.get("ui_tips"), "string", packageName);
                        // In manual-trigger mode a face outside the target rectangle cancels the
                        // running liveness attempt.
                        if ("fl_pose_not_in_rect".equals(eventDict.get("ui_tips")) && mManualTrigger) {
                            YtLogger.d(TAG, "send cancel.....");
                            YtSDKKitFramework.getInstance().fireEvent(YtSDKKitFramework.YtFrameworkFireEventType.YT_EVENT_TRIGGER_CANCEL_LIVENESS, null);
                        }
                        tipString = getResources().getString(strId);

                        if(eventDict.containsKey("ui_extra_tips")) {
                            int extraStrId;
                            String addString = "";
                            // An empty extra-tip value adds nothing. Otherwise the extra text goes
                            // on a new line at half size in red. For example, a 10-character tip
                            // plus "\nxyz" gets both spans over characters 10 to 14.
                            if (!"".equals(eventDict.get("ui_extra_tips"))) {
                                extraStrId = getResources().getIdentifier((String) eventDict.get("ui_extra_tips"), "string", packageName);
                                addString = getResources().getString(extraStrId);
                                addString = "\n" + addString;
                            }
                            SpannableString spannableString = new SpannableString(tipString + addString);

                            if (addString != "") {
                                spannableString.setSpan(new RelativeSizeSpan(0.5f), tipString.length(), tipString.length() + addString.length(), 0);
                                spannableString.setSpan(new ForegroundColorSpan(Color.RED), tipString.length(), tipString.length() + addString.length(), 0);
                            }

                            mFaceCommandTv.setText(spannableString);
                        } else {
                            mFaceCommandTv.setText(tipString);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage());
                        mFaceCommandTv.setText((String) eventDict.get("ui_tips"));
                    }

                }
                if(eventDict.containsKey("ui_action")){

                    Log.d(TAG, "ui action :" + eventDict.get("ui_action"));
                    if (eventDict.get("ui_action").equals("network_request")) {
                        // While the request runs, the ring has a transparent background and a
                        // green progress arc, animated by startLoading(1000).
                        circleBarView.setBgColor(faceClear);
                        circleBarView.setProgressColor(faceOk);
                        circleBarView.startLoading(1000);
                    } else if (eventDict.get("ui_action").equals("not_pass")) {
                        mFaceCommandTv.setTextColor(Color.parseColor("#e94b2c"));
                        circleBarView.setBgColor(faceNo);
                        circleBarView.setProgressColor(faceClear);

                        if (lipTimer != null) {
                            lipTimer.cancel();
                            numTipButton.setVisibility(View.GONE);
                            numShowCount = 0;
                        }
                    } else if (eventDict.get("ui_action").equals("pass")) {
                        mFaceCommandTv.setTextColor(Color.parseColor("#409eff"));
                        circleBarView.setBgColor(faceOk);
                        circleBarView.setProgressColor(faceClear);

                        // Only the first "pass" in manual mode schedules the timer. After 2000 ms
                        // (1 * 2 * 1000) the start button appears.
                        if (mManualTrigger && numShowCount == 0) {

                            numShowCount = 1;

                            // show the start button after two seconds
                            lipTimer = new CountDownTimer(1  * 2 * 1000, 100) {

                                @Override
                                public void onTick(long millisUntilFinished) {
                                }

                                @Override
                                public void onFinish() {

                                    numTipButton.setVisibility(View.VISIBLE);

                                }
                            }.start();

                        }

                    } else if (eventDict.get("ui_action").equals("process_finished")) {

                        circleBarView.stopLoading();
                    } else if (eventDict.get("ui_action").equals("timeout_count_begin")) {

                        // Any earlier countdown is cancelled first, so only one timer drives the
                        // bar at a time.
                        if (cdTimer != null)
                            cdTimer.cancel();

                        if (!isNetFetchState) {
                            timeoutRl.setVisibility(View.VISIBLE);

                            // countdown_time must be a Long. The bar and text are only shown while
                            // the framework is outside NetFetchState.
                            final long timeMs = (Long) eventDict.get("countdown_time");

                            cdTimer = new CountDownTimer(timeMs, 100) {

                                @Override
                                public void onTick(long millisUntilFinished) {
                                    timeoutTv.setText("" + millisUntilFinished / 1000);
                                    // Text shows whole seconds left and the bar shows percent
                                    // elapsed. For example, with timeMs 10000 and 7500 ms left,
                                    // the text is 7 and the progress is 2500 * 100 / 10000 = 25.
                                    timeoutPgrBar.setProgress((int) (timeMs - millisUntilFinished) * 100 / (int) timeMs);
                                }

                                @Override
                                public void onFinish() {
                                }
                            }.start();
                        }

                    } else if (eventDict.get("ui_action").equals("ui_number_update")) {

                        // Shows the framework-supplied message in the number view during
                        // number-reading flows.
                        String content = (String) eventDict.get("message");
                        TextView numV = (TextView) $(R.id.yt_live_num_textview);
                        numV.setText(content);

                    }
                }
                if(eventDict.containsKey("process_action")) {

                    // Snapshots the native log buffer and deletes only what it took, so each
                    // process_action writes only the lines gathered since the previous one. join() blocks the main
                    // thread until the writer thread ends.
                    if( mNeedRequestLog ) {
                        totalContent = nativeLogBuffer.toString();
                        nativeLogBuffer.delete(0, totalContent.length());
                        YtLogger.d(TAG, "totalContent len: " + totalContent.length());
                    	YtLogger.d(TAG, "file.getAbsolutePath(): " + nativeLogFile.getAbsolutePath() + ", dir.getAbsolutePath()" + nativeLogDir.getAbsolutePath());
                        AychWriter aychWriter = new AychWriter(totalContent, nativeLogFile.getAbsolutePath(), nativeLogDir.getAbsolutePath());
                        aychWriter.start();
                        try {
                            aychWriter.join();

                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    YtLogger.d(TAG, "result !!!!");

                    // mNumTipView and numView are only looked up in startLiveness in lip-read
                    // mode. When they are still null, the resulting exception is logged and the
                    // remaining cleanup is skipped.
                    numShowCount = 0;
                    try {
                        numTipButton.setVisibility(View.GONE);
                        mNumTipView.setVisibility(View.GONE);
                        numView.setVisibility(View.GONE);
                    } catch (Exception e) {
                        YtLogger.e(TAG, e.getLocalizedMessage());
                    }

                    if(eventDict.get("process_action").equals("succeed")) // 成功
                    {
                        // The activity is finished before the result is assembled. cmp_score must
                        // be an Integer whenever cmp_message is present.
                        finishSelf();
                        String compareResultPrompt = "";
                        
                        if(eventDict.containsKey("cmp_message")) {
                            String info = (String) eventDict.get("cmp_message");
                            int score = (Integer)eventDict.get("cmp_score");
                            compareResultPrompt = "\n比对结果：" + info + " 分数:" + score;
                        }

                        // The listener receives the framework message, the comparison text, the
                        // best image from extra_message, the accumulated stage costs and the last
                        // request size.
                        HashMap<String, Object> resultInfos = new HashMap<>();

                        resultInfos.put("info", eventDict.get("message"));
                        resultInfos.put("extra", compareResultPrompt);
                        resultInfos.put("best_image", eventDict.get("extra_message"));
                        resultInfos.put("total_cost", totalCosts);
                        resultInfos.put("request_size", requestSize);

                        YtSDKKit.getInstance().getSDKKitResultListener().onProcessSucceed(resultInfos);
                    }
                    else if(eventDict.get("process_action").equals("failed")) // 失败
                    {
                        // The counter grows before the comparison. With maxRetryCount 2, the first
                        // two failures reset the framework for another attempt and the third
                        // reports the error.
                        retryCount++;
                        if (retryCount <= maxRetryCount) {
                            YtSDKKitFramework.getInstance().reset();
                        } else {

                            // error_code must be an Integer. The reported text is the mapped
                            // message for that code followed by the optional ui_error text.
                            int errorCode = (Integer)eventDict.get("error_code");
                            String errorMsg = (String)eventDict.get("message");
                            Log.e(TAG, errorMsg);
                            String codeMessage = getErrorMessageWithCode(errorCode);
                            String content = (String) eventDict.get("ui_error");
                            if(content == null) {
                                content = "";
                            }
                            finishSelfWithError(errorCode, codeMessage + content);
                        }
                    }
                }

            }
            
        });

    }
    
    /**
     * Defaults to the front camera. onCreate may override it from camera_facing before openCamera
     * reads it.
     */
    private int cameraFacing = Camera.CameraInfo.CAMERA_FACING_FRONT;

    @Override
    public void closeCamera() {
        // close camera
        Log.i(TAG, "closeCamera start");
        SensorShower.getInstance().stop();
        if (null != mOpenedCamera) {
            try {
                mOpenedCamera.stopPreview();
                mOpenedCamera.setPreviewCallback(null);
                Log.i(TAG, "stop preview, not previewing");
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "Error setting camera preview: " + e.toString());
            }

            try {
                mOpenedCamera.release();
                mOpenedCamera = null;
            } catch (Exception e) {
                e.printStackTrace();
                Log.i(TAG, "Error setting camera preview: " + e.toString());
            } finally {
                mOpenedCamera = null;
            }
        }

        // Outside the result state the framework is torn down here. Once the result state has been
        // entered, teardown is left to onDestroyView.
        if(!isNetLivenessReqResultState) {
            YtSDKKitFramework.getInstance().deInit();
            YtSDKKitFramework.clearInstance();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.yt_back_relativelayout) {
            YtLogger.i(TAG, "左上角返回键：用户验证中取消");
            onCancel();
        }
    }

    @Override
    public void onCancel() {
        YtLogger.d(TAG, "onCancel");
        closeCamera();
        String packageName = getActivity().getPackageName();
        int strId = getResources().getIdentifier("msg_user_cancel", "string", packageName);
        YtSDKStats.getInstance().reportInfo("用户手动取消");
        finishSelfWithError(6291457,
                getString(strId));
    }

    private void finishSelf() {
        // Finishing is skipped when the fragment is no longer attached to an activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * The failure listener is notified before the activity is finished.
     */
    private void finishSelfWithError(int errcode, String errmsg) {
        YtSDKKit.getInstance().getSDKKitResultListener().onProcessFailed(errcode, errmsg);
        finishSelf();
    }

    @Override
    public void onDestroyView() {
        Log.i(TAG, "---> onDestroy");
        super.onDestroyView();

        if(isNetLivenessReqResultState) {
            YtSDKKitFramework.getInstance().deInit();
            YtSDKKitFramework.clearInstance();
        }
    }

    @Override
    public void setFragmentView() {
        Log.d(TAG, "setFragmentView");
        setView(R.layout.yt_liveness_fragment_layout);
        setTitleGone();
        $$(R.id.yt_back_relativelayout);
        init();
    }



    private void init() {

        // 初始化view
        mYTReflectLayout = (YTReflectLayout) $(R.id.yt_reflect_layout);

        previewLayout = (PreviewFrameLayout) $(R.id.yt_live_preview_layout);
        previewLayout.setAspectRatio(4 / 3.0);

        mPreview = (CircleMaskSurfaceView) $(R.id.yt_live_detection_preview);
        mFaceCommandTv = (TextView) $(R.id.yt_live_tip_textview);
        mLuxTv = (TextView) $(R.id.yt_live_lux_textview);

        circleBarView = (CircleBarView) $(R.id.yt_circle_view);

        circleBarView.setBgColor(faceNo);
        circleBarView.setProgressColor(faceClear);

        timeoutRl = (RelativeLayout)$(R.id.yt_timeout_rl);
        timeoutTv = (TextView) $(R.id.yt_timeout_prg_text);
        timeoutPgrBar = (ProgressBar) $(R.id.yt_timeout_prg_bar);
        timeoutRl.setVisibility(View.GONE);
        numTipButton = (Button) $(R.id.buttonNum);
        numTipButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startLiveness();
            }
        });
        $(R.id.yt_live_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishSelfWithError(6291457,
                        getString(R.string.txy_yt_error_code_user_cancel));
            }
        });
    }

    /**
     * In lip-read mode shows the number prompt views first. It then asks the framework to begin
     * liveness and hides the start button so it cannot be pressed twice.
     */
    private void startLiveness() {
        if(YtSDKKit.getInstance().getCurrentSDKKitWorkMode() == YtSDKKit.YtSDKKitWorkMode.YT_SDK_WM_LIP_READ) {
            mNumTipView =  (TextView) $(R.id.yt_live_num_tip_textview);
            numView =  (TextView) $(R.id.yt_live_num_textview);
            YtLogger.d(TAG, "yt_live_num_textview content: "+numView.getText());
            numView.setVisibility(View.VISIBLE);
            mNumTipView.setVisibility(View.VISIBLE);
        }
        // take number
        YtSDKKitFramework.getInstance().fireEvent(YtSDKKitFramework.YtFrameworkFireEventType.YT_EVENT_TRIGGER_BEGIN_LIVENESS, null);
        numTipButton.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        Log.d(TAG, "onStart");
        super.onStart();
        if (mCameraSurfaceHolder != null) {
            SurfaceHolder surfaceHolder = mPreview.getHolder();

            surfaceHolder.setKeepScreenOn(true);
            mCameraSurfaceHolder.setSurfaceHolder(surfaceHolder);
        }
        if(!isNetLivenessReqResultState && isBack) {
            // returning from background interrupts detection
            String packageName = getActivity().getPackageName();
            final int strId = getResources().getIdentifier("face_detect_interrupt", "string", packageName);
            final int hintStrId = getResources().getIdentifier("message_hint", "string", packageName);
            final int cancelStrId = getResources().getIdentifier("message_cancel", "string", packageName);
            timeoutRl.setVisibility(View.GONE);
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(hintStrId))
                    .setMessage(getString(strId))
                    .setNegativeButton(getString(cancelStrId), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialogInterface) {
                            finishSelfWithError(strId, getString(strId));
                        }
                    })
                    .show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
        getFocus();
        preview();
        if (!isNetLivenessReqResultState && !isBack) {
            YtSDKKitFramework.getInstance().doResume();
        }
    }

    @Override
    public void onPause() {
        Log.d(TAG, "onPause");
        super.onPause();
        releaseVoiceUnloop();
        if (!isNetLivenessReqResultState) {
            YtSDKKitFramework.getInstance().doPause();
        }
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop");
        super.onStop();
        isBack = true;
        releaseVoiceUnloop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "onDestroy");
        releaseVoiceUnloop();
        if (mNeedRequestLog) {
            YtLogger.setLoggerListener(null);
        }
        if (cdTimer != null)
            cdTimer.cancel();
        if (lipTimer != null)
            lipTimer.cancel();
    }

    /**
     * Creates a SoundPool with one stream on the system stream. Loading is asynchronous, so
     * playback starts in LoadListener once loading completes. Nothing is loaded when the fragment
     * is detached.
     */
    public void playVoice(int rawid) {
        Log.d(TAG, "PlayVoice IN");
        //初始化soundpool
        soundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 1);
        //加载raw文件夹中的声音文件
        if(getActivity() == null){
            return;
        }
        soundId = soundPool.load(getActivity().getApplicationContext(), rawid, 1);
        soundPool.setOnLoadCompleteListener(new LoadListener(soundId));
    }

    /**
     * Stops and releases the pool only when a positive sound id was loaded, then drops the
     * reference so playVoice creates a fresh pool.
     */
    private void releaseVoiceUnloop() {
        if (soundPool != null) {
            if (soundId > 0) {
                soundPool.stop(soundId);
                soundPool.release();
                soundPool.setOnLoadCompleteListener(null);
                soundPool = null;
            }
        }
    }


    /**
     * Static so it holds no reference to the fragment. It keeps only the id to play.
     */
    private static final class LoadListener implements SoundPool.OnLoadCompleteListener {

        private int soundId;

        public LoadListener(int soundId) {
            this.soundId = soundId;
        }

        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
            Log.d(TAG, "PlayVoice BEGIN");
            // Plays once with no loop, at full left and right volume and normal rate, without
            // checking the load status.
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }

    }

    private void preview() {
        Log.i(TAG, "preview");
        // Only drops the dialog reference. Dismissal happens in the back-key handler.
        if (mDialog != null) {
            mDialog = null;
        }
    }

    private void getFocus() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts on key release only, reports a user cancel, and returns true so the
                // default back handling does not also run.
                if (event.getAction() == KeyEvent.ACTION_UP
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    finishSelfWithError(6291457,
                            getString(R.string.txy_yt_error_code_user_cancel));
                    if (mDialog != null) {
                        mDialog.dismiss();
                        mDialog = null;
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * When the asset cannot be opened the stream stays null, decodeStream returns null, and the
     * method returns null.
     */
    public static Bitmap readBitmapFromFile(AssetManager assetManager, String path) {
        InputStream istr = null;
        try {
            istr = assetManager.open(path);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Bitmap bitmap = BitmapFactory.decodeStream(istr);
        try {
            if (istr != null) istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
    /**
     * Size in characters of the most recent request body, reported in the success result.
     */
    private int requestSize = 0;
    @Override
    public void startPreview(SurfaceHolder surfaceHolder) {
        // The frame callback is installed before the preview starts so that frames start reaching
        // the framework from the moment the preview runs. Each frame's raw bytes are passed on
        // with the current preview width and height. A failure reports the code that
        // getErrorMessageWithCode maps to the camera message.
        try {
            if (null != mOpenedCamera) {
                Log.i(TAG, "start preview, is previewing");
                mOpenedCamera.setPreviewCallback(new Camera.PreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, Camera camera) {
                        Log.i(TAG, "on preview frame");
                        Camera.Size frameSize = camera.getParameters().getPreviewSize();

                        YtSDKKitFramework.getInstance().updateWithFrameData(data, frameSize.width, frameSize.height, 1);

                    }
                });
                mOpenedCamera.setPreviewDisplay(surfaceHolder);
                mOpenedCamera.startPreview();
            }
        } catch (Exception e) {
            e.printStackTrace();
            YtLogger.e(TAG, e.getLocalizedMessage());
            String packageName = getActivity().getPackageName();
            int strId = getResources().getIdentifier("msg_cam_error", "string", packageName);
            finishSelfWithError(3145730,
                    getString(strId));
        }
    }

    /**
     * Colors for the progress ring: green when the pose passes, red when it fails, and fully
     * transparent to hide a layer.
     */
    private int faceOk = Color.rgb(0, 255, 0);
    private int faceNo = Color.rgb(255, 0, 0);
    private int faceClear = Color.argb(0, 0, 0, 0);

    /**
     * Starts with a header line and gains one line per stage cost reported in state_stats for this
     * instance.
     */
    private String totalCosts = "耗时统计：\n";
    /**
     * Maps framework error codes to string resources, with a default message for any other code.
     * For example, 4194307 yields the timeout text and 6291457 the user-cancel text.
     */
    private String getErrorMessageWithCode(int errorCode) {

        String errorMessage;

        switch (errorCode) {
            case 3145730:
                errorMessage = getString(R.string.txy_yt_error_code_camera);
                break;
            case 3145728:
                errorMessage = getString(R.string.txy_yt_error_code_param);
                break;
            case 3145731:
                errorMessage = getString(R.string.txy_yt_error_code_time_tick);
                break;
            case 6291457:
                errorMessage = getString(R.string.txy_yt_error_code_user_cancel);
                break;
            case 4194307:
                errorMessage = getString(R.string.txy_yt_error_code_timeout);
                break;
            case 3145729:
                errorMessage = getString(R.string.txy_yt_error_code_json);
                break;
            default:
                errorMessage = getString(R.string.txy_yt_error_code_default);
        }

        return errorMessage;
    }
}
