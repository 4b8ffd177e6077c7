/*
 * Runs a one-way video verification session: it gets camera and microphone permission, parses a
 * JSON config, optionally downloads the prompt audio to a cache folder, then starts the Zego
 * preview. After an intro clip and a three-second countdown it starts a server-side video
 * recording. While that recording runs, a main-thread Handler drives a per-second timer, an
 * overall timeout and a chained face check every two seconds. Meanwhile media-player end events
 * step through the question list, recording and speech-recognising spoken answers. Every way out
 * goes through release() and finishWithResult, which reports a single OneWayVideoResult to the SDK
 * callback and closes the screen.
 */
package com.renvoza.onewayvideo.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.Group;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatImageButton;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.renvoza.onewayvideo.OneWayVideoSdk;
import com.renvoza.onewayvideo.OneWayVideoSdk.OneWayVideoCallback;
import com.renvoza.onewayvideo.OneWayVideoSdk.OneWayVideoResult;
import com.renvoza.onewayvideo.R;
import com.renvoza.onewayvideo.bean.OneWayVideoBean;
import com.renvoza.onewayvideo.bean.QuestionConfigsBean;
import com.renvoza.onewayvideo.dialog.DownloadDialog;
import com.renvoza.onewayvideo.utils.DownloadUtil;
import com.renvoza.onewayvideo.utils.FileUtil;
import com.renvoza.onewayvideo.utils.ViewUtil;
import com.renvoza.onewayvideo.utils.permission.IPermissionCallback;
import com.renvoza.onewayvideo.utils.permission.PermissionUtil;
import com.renvoza.onewayvideo.widget.KaraokeTextView;
import com.renvoza.onewayvideo.zego.IRequestCallback;
import com.renvoza.onewayvideo.zego.ZegoDataCenter;
import com.renvoza.onewayvideo.zego.ZegoSdk;
import com.renvoza.onewayvideo.zego.entity.AutomaticSpeechRecognitionRequest;
import com.renvoza.onewayvideo.zego.entity.AutomaticSpeechRecognitionResponse;
import com.renvoza.onewayvideo.zego.entity.FaceDetectRequest;
import com.renvoza.onewayvideo.zego.entity.FaceDetectResponse;
import com.renvoza.onewayvideo.zego.entity.ZegoStartRecordRequest;
import com.renvoza.onewayvideo.zego.entity.ZegoStartRecordResponse;
import com.renvoza.onewayvideo.zego.entity.ZegoStopRecordRequest;
import com.renvoza.onewayvideo.zego.entity.ZegoStopRecordResponse;
import com.zego.zegoavkit2.IZegoMediaPlayerCallback;
import com.zego.zegoavkit2.ZegoMediaPlayer;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

/**
 * 单向视频认证界面
 */
public class OneWayVideoActivity extends BaseActivity implements ZegoSdk.ZegoSdkCallback, Handler.Callback, DownloadUtil.DownloadListener {
    /**
     * SharedPreferences file and key holding a generated user name, so the same name is reused
     * across sessions on this install.
     */
    private static final String SP_NAME = "OneWayVideoSp";
    private static final String SP_KEY_USER_NAME = "owv_key_user_name";
    /**
     * Message codes dispatched in handleMessage; MSG_START_RECORD_VIDEO re-posts itself every
     * second to advance the recording timer.
     */
    private static final int MSG_START_RECORD_VIDEO = 1000;
    private static final int MSG_STOP_RECORD_AUDIO_THEN_ASR = 1001;
    private static final int MSG_RECORD_VIDEO_OVERTIME = 1002;
    private static final int MSG_FACE_DETECTIVE = 1003;
    private static final int MSG_SHOW_COUNT_DOWN = 1004;
    private static final String KEY_JSON = "KEY_JSON";
    /**
     * Number of one-second countdown ticks shown before the video recording request is sent.
     */
    private static final int COUNT_DOWN_RECORD = 3;
    /**
     * Unrecognised answers allowed per question; reaching this count is treated the same as
     * answering no.
     */
    private static final int MAX_RETRY_TIMES = 3;
    /**
     * Stream whose volume is floored at the configured minimum and restored on release;
     * VOLUME_FLAG makes each change show the system volume UI.
     */
    private static final int VOLUME_TYPE = AudioManager.STREAM_MUSIC;
    /**
     * Gives a 14-digit timestamp used only by getUserName to build the generated user name.
     */
    private static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
    /**
     * Milliseconds between the end of one face check and the next snapshot.
     */
    private static final long FACE_DETECTIVE_DELAY = 2000;
    private static final int VOLUME_FLAG = AudioManager.FLAG_SHOW_UI;
    /**
     * 不识别人脸次数
     */
    private static final int NOT_DETECT_FACE_TIMES = 2;

    /**
     * 音量
     */
    private AudioManager mAudioManager;
    /**
     * Volume floor in stream steps, derived from the configured percentage in initVolume.
     */
    private int mMinVolume;
    /**
     * Stream volume read before the floor is applied, written back by resetVolume on release.
     */
    private int mOriginalVolume;

    /**
     * Parsed session config; stays null when parsing failed, which initView checks before touching
     * it.
     */
    private OneWayVideoBean mOneWayVideoBean;
    private AlertDialog mDialog;
    private DownloadDialog mDownloadDialog;
    private ZegoMediaPlayer mMediaPlayer;
    /**
     * Bound to the main looper with this activity as callback, so both messages (via
     * handleMessage) and posted runnables run on the UI thread, and release can clear them all at
     * once.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), this);
    /**
     * Record id to active flag for server-side recordings; stopRecord sends a stop request only
     * for ids still marked true, and successful stops remove their entry.
     */
    private final Map<String, Boolean> mRecordingMap = new HashMap<>();

