/*
 * Drives a video capture of an identity card inside the SDK's state machine. Each camera frame is
 * rotated and passed to the native OCR recognizer, and its integer result becomes UI action and
 * tip events. A result of 10 switches the inner state to recording, so that frame and later ones
 * are encoded to an MP4. A result of 1 stops recording; the same update call then reads the file
 * back, turns the recorded frame marks into millisecond offsets and moves to the network result
 * state. Results from 1000 to 1100 report an error and move to the idle state, and the native
 * model must be initialised in loadStateWith before update runs.
 */
package com.tencent.youtu.sdkkitframework.viid;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.YuvImage;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.text.TextUtils;

import com.tencent.youtu.sdkkitframework.common.CommonUtils;
import com.tencent.youtu.sdkkitframework.common.FileUtils;
import com.tencent.youtu.sdkkitframework.common.TimeoutCounter;
import com.tencent.youtu.sdkkitframework.common.YtLogger;
import com.tencent.youtu.sdkkitframework.common.YtSDKStats;
import com.tencent.youtu.sdkkitframework.common.YtVideoEncoder;
import com.tencent.youtu.sdkkitframework.framework.YtFSM;
import com.tencent.youtu.sdkkitframework.framework.YtFSMBaseState;
import com.tencent.youtu.sdkkitframework.framework.YtSDKKitCommon;
import com.youtu.ocr.api.YoutuOcrJniApi;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OcrVideoIdentState extends YtFSMBaseState {
    private static String TAG = OcrVideoIdentState.class.getSimpleName();
    /**
     * Inner recording phase: parseAction sets Encoding on result 10 and StopEncoding on result 1,
     * and update turns StopEncoding into Finished after one pass.
     */
    private enum State
    {
        Prepare,    // 刚进入，等待识别
        Encoding,   // 录制中
        StopEncoding, //停止录制
        Finished    // 录制完成
    }

    // 是否在线加载资源，默认不启用
    private boolean isLoadResourceOnline = false;
    // 动态加载下载路径
    private String resourceDownloadPath = "";
    
    //最长执行时间
    private TimeoutCounter countdowner = new TimeoutCounter("ocr viid timeout");

    /**
     * Card variant passed to the native init and recognize calls; ocrtype hkcard03 gives 1,
     * hkcard18 gives 2, mycard gives 3, and any other value keeps the current one. Type 1 also
     * selects the leftdown, up and down strings, other types the rightup, right and left ones.
     */
    private int cardType = 1;
    private YtVideoEncoder videoEncoder;
    /**
     * Encoder defaults used by startEncoding; the video_bitrate, video_framerate and
     * video_iframeinterval keys can override each of them.
     */
    private int codecSettingBitRate = 2073600;
    private int codecSettingFrameRate = 30;
    private int codecSettingiFrameInterval = 1;
    /**
     * Fallback output path; loadStateWith replaces it with video_path or a file in the app files
     * directory, so it survives only if JSON parsing fails before that key is read.
     */
    private String innerMp4Path = Environment.getExternalStorageDirectory().getPath()+"/temp.mp4";
    private int finishRecordFrameCount = 0; // 录制结束的帧号
    private int startResetFrameCount = 0; // 翻面开始帧号
    private int finishResetFrameCount = 0; // 翻面结束帧号
    /**
     * Number of frames queued to the encoder so far; the three frame marks above copy this value
     * when the matching native result arrives.
     */
    private int curFrameCount = 0;
    /**
     * Last action returned by parseAction, kept so that repeated ui_action events are suppressed.
     */
    private String prevActionStr = "";
    
    /**
     * Target of moveToNextState; set to the request result state after a finished recording and to
     * the idle state after a native failure.
     */
    private YtSDKKitCommon.StateNameHelper.StateClassName nextState = YtSDKKitCommon.StateNameHelper.StateClassName.NET_VIID_REQ_RESULT_STATE;
    private State innerState = State.Prepare;

    @Override
    public void loadStateWith(String name, JSONObject sdkConfigData) {
        super.loadStateWith(name, sdkConfigData);
        // All keys are read in order inside one try, so a type error on one key skips every later
        // key and leaves their defaults in place.
        try {
            if (sdkConfigData.has("resource_online")) {
                isLoadResourceOnline = sdkConfigData.getBoolean("resource_online");
            }
            if (sdkConfigData.has("resource_download_path")) {
                resourceDownloadPath = sdkConfigData.getString("resource_download_path");
            }
            if (sdkConfigData.has("timeout_countdown_ms")) {
                // Clamps the timeout to 0..30000 ms, so 45000 becomes 30000 and -5 becomes 0.
                countdowner.init(Math.max(0, Math.min(30000, sdkConfigData.getInt("timeout_countdown_ms"))), true);
            }
            // 识别卡类型
            if (sdkConfigData.has("ocrtype")) {
                String ocrType = sdkConfigData.getString("ocrtype");
                if(ocrType.equals("hkcard03")) {
                    cardType = 1;
                } else if(ocrType.equals("hkcard18")) {
                    cardType = 2;
                } else if (ocrType.equals("mycard")) {
                    cardType = 3;
                }
            }
            if (sdkConfigData.has("video_path")) {
                innerMp4Path = sdkConfigData.getString("video_path");
            } else {
                innerMp4Path = YtFSM.getInstance().getContext().currentAppContext.getFilesDir() + "/temp.mp4";
            }
            if (sdkConfigData.has("video_bitrate")) {
                codecSettingBitRate = sdkConfigData.getInt("video_bitrate");
            }
            if (sdkConfigData.has("video_framerate")) {
                codecSettingFrameRate = sdkConfigData.getInt("video_framerate");
            }
            if (sdkConfigData.has("video_iframeinterval")) {
                codecSettingiFrameInterval = sdkConfigData.getInt("video_iframeinterval");
            }
        }catch (JSONException e) {
            e.printStackTrace();
            YtLogger.e(TAG, "Failed to parse json:"+e.getLocalizedMessage());
        }

        // Online mode skips loading the bundled native library and copying models, so the download
        // path must already hold the model files.
        if (!isLoadResourceOnline) {
            //加载本地图像SDK
            FileUtils.loadLibrary("YoutuOcrJniApi");
        }
        // 拷贝模型
        Context context = YtFSM.getInstance().getContext().currentAppContext;
        String targetDir = context.getFilesDir().getAbsolutePath();
        if (isLoadResourceOnline) {
            targetDir = resourceDownloadPath;
            YtLogger.i(TAG, "Use online path:"+targetDir);
        }else {
            YtLogger.i(TAG, "Use local path:"+targetDir);
        }

        String[] modelPathsDetector={"DocDetectV15.tnnmodel","haarcascade_frontalface_alt2.xml"};
        if (!isLoadResourceOnline) {
            // Copies each bundled model from assets into the files directory so the native init
            // can read it from targetDir.
            for(int i = 0; i < modelPathsDetector.length; i++){
                String modelFilePath = modelPathsDetector[i];
                String interModelFilePath = targetDir+"/"+modelFilePath;
                FileUtils.copyAsset(context.getAssets(), "models/OcrModels/"+modelFilePath, interModelFilePath);
            }
        }

        // The directory is passed as bytes with a trailing slash. A nonzero return reports an
        // error and sends a failed event, but loading still goes on and the encoder is created.
        int ret = YoutuOcrJniApi.init_model( (targetDir+"/").getBytes(), cardType, 1);
        if (ret != 0) {
            YtLogger.e(TAG, "Ocr JNI ini failed " + ret);
            YtSDKStats.getInstance().reportError(300101, "模式初始化失败");
            YtFSM.getInstance().sendFSMEvent(new HashMap<String, Object>(){{
                put("process_action", "failed");
                put("error_code", 3145728);
                put("message", CommonUtils.makeMessageJson(4194304, "msg_param_error", "Ocr JNI ini failed " + ret));
            }});
        }
        videoEncoder = new YtVideoEncoder(null, true);
    }

    @Override
    public void unload() {
        super.unload();
        // Aborts any encoding still running and drops the encoder reference before the native
        // model is released, so loadStateWith must run again before the next update.
        if(videoEncoder != null) {
            videoEncoder.abortEncoding();
            videoEncoder = null;
        }
        YoutuOcrJniApi.destroy();
    }

    @Override
    public void enterFirst(){}

    @Override
    public void enter(){super.enter();}

    @Override
    public void update(byte[] imageData, int imageWidth, int imageHeight, int imageType, long timeStamp) {
        super.update(imageData, imageWidth, imageHeight, imageType, timeStamp);
        boolean resetFlag = false;
        int width = imageWidth;
        int height = imageHeight;
        if (YtFSM.getInstance().getContext().currentRotateState >= 5) {
            width = imageWidth;
            height = imageHeight;
        }
        YtLogger.d(TAG, "yuv size:"+imageWidth+" "+imageHeight+" rotated:"+YtFSM.getInstance().getContext().currentRotateState);
        byte[] rotatedOrgImage = YoutuOcrJniApi.RotateYUV(imageData, width, height, YtFSM.getInstance().getContext().currentRotateState);
        YtLogger.d(TAG, "yuv rotated size:"+width+" "+height);

        // The rotated frame is wrapped as NV21 with height given as width and width as height, the
        // same order passed to recognize and startEncoding.
        YuvImage frameImage = new YuvImage(rotatedOrgImage, ImageFormat.NV21, height, width, null);

        // resetFlag is always false here, and the buffer length is taken from the unrotated input.
        int ret = YoutuOcrJniApi.recognize(rotatedOrgImage, imageData.length, height, width, cardType, String.valueOf(timeStamp),false, resetFlag);
        YtLogger.d(TAG, "rec ret "+ret);
        // parseAction runs before the encoding branch below and may change innerState. The frame
        // that returns 10 is therefore encoded itself, while the frame that returns 1 is not
        // encoded and triggers the stop in this same call.
        String actionStr = parseAction(ret, timeStamp);
        String tips = parseTips(ret, timeStamp);

        //传递事件
        HashMap<String, Object> eventDict = new HashMap<>();
        if (actionStr != null) {
            eventDict.put("ui_action", actionStr);
        }
        if (tips != null) {
            eventDict.put("ui_tips", tips);
        }
        // Tips arrive on every frame that has one, while actions arrive only on change, so an
        // event goes out only when at least one is present.
        if (!eventDict.isEmpty()) {
            YtFSM.getInstance().sendFSMEvent(eventDict);
        }

        if (innerState == State.Encoding) {
            if (videoEncoder.isEncodingStarted() == false) {
                // The encoder starts lazily on the first encoding frame, using the rotated
                // dimensions.
                videoEncoder.startEncoding(height, width, new File(innerMp4Path), codecSettingBitRate, codecSettingFrameRate, codecSettingiFrameInterval);
            }
            curFrameCount += 1;
            YtLogger.d(TAG, "frameCount="+curFrameCount);
            videoEncoder.queueFrame(frameImage);
            videoEncoder.encode();
        } else if (innerState == State.StopEncoding) {
            // Set to Finished first, so any later update call skips both branches.
            innerState = State.Finished;
            videoEncoder.stopEncoding();
            YtLogger.d(TAG, "Begin stop encoding");

            byte[] data = null;
            try {
                File f = new File(innerMp4Path);
                // Reads the whole MP4 into a buffer sized by available(); an empty file leaves
                // data null, and null is still stored as video_data.
                FileInputStream is = new FileInputStream(f);
                if (is.available() != 0) {
                    data = new byte[is.available()];
                }

                if (data != null) {
                    is.read(data);
                }
                is.close();
            } catch (IOException e) {
                YtLogger.e(TAG, "Failed fetch video " + e.getLocalizedMessage());
            }
            if (data == null) {
                YtLogger.e(TAG, "Failed to fetch video data");
            }

            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(innerMp4Path);
            String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            try {
                mmr.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            long durationTime = 0;
            long frameTime = 0;
            // Derives an average frame duration to turn frame marks into times: a 3000 ms duration
            // over 90 frames gives 33 ms, so a flip starting at frame 40 is stored as 1320. With
            // no duration or no frames, frameTime stays 0 and the three keys are not stored.
            if(!TextUtils.isEmpty(durationStr) && curFrameCount > 0) {
                durationTime = Long.parseLong(durationStr);
                frameTime = durationTime/curFrameCount;
            }
            stateData.put("video_data", data);
            if (frameTime > 0) {
                stateData.put("startResetFrameCount", startResetFrameCount*frameTime);
                stateData.put("finishResetFrameCount", finishResetFrameCount*frameTime);
                stateData.put("finishRecordFrameCount", finishRecordFrameCount*frameTime);
            }

            // After a completed recording, the next state is the network result state.
            nextState = YtSDKKitCommon.StateNameHelper.StateClassName.NET_VIID_REQ_RESULT_STATE;
            moveToNextState();
        }
    }

    @Override
    public void reset(){
        super.reset();
        // Clears the action history and the frame count; innerState and the three frame marks keep
        // their values.
        prevActionStr = "";
        curFrameCount = 0;
    }

    @Override
    public void moveToNextState(){
        super.moveToNextState();
        // Transitions at once to the class mapped from nextState.
        YtFSM.getInstance().transitNow(YtSDKKitCommon.StateNameHelper.classNameOfState(nextState));
    }

    /**
     * Maps a native result to a UI action string and, as a side effect, updates the recording
     * state and frame marks.
     */
    private String parseAction(int result, long timeStamp) {
        String actionStr = null;
        switch (result) {
            case 0:
                actionStr = "ocr_viid_normal";
                break;
            case 1:
                // 录制结束
                finishRecordFrameCount = curFrameCount;
                innerState = State.StopEncoding;
                actionStr = "ocr_viid_finish";
                break;
            case 10:
                //录制开始
                innerState = State.Encoding;
                if (cardType == 1) {
                    actionStr = "ocr_viid_leftdown";
                } else {
                    actionStr = "ocr_viid_rightup";
                }
                break;
            // Results 21 and 23 both mark the start of flipping the card; 30 marks its end and
            // yields no action, only a tip.
            case 21:
            case 23:
                //开始翻面
                startResetFrameCount = curFrameCount;
                actionStr = "ocr_viid_reset";
                break;
            case 30:
                //翻面结束
                finishResetFrameCount = curFrameCount;
                break;
            case 1107:
            case 1109:
                actionStr = "ocr_viid_rightup";
                break;
            case 1108:
            case 1110:
                actionStr = "ocr_viid_leftdown";
                break;
            default:
                // Only 1000..1100 count as failures: they report an error, send a failed event and
                // jump to the idle state. Other unlisted codes, such as the 1101..1111 tip codes,
                // give no action.
                if (result >= 1000 && result <= 1100) {
                    YtSDKStats.getInstance().reportError(4194304, "ocr viid failed: "+result);
                    YtFSM.getInstance().sendFSMEvent(new HashMap<String, Object>(){{
                        put("process_action", "failed");
                        put("error_code", 4194304);
                        put("message", CommonUtils.makeMessageJson(4194304, "msg_param_error", "ocr viid failed: "+result));
                    }});
                    nextState = YtSDKKitCommon.StateNameHelper.StateClassName.IDLE_STATE;
                    moveToNextState();
                }
        }
        // Returns the action only when it differs from the last one returned, so a card held still
        // does not resend ui_action each frame. A null action also replaces the stored one, so
        // normal, then a frame with no action, then normal sends normal twice.
        if (prevActionStr != actionStr) {
            prevActionStr = actionStr;
            return actionStr;
        }
        return null;
    }

    /**
     * Maps a native result to a tip with no de-duplication, so the same tip is sent on every frame
     * that produces it. Results 1 and 10 pick direction tips by card type, and unlisted codes
     * return null.
     */
    private String parseTips(int result, long timeStamp) {
        String tips = null;
        switch (result) {
            case 2:
                tips = "ocr_viid_finish";
                break;
            case 1:
                if (cardType == 1) {
                    tips = "ocr_viid_card_down";
                } else {
                    tips = "ocr_viid_card_left";
                }
                break;
            case 10:
                if (cardType == 1) {
                    tips = "ocr_viid_card_up";
                } else {
                    tips = "ocr_viid_card_right";
                }
                break;

            case 1101:
                //没有找到卡
                tips = "ocr_viid_card_not_found";
                break;
            case 1102:
                //卡片靠近边缘
                tips = "ocr_viid_card_near_edge";
                break;
            case 1103:
                //卡片太远
                tips = "ocr_viid_card_too_far";
                break;
            case 1105:
                //提示用户保持卡片竖直
                tips = "ocr_viid_card_keep_vert";
                break;
            case 21:
            case 23:
            case 1106:
                tips = "ocr_viid_card_revert";
                break;
            case 30:
                // 翻面完成
                tips = "ocr_viid_card_revertdone";
                break;
            case 1107:
                tips = "ocr_viid_card_up";
                break;
            case 1108:
                tips = "ocr_viid_card_down";
                break;
            case 1109:
                tips = "ocr_viid_card_right";
                break;
            case 1110:
                tips = "ocr_viid_card_left";
                break;
            case 1111:
                // 请放入卡证
                if(cardType == 1){
                    tips = "ocr_viid_not_card01";
                } else if (cardType == 2){
                    tips = "ocr_viid_not_card02";
                } else if (cardType == 3){
                    tips = "ocr_viid_not_card03";
                }
                break;
            default:
        }
        return tips;
    }

}