    private AppCompatImageButton mBtnBack;
    private AppCompatTextView mTvTitle;
    private AppCompatTextView mTvRecordTime;
    private AppCompatTextView mTvCountDown;
    private KaraokeTextView mTvQuestion;
    private AppCompatImageView mIvRecordAudio;
    private View mViewYes;
    private View mViewNo;
    private Group mGroupRecordTime;
    private Group mGroupAnswer;

    /**
     * 跳转到单向视频认证页面
     *
     * @param context 上下文
     * @param json    请求参数
     */
    public static void start(@Nullable Context context, @NonNull String json) {
        // A null context means nothing is launched and no result is reported.
        if (context == null) {
            return;
        }
        // The activity is only launched once both permissions are granted.
        IPermissionCallback callback = new IPermissionCallback() {
            @Override
            public void onGrantedAll() {
                Intent intent = new Intent(context, OneWayVideoActivity.class);
                // NEW_TASK lets the screen be started from a context that is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(KEY_JSON, json);
                context.startActivity(intent);
            }

            @Override
            public void onDenied() {
                // Denial is reported as a cancel result and the screen is never opened.
                OneWayVideoCallback callback = OneWayVideoSdk.getCallback();
                if (callback != null) {
                    callback.callback(OneWayVideoResult.cancel());
                }
            }
        };
        String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        PermissionUtil.requestPermissions(context, callback, permissions);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.owv_activity_one_way_video;
    }

    /**
     * 录制视频标志，是否点击了home，普通情况为false；
     * 如果点击了home键，视频录制会停止，该标志会置为true，
     * 并在 onStart 里将会弹出对话框，提示认证失败，并finish掉
     */
    private boolean mIsActivityStopped;
    /**
     * Set by release; a face check answered after it is dropped.
     */
    private boolean mIsReleased;

    @Override
    protected void onStart() {
        super.onStart();
        // onStop has already released the recording and the SDK, so the session cannot continue;
        // the user is told it failed and the dialog reports a cancel result when confirmed.
        if (mIsActivityStopped) {
            mIsActivityStopped = false;
            String message = "本次视频见证失败，您可以重新发起视频录制";
            OneWayVideoResult result = OneWayVideoResult.cancel();
            showDialog(message, result);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Any stop of the screen (home key, screen off) ends the session; the flag is set after
        // release so onStart can show the failure dialog on return.
        release();
        mIsActivityStopped = true;
    }

    @Override
    protected void initData() {
        super.initData();
        // Resets per-session counters before the config is read.
        mCountDownTime = COUNT_DOWN_RECORD;
        mCurrentQuestionIndex = 0;
        mNotDetectFaceTimes = 0;
        String json = getIntent().getStringExtra(KEY_JSON);
        // Only a NullPointerException from parsing is caught; on it the screen finishes with an
        // error and mOneWayVideoBean stays null.
        try {
            mOneWayVideoBean = OneWayVideoBean.parse(json);
        } catch (NullPointerException e) {
            finishWithResult(OneWayVideoResult.error("参数解析异常"));
            return;
        }
        // In offline mode the audio is downloaded first and onDownloadFinish starts the intro
        // clip; in online mode the URLs are streamed and onCaptureVideoFirstFrame starts it. The
        // SDK is prepared in both cases.
        if (!mOneWayVideoBean.getBizConfig().isOnline()) {
            prepareAudioResource();
        }
        prepareOneWayVideo();
    }

    /**
     * False until the first playback ends; onPlayEnd uses it to treat that first finished clip as
     * the intro and start the countdown instead of the question flow.
     */
    private boolean mIsAtBoxAudioPlayed = false;

    /**
     * 播放AT BOX音频
     */
    private void playAtBoxAudio() {
        // Text and duration are set before playback so onAudioBegin can show the intro subtitle;
        // the duration is converted from seconds to milliseconds, e.g. 4.5 becomes 4500.
        mQuestionAudioText = mOneWayVideoBean.getBizConfig().getAtBoxConfig().getText();
        String audioUrl = mOneWayVideoBean.getBizConfig().getAtBoxConfig().getMp3Url();
        mQuestionAudioDuration = ((long) (mOneWayVideoBean.getBizConfig().getAtBoxConfig().getAudioDuration() * 1000));
        playAudio(audioUrl);
    }

    private void prepareAudioResource() {
        // Creates the cache folder that every download target lives in; if that fails, the session
        // ends with an error before any download starts.
        if (!FileUtil.create(getAudioDirectory(), true)) {
            finishWithResult(OneWayVideoResult.error("音频资源创建失败"));
            return;
        }
        List<String> urlList = new ArrayList<>();
        List<String> filePathList = new ArrayList<>();
        // Fills two parallel lists, so urlList entry i is saved to filePathList entry i.
        buildUrlAndFilePath(urlList, filePathList);
        // Progress and completion come back through this activity's DownloadListener methods.
        DownloadUtil.getInstance().downloadMultiple(urlList, filePathList, this);
    }

    private File getAudioDirectory() {
        // A folder under the app's external cache directory, deleted by deleteAudioFiles on
        // release.
        return new File(getExternalCacheDir(), "audio");
    }

    private void buildUrlAndFilePath(List<String> urlList, List<String> filePathList) {
        List<QuestionConfigsBean> questionList = mOneWayVideoBean.getBizConfig().getQuestionConfigs();
        // AT BOX 的音频
        String atBoxFilePath = createFilePath(mOneWayVideoBean.getBizConfig().getAtBoxConfig().getMp3Url(),
                "mp3_at_box", urlList, filePathList);
        if (!TextUtils.isEmpty(atBoxFilePath)) {
            mOneWayVideoBean.getBizConfig().getAtBoxConfig().setMp3Url(atBoxFilePath);
        }
        // 问题列表的音频
        if (questionList == null) {
            return;
        }
        int size = questionList.size();
        for (int i = 0; i < size; i++) {
            QuestionConfigsBean question = questionList.get(i);
            if (question == null) {
                continue;
            }
            // mp3
            String normalFilePath = createFilePath(question.getMp3Url(), "mp3_" + i, urlList, filePathList);
            if (!TextUtils.isEmpty(normalFilePath)) {
                question.setMp3Url(normalFilePath);
            }
            // repeatMp3
            String repeatFilePath = createFilePath(question.getRepeatMp3(), "repeatMp3_" + i, urlList, filePathList);
            if (!TextUtils.isEmpty(repeatFilePath)) {
                question.setRepeatMp3(repeatFilePath);
            }
        }
    }

    /**
     * Returns null and queues nothing for an empty URL, leaving the config field untouched;
     * otherwise it appends the URL and target path to the lists and returns the path.
     */
    private String createFilePath(String url, String fileName, List<String> urlList, List<String> filePathList) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String filePath = new File(getAudioDirectory(), fileName).getPath();
        urlList.add(url);
        filePathList.add(filePath);
        return filePath;
    }

    /**
     * Subtitle duration in milliseconds for the clip being played; set together with
     * mQuestionAudioText before each playAudio call.
     */
    private long mQuestionAudioDuration;
    /**
     * 倒计时时间，用于倒计时3秒之后开始录制
     */
    private int mCountDownTime;
    /**
     * 当前问题所在的索引，用作播放下一个问题
     */
    private int mCurrentQuestionIndex;
    /**
     * 问题音频文字，用于在字幕区展示TTS的文字
     */
    private String mQuestionAudioText;
    /**
     * 视频流唯一标识
     */
    private String mStreamId;
    /**
     * 录制ID, recordId
     */
    private String mRecordVideoId;
    /**
     * Server record id of the current spoken-answer recording, used to stop it and as its key in
     * mRecordingMap.
     */
    private String mRecordAudioId;
    /**
     * 录制的URL地址
     */
    private String mRecordVideoUrl;
    /**
     * Address of the recorded answer, passed to speech recognition once the recording has stopped.
     */
    private String mRecordAudioUrl;
    /**
     * 最后一次检测到的人脸图片
     */
    private String mLastFaceImage;
    /**
     * 房间roomId
     */
    private String mRoomId;
    /**
     * 回答非是或不是，重复问该次问题的次数
     */
    private int mRetryTimes;
    /**
     * 没有检测到人脸次数
     */
    private int mNotDetectFaceTimes;

    /**
     * Reads the Zego login settings from the config, raises the volume floor and initialises the
     * data center, which must happen before initZegoSdk joins the room.
     */
    private void prepareOneWayVideo() {
        String userID = mOneWayVideoBean.getZegoConfig().getUserId();
        String userName = getUserName();
        int appID = mOneWayVideoBean.getZegoConfig().getAppid();
        String appSign = mOneWayVideoBean.getZegoConfig().getAppSign();
        String domain = mOneWayVideoBean.getZegoConfig().getZegoDomainName();
        String token = mOneWayVideoBean.getZegoConfig().getZegoLoginTokenUrl();
        initVolume();
        ZegoDataCenter.initDataCenter(userID, userName, appID, appSign, domain, token);

        mStreamId = mOneWayVideoBean.getZegoConfig().getStreamId();
        mRoomId = mOneWayVideoBean.getZegoConfig().getRoomId();
        initZegoSdk();
    }

    /**
     * 初始化音量
     */
    private void initVolume() {
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Saved before the floor is applied so release can restore the user's own level.
        mOriginalVolume = getCurrentVolume();
        float minVolumePercent = mOneWayVideoBean.getUiLogicConfig().getMinVolume();
        float minVolumeProgress = minVolumePercent / 100.0f;
        float maxVolume = mAudioManager.getStreamMaxVolume(VOLUME_TYPE);
        // Example: minVolume 60 with a stream maximum of 15 gives 0.6 × 15 = 9.0, rounded to 9
        // steps.
        mMinVolume = Math.round(minVolumeProgress * maxVolume);
        setMinVolume(mOriginalVolume);
    }

    /**
     * 设置最小值
     */
    private void setMinVolume(int currentVolume) {
        // Only ever raises the volume: a value below the floor is replaced by the floor.
        int volume = currentVolume < mMinVolume ? mMinVolume : currentVolume;
        setCurrentVolume(volume);
    }

    /**
     * 获取当前音量
     */
    private int getCurrentVolume() {
        // Returns 0 before initVolume has fetched the AudioManager.
        if (mAudioManager == null) {
            return 0;
        }
        return mAudioManager.getStreamVolume(VOLUME_TYPE);
    }

    private String getUserName() {
        SharedPreferences sp = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        // Generated once and then read back: device model, the 14-digit timestamp and one random
        // digit from 0 to 9.
        String userName = sp.getString(SP_KEY_USER_NAME, "");
        if (TextUtils.isEmpty(userName)) {
            String timeStamp = DATE_FORMAT.format(new Date());
            userName = Build.MODEL + timeStamp + new Random().nextInt(10);
            sp.edit().putString(SP_KEY_USER_NAME, userName).apply();
        }
        return userName;
    }

    /**
     * 初始化即构SDK
     */
    private void initZegoSdk() {
        // Preview renders into the texture view; this activity receives the SDK's first-frame,
        // snapshot and error callbacks.
        ZegoSdk.init(this, mRoomId, mStreamId, findViewById(R.id.texture_view), this);
    }

    private void initMediaPlayer() {
        if (mMediaPlayer == null) {
            mMediaPlayer = new ZegoMediaPlayer();
        }
        mMediaPlayer.init(1, 0);
        mMediaPlayer.setVolume(100);
        // Player events drive the flow: audio start shows the subtitle, and playback end moves to
        // the countdown, answer recording or next question.
        mMediaPlayer.setCallback(new IZegoMediaPlayerCallback() {
            @Override
            public void onPlayStart() {
                // 播放开始
            }

            @Override
            public void onPlayPause() {
                // 播放暂停
            }

            @Override
            public void onPlayStop() {
                // 播放停止
            }

            @Override
            public void onPlayResume() {
                // 播放恢复
            }

            @Override
            public void onPlayError(int errorCode) {
                // 播放出错
                String message = "播放出错了，code = " + errorCode;
                log(message);
                finishWithResult(OneWayVideoResult.error(message));
            }

            @Override
            public void onVideoBegin() {
                // 开始播放视频
            }

            @Override
            public void onAudioBegin() {
                // 开始播放音频
                if (!TextUtils.isEmpty(mQuestionAudioText) && !TextUtils.equals("di", mQuestionAudioText)) {
                    // AT BOX 音频或者问题&回答音频，使用TTS阅读音频文本，时间长度为音频时长
                    showTtsText(mQuestionAudioText, mQuestionAudioDuration);
                }
            }

            @Override
            public void onPlayEnd() {
                // 播放结束
                if (!mIsAtBoxAudioPlayed) {
                    mIsAtBoxAudioPlayed = true;
                    showCountDownText();
                    return;
                }
                // When the finished clip's text is "di" an answer recording starts; after any
                // other clip the index moves on to the next entry.
                if (TextUtils.equals("di", mQuestionAudioText)) {
                    // “滴”声播放完，开始录制音频
                    startRecordAudio();
                } else {
                    // 问题音频播放完，播放下一个问题
                    playNextQuestion();
                }
            }

            @Override
            public void onBufferBegin() {
                // 缓冲开始

            }

            @Override
            public void onBufferEnd() {
                // 缓冲结束

            }

            @Override
            public void onSeekComplete(int errorCode, long millisecond) {
                // seek结束

            }

            @Override
            public void onSnapshot(Bitmap bitmap) {
                // 播放器缩略图回调
            }

            @Override
            public void onLoadComplete() {
                // 加载完成
            }
        });
    }

    // #####################################################################
    //
    //                                 View 相关
    //
    // ########################################################################

    @Override
    protected void initView() {
        super.initView();
        findViews();
        // initData has already finished the screen when the JSON could not be parsed.
        if (mOneWayVideoBean == null) {
            return;
        }
        setupViews();
        setOnClickListeners();
    }

    private void findViews() {
        mBtnBack = findViewById(R.id.btn_back);
        mTvTitle = findViewById(R.id.tv_title);
        mTvRecordTime = findViewById(R.id.tv_record_time);
        mTvCountDown = findViewById(R.id.tv_count_down);
        mTvQuestion = findViewById(R.id.tv_question);
        mIvRecordAudio = findViewById(R.id.iv_record_audio);
        mViewYes = findViewById(R.id.v_answer_yes);
        mViewNo = findViewById(R.id.v_answer_no);
        mGroupRecordTime = findViewById(R.id.group_record_time);
        mGroupAnswer = findViewById(R.id.group_answer);
    }

    private void setupViews() {
        mTvTitle.setText(mOneWayVideoBean.getUiLogicConfig().getTitleText());
    }

    private void setOnClickListeners() {
        // The back button goes through onBackPressed, so it reports a cancel result like the
        // system back key.
        ViewUtil.singleClick(mBtnBack, v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        // Back never just closes the screen; it always reports a cancel result first.
        finishWithResult(OneWayVideoResult.cancel());
    }

    /**
     * Reports the result if a callback is registered, then calls the base onBackPressed to close,
     * which skips this class's override and so avoids a second cancel report.
     */
    private void finishWithResult(OneWayVideoResult result) {
        OneWayVideoCallback callback = OneWayVideoSdk.getCallback();
        if (callback != null) {
            callback.callback(result);
        }
        super.onBackPressed();
    }

    private void log(String text) {
        OneWayVideoSdk.log(text);
    }

    // #################################################################
    //
    //                           View 相关结束
    //
    // ###############################################################

    // ##################################################################
    //
    //                             资源释放
    //
    // ##############################################################

    private void release() {
        // Set first so face check results arriving after this point are dropped.
        mIsReleased = true;
        // Recordings are stopped before the handler and SDK are torn down; every later call in
        // this method tolerates being run again by a second release.
        stopRecord();
        resetText();
        deleteAudioFiles();
        releaseHandler();
        releaseMediaPlayer();
        ZegoSdk.release();
        resetVolume();
    }

    private void deleteAudioFiles() {
        FileUtil.delete(getAudioDirectory());
    }

    private void resetVolume() {
        setCurrentVolume(mOriginalVolume);
    }

    /**
     * 设置音量
     */
    private void setCurrentVolume(int currentVolume) {
        // Skips the call when the stream is already at the target level, which avoids showing the
        // volume UI for no change.
        if (getCurrentVolume() == currentVolume) {
            return;
        }
        if (mAudioManager != null) {
            mAudioManager.setStreamVolume(VOLUME_TYPE, currentVolume, VOLUME_FLAG);
        }
    }

    private void releaseMediaPlayer() {
        // The callback is cleared before uninit so no player event reaches the flow after release;
        // nulling the field makes playAudio create a new player if needed.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.setCallback(null);
            mMediaPlayer.uninit();
            mMediaPlayer = null;
        }
    }

    private void stopRecord() {
        // A HashMap lookup with a null id just returns null, so nothing is sent when no recording
        // was started; stop requests here are sent without a callback.
        Boolean flag = mRecordingMap.get(mRecordVideoId);
        if (flag != null && flag) {
            ZegoStopRecordRequest.enqueueRequest(mRecordVideoId, mRoomId, null);
            mRecordingMap.remove(mRecordVideoId);
        }
        flag = mRecordingMap.get(mRecordAudioId);
        if (flag != null && flag) {
            ZegoStopRecordRequest.enqueueRequest(mRecordAudioId, mRoomId, null);
            mRecordingMap.remove(mRecordAudioId);
        }
    }

    private void resetText() {
        // Clears the subtitle and timer text; clearing the timer also makes the next
        // getRecordDurationString start again at 00:00.
        mTvQuestion.stop();
        mTvQuestion.setText(null);
        mTvRecordTime.setText(null);
    }

    private void releaseHandler() {
        mHandler.removeMessages(MSG_START_RECORD_VIDEO);
        mHandler.removeMessages(MSG_STOP_RECORD_AUDIO_THEN_ASR);
        mHandler.removeMessages(MSG_RECORD_VIDEO_OVERTIME);
        mHandler.removeMessages(MSG_FACE_DETECTIVE);
        // Also the countdown and the runnables posted after an answer.
        mHandler.removeCallbacksAndMessages(null);
    }

    // ###################################################################
    //
    //                          资源释放结束
    //
    // ################################################################

    // ####################################################################
    //
    //                         音视频播放与录制相关
    //
    // ##################################################################

    // 视频录制 --> TTS --> 语音回答 --> 下一个问题 ...... 如此反复，直到问完所有问题，结束

    @Override
    public void onCaptureVideoFirstFrame() {// 预览回调
        // Only online mode starts the intro here; offline mode waits for the downloads to finish.
        if (mOneWayVideoBean.getBizConfig().isOnline()) {
            playAtBoxAudio();
        }
    }

    /**
     * 开始视频录制前，显示倒计时
     */
    private void showCountDownText() {
        // Example: starting at 3, it shows 3, 2 and 1 one second apart, then at 0 hides the text
        // and requests the video recording, about three seconds in total.
        if (mCountDownTime > 0) {
            mTvCountDown.setVisibility(View.VISIBLE);
            mTvCountDown.setText(String.valueOf(mCountDownTime));
            mCountDownTime--;
            mHandler.sendEmptyMessageDelayed(MSG_SHOW_COUNT_DOWN, 1000);
        } else {
            mTvCountDown.setVisibility(View.GONE);
            startRecordVideo();
        }
    }

    private void startRecordVideo() {
        int width = mOneWayVideoBean.getUiLogicConfig().getVideoWidth();
        int height = mOneWayVideoBean.getUiLogicConfig().getVideoHeight();
        int fps = mOneWayVideoBean.getUiLogicConfig().getFps();
        // The response arrives asynchronously, so both branches bail out if the screen is already
        // finishing.
        ZegoStartRecordRequest.enqueueVideoRequest(width, height, fps, mRoomId, mStreamId, new IRequestCallback<ZegoStartRecordResponse>() {
            @Override
            public void onSuccess(ZegoStartRecordResponse data) {
                if (isFinishing()) {
                    return;
                }
                // Only code 200 counts as started; anything else is routed to onFailure, which
                // ends the session with an error.
                if (data == null || data.getCode() != 200) {
                    onFailure("视频录制失败");
                    return;
                }
                mRecordVideoId = data.getRecordId();
                // Marked active so release or stopRecord can stop it if the session ends early.
                mRecordingMap.put(mRecordVideoId, true);
                mRecordVideoUrl = data.getUrl();
                mGroupRecordTime.setVisibility(View.VISIBLE);
                // Sent without delay so the timer shows 00:00 at once and then ticks every second.
                mHandler.sendEmptyMessage(MSG_START_RECORD_VIDEO);
                delayRecordOvertime();
                delayDetectFace();
                // The overtime watchdog and the face-check chain start alongside the first
                // question, which uses its normal clip.
                playOrRetryTtsQuestion(true);
            }

            @Override
            public void onFailure(String message) {
                if (isFinishing()) {
                    return;
                }
                toast(message);
                finishWithResult(OneWayVideoResult.error(message));
            }
        });
    }

    /**
     * 录制视频超时时间，到该时间后会提示用户认证超时
     */
    private void delayRecordOvertime() {
        // recordTime is in seconds, e.g. 120 gives 120000 ms; if the session has not finished by
        // then the timeout dialog is shown.
        int overtime = (int) (mOneWayVideoBean.getUiLogicConfig().getRecordTime() * 1000);
        mHandler.sendEmptyMessageDelayed(MSG_RECORD_VIDEO_OVERTIME, overtime);
    }

    /**
     * 延迟两秒后进行人脸检测
     */
    private void delayDetectFace() {
        mHandler.sendEmptyMessageDelayed(MSG_FACE_DETECTIVE, FACE_DETECTIVE_DELAY);
    }

    private void stopRecordVideoThenSubmit() {
        // On success the entry is removed first so release does not send a second stop, then
        // everything is torn down and the success result is reported.
        ZegoStopRecordRequest.enqueueRequest(mRecordVideoId, mRoomId, new IRequestCallback<ZegoStopRecordResponse>() {
            @Override
            public void onSuccess(ZegoStopRecordResponse data) {
                if (isFinishing()) {
                    return;
                }
                mRecordingMap.remove(mRecordVideoId);
                release();
                submitVideoAndImage();
            }

            @Override
            public void onFailure(String message) {
                if (isFinishing()) {
                    return;
                }
                log(message);
                // Every question is answered, so success is reported here too; release sends the
                // stop once more.
                release();
                submitVideoAndImage();
            }
        });
    }

    private void submitVideoAndImage() {
        // The face image is the last snapshot that passed the check, or null if none passed.
        OneWayVideoResult result = OneWayVideoResult.success(mRecordVideoUrl, mLastFaceImage);
        finishWithResult(result);
    }

    /**
     * 显示录制视频时长
     */
    private void showRecordVideoDuration() {
        mTvRecordTime.setText(getRecordDurationString());
    }

    /**
     * 录制视频时长字符串
     */
    private String getRecordDurationString() {
        // Uses the timer text itself as state: it parses the current "mm:ss" and adds one second.
        // Example: "00:59" gives seconds (59 + 1) % 60 = 0, which bumps minutes to 1 and returns
        // "01:00"; minutes have no upper limit.
        String format = "%s:%s";
        if (TextUtils.isEmpty(mTvRecordTime.getText())) {
            return String.format(Locale.getDefault(), format, formatMinuteSecond(0), formatMinuteSecond(0));
        }
        String[] parts = mTvRecordTime.getText().toString().split(":");
        int minutes = Integer.parseInt(parts[0]);
        int seconds = Integer.parseInt(parts[1]);
        seconds = (seconds + 1) % 60;
        if (seconds == 0) {
            minutes++;
        }
        return String.format(Locale.getDefault(), format, formatMinuteSecond(minutes), formatMinuteSecond(seconds));
    }

    private String formatMinuteSecond(int value) {
        return String.format(Locale.getDefault(), "%02d", value);
    }

    /**
     * 开始问题，先读问题，问题和回答过程中隐藏回答（对/错）按钮
     */
    private void playOrRetryTtsQuestion(boolean isNormalOrRetry) {
        // Both answer markers stay hidden while a question clip plays.
        mGroupAnswer.setVisibility(View.VISIBLE);
        mViewYes.setVisibility(View.GONE);
        mViewNo.setVisibility(View.GONE);
        List<QuestionConfigsBean> questionBeanList = mOneWayVideoBean.getBizConfig().getQuestionConfigs();
        // With no question list nothing further is scheduled, and the pending overtime message is
        // what eventually ends the session.
        if (questionBeanList == null) {
            toast("问题列表为空");
            return;
        }
        // playPreviousQuestion can take the index to -1 when the first entry is retried; this
        // brings it back to the first entry.
        if (mCurrentQuestionIndex < 0) {
            mCurrentQuestionIndex = 0;
        }
        // An index past the end means every entry has been played, so the video recording is
        // stopped and the result submitted.
        if (mCurrentQuestionIndex >= questionBeanList.size()) {
            log("问题问完了");
            stopRecordVideoThenSubmit();
            return;
        }
        String audioUrl;
        QuestionConfigsBean questionBean = questionBeanList.get(mCurrentQuestionIndex);
        // 如果是正常流程，使用正常提问音频
        // 如果非正常流程，使用repeat音频，且如果repeat音频为空，使用正常提问音频
        if (isNormalOrRetry || TextUtils.isEmpty(questionBean.getRepeatMp3())) {
            mQuestionAudioText = questionBean.getText();
            audioUrl = questionBean.getMp3Url();
            mQuestionAudioDuration = (long) (questionBean.getAudioDuration() * 1000);
        } else {
            mQuestionAudioText = null;
            audioUrl = questionBean.getRepeatMp3();
            mQuestionAudioDuration = 0;
        }
        playAudio(audioUrl);
    }

    /**
     * 播放AT BOX音频，或者问题音频
     */
    private void playAudio(String audioUrl) {
        // Created lazily, including after release has nulled it.
        if (mMediaPlayer == null) {
            initMediaPlayer();
        }
        mMediaPlayer.start(audioUrl, false);
    }

    /**
     * 显示TTS文本
     */
    private void showTtsText(String audioText, long duration) {
        // The karaoke view is given the clip length in milliseconds so the highlight runs in step
        // with the audio.
        mTvQuestion.setText(audioText);
        mTvQuestion.start(duration);
    }

    /**
     * 音频文字播放完毕，即开始录制音频
     */
    private void startRecordAudio() {
        // Starts a server-side audio recording of the spoken answer; its stop is scheduled only
        // after the server confirms the start.
        ZegoStartRecordRequest.enqueueAudioRequest(mRoomId, mStreamId, new IRequestCallback<ZegoStartRecordResponse>() {
            @Override
            public void onSuccess(ZegoStartRecordResponse data) {
                if (isFinishing()) {
                    return;
                }
                // A failed start is only logged and no stop is scheduled, so the flow waits for
                // the overtime message.
                if (data == null || data.getCode() != 200) {
                    log("录制回答失败");
                    return;
                }
                log("开始录音");
                showVoiceGif();
                mRecordAudioId = data.getRecordId();
                mRecordingMap.put(mRecordAudioId, true);
                mRecordAudioUrl = data.getUrl();
                // questionTime is in seconds, e.g. 5 gives 5000 ms of answer time before the
                // stop-and-recognise message fires.
                int recordAudioDuration = (int) (mOneWayVideoBean.getUiLogicConfig().getQuestionTime() * 1000);
                mHandler.sendEmptyMessageDelayed(MSG_STOP_RECORD_AUDIO_THEN_ASR, recordAudioDuration);
            }

            @Override
            public void onFailure(String message) {
                if (isFinishing()) {
                    return;
                }
                // Marked false so stopRecord will not try to stop this id on release.
                mRecordingMap.put(mRecordAudioId, false);
                log("录制回答失败");
            }
        });
    }

    private void showVoiceGif() {
        mIvRecordAudio.setVisibility(View.VISIBLE);
        Drawable currentDrawable = mIvRecordAudio.getDrawable();
        // Restarts an already loaded animation from its first frame; otherwise Glide loads the GIF
        // into the view once.
        if (currentDrawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) currentDrawable;
            gifDrawable.startFromFirstFrame();
        } else {
            Glide.with(mIvRecordAudio)
                    .asGif()
                    .load(R.drawable.owv_img_record_audio)
                    .into(mIvRecordAudio);
        }
    }

    private void hideVoiceGif() {
        Drawable drawable = mIvRecordAudio.getDrawable();
        if (drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) drawable;
            gifDrawable.stop();
        }
        mIvRecordAudio.setVisibility(View.GONE);
    }

    /**
     * 结束音频录制，进行语音识别处理
     */
    private void stopRecordAudioThenRecognize() {
        // A failed stop, including a non-200 reply, is treated as a no answer, so the session ends
        // with the failure dialog.
        ZegoStopRecordRequest.enqueueRequest(mRecordAudioId, mRoomId, new IRequestCallback<ZegoStopRecordResponse>() {
            @Override
            public void onSuccess(ZegoStopRecordResponse data) {
                if (isFinishing()) {
                    return;
                }
                log("停止录音");
                if (data == null || data.getCode() != 200) {
                    onFailure("停止录音失败");
                    return;
                }
                // The entry is removed because the recording is confirmed stopped; the recorded
                // URL then goes to recognition.
                hideVoiceGif();
                mRecordingMap.remove(mRecordAudioId);
                recognizeAudio(mRecordAudioUrl);
            }

            @Override
            public void onFailure(String message) {
                if (isFinishing()) {
                    return;
                }
                log(message);
                matchResultWrong();
            }
        });
    }

    private void recognizeAudio(String audioUrl) {
        String asrUrl = mOneWayVideoBean.getUiLogicConfig().getAsrUrl();
        // errorNo 0 means the recognised text is matched; any other value sends the returned text
        // to onFailure, which shows it and counts as a no answer.
        AutomaticSpeechRecognitionRequest.enqueueRequest(asrUrl, audioUrl, new IRequestCallback<AutomaticSpeechRecognitionResponse>() {
            @Override
            public void onSuccess(AutomaticSpeechRecognitionResponse data) {
                if (isFinishing()) {
                    return;
                }
                if (data == null) {
                    onFailure("语音识别结果为空");
                    return;
                }
                if (data.getErrorNo() == 0) {
                    matchResult(data.getIdentifyText());
                } else {
                    onFailure(data.getIdentifyText());
                }
            }

            @Override
            public void onFailure(String message) {
                if (isFinishing()) {
                    return;
                }
                toast(message);
                matchResultWrong();
            }
        });
    }

    private void matchResult(String identifyText) {
        // Only exact matches count: "是的" means yes, "不是" means no, and anything else, including
        // null or added punctuation, is handled as unclear.
        if (TextUtils.equals(identifyText, "是的")) {
            matchResultCorrect();
        } else if (TextUtils.equals(identifyText, "不是")) {
            matchResultWrong();
        } else {
            matchResultOther();
        }
    }

    /**
     * 回答非是或不是的处理
     */
    private void matchResultOther() {
        // Example: the first two unclear answers replay the question; the third makes mRetryTimes
        // 3 and is treated as no. Yes and no answers reset the count.
        mRetryTimes++;
        mViewYes.setVisibility(View.GONE);
        mViewNo.setVisibility(View.GONE);
        if (mRetryTimes >= MAX_RETRY_TIMES) {
            matchResultWrong();
        } else {
            // Steps back one entry and replays it with its repeat clip; when that clip ends,
            // playNextQuestion moves forward again to the entry that was current.
            playPreviousQuestion();
        }
    }

    /**
     * 回答是，展示完整的回答是字样之后，继续下一个问题
     */
    private void matchResultCorrect() {
        mRetryTimes = 0;
        mViewYes.setVisibility(View.VISIBLE);
        mViewNo.setVisibility(View.GONE);
        // The yes marker stays up for 1500 ms before the next entry plays; release clears this
        // runnable if the session ends first.
        mHandler.postDelayed(this::playNextQuestion, 1500);
    }

    /**
     * 回答否，展示完整的回答否字样之后，未通过
     */
    private void matchResultWrong() {
        mRetryTimes = 0;
        mViewYes.setVisibility(View.GONE);
        mViewNo.setVisibility(View.VISIBLE);
        // After 1500 ms with the no marker shown, the failure dialog ends the session with an
        // error result.
        mHandler.postDelayed(() -> {
            String message = "本次视频见证失败，您可重新发起视频录制";
            showDialog(message, OneWayVideoResult.error("用户回答不是"));
        }, 1500);
    }

    /**
     * 重复播放上一个问题
     */
    private void playPreviousQuestion() {
        mCurrentQuestionIndex--;
        playOrRetryTtsQuestion(false);
    }

    /**
     * 播放下一个问题
     */
    private void playNextQuestion() {
        mCurrentQuestionIndex++;
        playOrRetryTtsQuestion(true);
    }

    // #############################################################
    //
    //                         音视频播放与录制相关结束
    //
    // #########################################################

    @Override
    public void onError(String message) {
        // SDK errors end the session; a blank message is replaced with a generic one.
        finishWithResult(OneWayVideoResult.error(TextUtils.isEmpty(message) ? "异常" : message));
    }

    @Override
    public void onSnapshotCompletion(String bitmapBase64) {
        // Each snapshot is sent for a face check; replies arriving after finishing or release are
        // ignored.
        String url = mOneWayVideoBean.getUiLogicConfig().getAsrUrl();
        FaceDetectRequest.enqueueRequest(url, bitmapBase64, new IRequestCallback<FaceDetectResponse>() {
            @Override
            public void onSuccess(FaceDetectResponse data) {
                if (isFinishing() || mIsReleased) {
                    return;
                }
                if (data == null) {
                    onFailure("人脸检测响应体为空");
                    return;
                }
                // A face resets the miss counter and schedules the next snapshot, so checks form a
                // chain where each starts only after the previous reply.
                if (data.isDetectFace()) {
                    detectFaceSuccess();
                } else {
                    onFailure(data.getErrorInfo());
                }
            }

            @Override
            public void onFailure(String message) {
                if (isFinishing() || mIsReleased) {
                    return;
                }
                toast(message);
                detectFaceFailure();
            }

            private void detectFaceSuccess() {
                mLastFaceImage = bitmapBase64;
                mNotDetectFaceTimes = 0;
                delayDetectFace();
            }

            private void detectFaceFailure() {
                mNotDetectFaceTimes++;
                // Example: two misses in a row show the dialog with a notDetectFace result, while
                // a detected face in between resets the count to 0.
                if (mNotDetectFaceTimes >= NOT_DETECT_FACE_TIMES) {
                    String message = String.format(Locale.getDefault(), "%d次未检测到人脸，请重新尝试", NOT_DETECT_FACE_TIMES);
                    OneWayVideoResult result = OneWayVideoResult.notDetectFace();
                    showDialog(message, result);
                } else {
                    delayDetectFace();
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // A null message is left unhandled.
        if (msg == null) {
            return false;
        }
        boolean result = true;
        switch (msg.what) {
            case MSG_START_RECORD_VIDEO:
                showRecordVideoDuration();
                // Re-posts itself each second until release clears the handler.
                mHandler.sendEmptyMessageDelayed(MSG_START_RECORD_VIDEO, 1000);
                break;
            case MSG_STOP_RECORD_AUDIO_THEN_ASR:
                stopRecordAudioThenRecognize();
                break;
            case MSG_RECORD_VIDEO_OVERTIME:
                recordVideoOvertime();
                break;
            case MSG_FACE_DETECTIVE:
                detectFace();
                break;
            case MSG_SHOW_COUNT_DOWN:
                showCountDownText();
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * 识别人脸
     */
    private void detectFace() {
        // The snapshot result comes back through onSnapshotCompletion.
        ZegoSdk.takePreviewSnapshot(this);
    }

    /**
     * 视频录制超时
     */
    private void recordVideoOvertime() {
        // Reached when the whole session exceeds the configured record time.
        showDialog("认证超时，请重试", OneWayVideoResult.notAnswer());
    }

    private void showDialog(String text, OneWayVideoResult result) {
        // Releases first so recording, timers and playback stop while the dialog is up; the dialog
        // cannot be cancelled, so only its button closes the screen and reports the result.
        release();
        if (mDialog == null) {
            mDialog = new AlertDialog.Builder(this).setCancelable(false).create();
        }
        // The single dialog is reused: a showing one is dismissed, then its message and button are
        // replaced.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog.setMessage(text);
        mDialog.setButton(AlertDialog.BUTTON_POSITIVE, "确认", (dialog, which) -> {
            dialog.dismiss();
            finishWithResult(result);
        });
        mDialog.show();
    }

    /**
     * 监听音量减键，然后控制音量不能低于最低值
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys are consumed and adjusted here in steps of 10; lowering is clamped to
        // mMinVolume, e.g. current 12 with floor 9 gives 2, raised to 9.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            setMinVolume(getCurrentVolume() - 10);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            setCurrentVolume(getCurrentVolume() + 10);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDownloadStart() {
        // Download progress is shown in a dialog created on first use.
        if (!getDownloadDialog().isShowing()) {
            getDownloadDialog().show();
        }
    }

    private DownloadDialog getDownloadDialog() {
        if (mDownloadDialog == null) {
            mDownloadDialog = new DownloadDialog(this);
        }
        return mDownloadDialog;
    }

    /**
     * Progress values are ignored; the dialog shows no percentage.
     */
    @Override
    public void onDownloadProgress(long progress, long total) {

    }

    @Override
    public void onDownloadFinish() {
        // The intro clip now has a local path, so playback can start.
        if (getDownloadDialog().isShowing()) {
            getDownloadDialog().dismiss();
        }
        // 播放AT BOX资源音频
        playAtBoxAudio();
    }

    @Override
    public void onDownloadError(String message) {
        // Any download failure ends the session with the downloader's message.
        getDownloadDialog().dismiss();
        finishWithResult(OneWayVideoResult.error(message));
    }
}
