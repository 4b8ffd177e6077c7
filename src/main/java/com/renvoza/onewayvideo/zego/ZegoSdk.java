/*
 * Sets up and tears down a one-way video call on top of the ZegoLiveRoom SDK, reached through the
 * ZGCommonHelper singleton. init first initializes the SDK. In the result callback it registers
 * publisher, player and room callbacks bound to the caller's context and ZegoSdkCallback, then
 * logs into the queue and the room. The login result decides whether this user publishes the local
 * camera or plays an existing stream. Two static fields are shared by all of these callbacks: the
 * list of played stream ids and the publish flag. release stops everything, clears that state and
 * detaches the callbacks.
 */
package com.renvoza.onewayvideo.zego;

import android.content.Context;
import android.view.TextureView;
import android.widget.Toast;

import com.renvoza.onewayvideo.OneWayVideoSdk;
import com.renvoza.onewayvideo.activity.BaseActivity;
import com.renvoza.onewayvideo.utils.BitmapUtil;
import com.renvoza.onewayvideo.utils.ThreadUtil;
import com.renvoza.onewayvideo.zego.entity.BaseRet;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoPlayStreamQuality;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * All members are static, so successive init calls share STREAM_ID_LIST and sHasPublish until
 * release() resets them.
 */
public class ZegoSdk {

    /**
     * 登陆房间回调
     */
    private static class LoginRoomCallbackImpl implements ILoginRoomCallback {

        /**
         * These are kept from init so the login outcome can publish or play with the caller's
         * stream id and view, and report failures to the caller's callback.
         */
        private final Context context;
        private final String roomId;
        private final String streamId;
        private final TextureView textureView;
        private final ZegoSdkCallback callback;

        LoginRoomCallbackImpl(Context context, String roomId, String streamId, TextureView textureView, ZegoSdkCallback callback) {
            this.context = context;
            this.roomId = roomId;
            this.streamId = streamId;
            this.textureView = textureView;
            this.callback = callback;
        }

        @Override
        public void onLoginCompletion(int errorCode, ZegoStreamInfo[] zegoStreamInfos) {
            // Only 0 counts as success. Any other code is formatted, so 5 gives "登录房间失败:5"; that
            // text is toasted and passed to onError.
            if (errorCode == 0) {
                ZegoSdk.log("登录房间成功,roomid:" + roomId);
                //开启美颜
                ZGCommonHelper.sharedInstance().getZegoLiveRoom().enableBeautifying(0x07);
                // Fewer than MAX_STREAM_COUNT (2) existing streams lets this user publish. For
                // example, 0 or 1 stream publishes, while 2 or more only plays. An empty array
                // publishes.
                if (zegoStreamInfos.length <= 0) {
                    ZegoSdk.startPublish(streamId, textureView);
                } else {
                    if (zegoStreamInfos.length < ZegoSdk.MAX_STREAM_COUNT) {
                        ZegoSdk.startPublish(streamId, textureView);
                    } else {
                        ZegoSdk.log("通话人数已达到上限不能再推流了！");
                        // Only the first listed stream is played, into the same view that would
                        // have shown the local preview. With 3 streams, index 0 is played and the
                        // others are ignored.
                        ZegoSdk.startPlay(zegoStreamInfos[0].streamID, textureView);
                    }
                }
            } else {
                final String errorInfo = String.format(Locale.getDefault(), "登录房间失败:%d", errorCode);
                ZegoSdk.toast(context,errorInfo);
                callback.onError(errorInfo);
            }
        }

        @Override
        public void onLoginQueue(BaseRet resultCode, String token) {
            // A successful queue login takes no action here; only a failure is toasted and
            // reported.
            if (!resultCode.isSuccess()) {
                final String errorInfo = String.format(Locale.getDefault(), "loginQueue失败:%d", resultCode.getCode());
                ZegoSdk.toast(context,errorInfo);
                callback.onError(errorInfo);
            }
        }

        @Override
        public void onQueueDisconnect() {
            // Every queue disconnect is treated as fatal and reported through onError.
            final String errorInfo = "队列服务已断开连接";
            ZegoSdk.toast(context,errorInfo);
            callback.onError(errorInfo);
        }

    }

    /**
     * 房间回调事件
     */
    private static class ZegoRoomCallbackImpl implements IZegoRoomCallback {

        private final Context context;
        private final ZegoSdkCallback callback;

        ZegoRoomCallbackImpl(Context context, ZegoSdkCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onKickOut(int reason, String roomId) {
            // Being kicked out and being disconnected both end as onError. Reconnect and
            // temporary-break events below are ignored.
            final String errorInfo = "已被踢出房间";
            ZegoSdk.toast(context,errorInfo);
            callback.onError(errorInfo);
        }

        @Override
        public void onDisconnect(int errCode, String roomId) {
            final String errorInfo = String.format(Locale.getDefault(), "房间服务已断开连接,err:%d", errCode);
            ZegoSdk.toast(context,errorInfo);
            callback.onError(errorInfo);
        }

        @Override
        public void onReconnect(int errCode, String roomId) {
        }

        @Override
        public void onTempBroken(int errCode, String roomId) {
        }

        @Override
        public void onStreamUpdated(int type, ZegoStreamInfo[] zegoStreamInfos, String roomID) {
            // 2001: 新增流, 2002: 删除流
            if (type == 2001) {
                if (sHasPublish) {
                    STREAM_ID_LIST.isEmpty();
                }
            } else if (type == 2002) {
                // For a deletion, each deleted stream that this class is playing is stopped and
                // taken out of STREAM_ID_LIST. Deleted streams that are not in the list are
                // ignored.
                for (ZegoStreamInfo streamInfo : zegoStreamInfos) {
                    for (String streamID : STREAM_ID_LIST) {
                        if (streamInfo.streamID.equals(streamID)) {
                            ZGCommonHelper.sharedInstance().getZegoLiveRoom().stopPlayingStream(streamInfo.streamID);
                            STREAM_ID_LIST.remove(streamInfo.streamID);
                            // Leaving the inner for-each right after remove keeps its iterator
                            // from advancing over the list it just changed.
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onStreamExtraInfoUpdated(ZegoStreamInfo[] zegoStreamInfos, String roomID) {
        }

        @Override
        public void onRecvCustomCommand(String fromUserId, String fromUserName, String customContent, String roomId) {
        }
    }

    /**
     * 拉流回调
     */
    private static class ZegoLivePlayerCallbackImpl implements IZegoLivePlayerCallback {

        private final Context context;
        private final ZegoSdkCallback callback;

        ZegoLivePlayerCallbackImpl(Context context, ZegoSdkCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onPlayStateUpdate(int err, String streamId) {
            // When playback fails, the id is dropped from STREAM_ID_LIST so that release() does
            // not stop it again.
            if (err == 0) {
                ZegoSdk.log("拉流成功");
            } else {
                final String errorInfo = String.format(Locale.getDefault(), "拉流失败:%d", err);
                ZegoSdk.toast(context,errorInfo);
                callback.onError(errorInfo);
                ZegoSdk.STREAM_ID_LIST.remove(streamId);
            }
        }

        @Override
        public void onPlayQualityUpdate(String streamId, ZegoPlayStreamQuality quality) {
        }

        @Override
        public void onInviteJoinLiveRequest(int seq, String fromUserId, String fromUserName, String roomId) {
        }

        @Override
        public void onRecvEndJoinLiveCommand(String fromUserId, String fromUserName, String roomId) {
        }

        @Override
        public void onVideoSizeChangedTo(String streamId, int width, int height) {
        }

    }

    /**
     * 推流回调
     */
    private static class ZegoLivePublisherCallbackImpl implements IZegoLivePublisherCallback {

        private final Context context;
        private final ZegoSdkCallback callback;

        ZegoLivePublisherCallbackImpl(Context context, ZegoSdkCallback callback) {
            this.context = context;
            this.callback = callback;
        }

        @Override
        public void onPublishStateUpdate(int err, String streamId, HashMap<String, Object> streamInfo) {
            // The flag becomes true only on a successful publish state update, and any failed
            // update clears it again.
            if (err == 0) {
                ZegoSdk.sHasPublish = true;
                ZegoSdk.log("推流成功：streamId = " + streamId + ", userId = " + ZegoDataCenter.ZEGO_USER.userID + ", appId = " + ZegoDataCenter.APP_ID);
            } else {
                ZegoSdk.sHasPublish = false;
                final String errorInfo = String.format(Locale.getDefault(), "推流失败:%d", err);
                ZegoSdk.toast(context,errorInfo);
                callback.onError(errorInfo);
            }
        }

        @Override
        public void onJoinLiveRequest(int seq, String requestId, String fromUserId, String fromUserName) {
        }

        @Override
        public void onPublishQualityUpdate(String streamId, ZegoPublishStreamQuality quality) {
        }

        @Override
        public AuxData onAuxCallback(int dataLen) {
            return null;
        }

        @Override
        public void onCaptureVideoSizeChangedTo(int width, int height) {
        }

        @Override
        public void onMixStreamConfigUpdate(int seq, String mixStreamId,
                                            HashMap<String, Object> streamInfo) {
        }

        @Override
        public void onCaptureVideoFirstFrame() {
            // This forwards the first captured camera frame, so the caller learns that the preview
            // is producing video.
            callback.onCaptureVideoFirstFrame();
        }
    }

    /**
     * Login compares the number of existing streams against this value: fewer streams means
     * publish, otherwise play.
     */
    private static final int MAX_STREAM_COUNT = 2;//最大连麦人数
    /**
     * Ids of streams being played. startPlay adds them; a play failure, a stream deletion or
     * release() removes them. Static, so it is shared by every init call until release() clears
     * it.
     */
    private static final List<String> STREAM_ID_LIST = new ArrayList<>(MAX_STREAM_COUNT);
    /**
     * This is set and cleared by the publisher callback and reset by release(); the room callback
     * reads it when a stream is added.
     */
    private static boolean sHasPublish = false;

    /**
     * 初始化即构sdk
     *
     * @param context     上下文
     * @param roomId      房间id
     * @param streamId    推流id
     * @param textureView 摄像头采集预览视图
     * @param callback    回调
     */
    public static void init(Context context, String roomId, String streamId, TextureView textureView, ZegoSdkCallback callback) {
        // Everything after this call runs asynchronously in the init result, and only when
        // resultCode is 0. The callbacks are registered before loginQueueAndRoom, so they are
        // already in place when login triggers publishing or playing.
        ZGCommonHelper.sharedInstance().initZegoSDK(false, resultCode -> {
            if (resultCode == 0) {
                ZGCommonHelper.sharedInstance().getZegoLiveRoom().setLatencyMode(4);
                ZGCommonHelper.sharedInstance().getZegoLiveRoom().setZegoLivePublisherCallback(new ZegoLivePublisherCallbackImpl(context, callback));
                ZGCommonHelper.sharedInstance().getZegoLiveRoom().setZegoLivePlayerCallback(new ZegoLivePlayerCallbackImpl(context, callback));
                ZGCommonHelper.sharedInstance().getZegoLiveRoom().setZegoRoomCallback(new ZegoRoomCallbackImpl(context, callback));
                ZGCommonHelper.sharedInstance().loginQueueAndRoom(roomId, 1, new LoginRoomCallbackImpl(context, roomId, streamId, textureView, callback));
            } else {
                final String errorInfo = "即构sdk初始化失败";
                ZegoSdk.toast(context,errorInfo);
                callback.onError(errorInfo);
            }
        });
    }

    /**
     * 开始推流
     */
    private static void startPublish(String streamId, TextureView previewView) {
        // The preview view is attached before startPreview, and the preview starts before
        // startPublishing, so the local camera is shown in the caller's TextureView while it is
        // published under streamId.
        ZGCommonHelper.sharedInstance().getZegoLiveRoom().setPreviewView(previewView);
        ZGCommonHelper.sharedInstance().getZegoLiveRoom().setPreviewViewMode(1);
        ZGCommonHelper.sharedInstance().getZegoLiveRoom().startPreview();
        ZGCommonHelper.sharedInstance().getZegoLiveRoom().startPublishing(streamId, "", 0);
    }

    /**
     * The id is recorded after playback starts, so that stream deletion and release() can later
     * stop it.
     */
    private static void startPlay(String streamId, TextureView textureView) {
        //开始拉流
        ZGCommonHelper.sharedInstance().getZegoLiveRoom().startPlayingStream(streamId, textureView);
        ZGCommonHelper.sharedInstance().getZegoLiveRoom().setViewMode(1, streamId);
        STREAM_ID_LIST.add(streamId);
    }

    private static void log(String log) {
        // Every message goes through OneWayVideoSdk's logger.
        OneWayVideoSdk.log(log);
    }

    private static void toast(Context context,String text) {
        // A BaseActivity shows the text with its own toast method. Any other context gets a long
        // Toast posted through ThreadUtil to the UI thread, where Android expects Toasts to be
        // shown.
        if (context instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) context;
            activity.toast(text);
        } else {
            ThreadUtil.runOnUiThread(() -> {
                Toast.makeText(context, text, Toast.LENGTH_LONG).show();
            });
        }
    }

    /**
     * The caller implements this interface. onError receives the same text that was toasted, and
     * onSnapshotCompletion is called only from takePreviewSnapshot.
     */
    public interface ZegoSdkCallback {

        void onError(String errorInfo);

        void onCaptureVideoFirstFrame();

        void onSnapshotCompletion(String imgBase64);

    }

    public static void release() {
        // Teardown runs in a fixed order: stop the preview and publishing, stop each played
        // stream, detach all three callbacks so that later SDK events no longer reach the old
        // context, then log out and uninitialize. An exception at any step ends the sequence there
        // and does not reach the caller.
        try {
            ZegoSdk.sHasPublish = false;
            ZGCommonHelper.sharedInstance().getZegoLiveRoom().stopPreview();
            ZGCommonHelper.sharedInstance().getZegoLiveRoom().stopPublishing();
            // The list is cleared only after the loop has finished, so the for-each never sees it
            // change.
            if (!STREAM_ID_LIST.isEmpty()) {
                for (String streamId : STREAM_ID_LIST) {
                    ZGCommonHelper.sharedInstance().getZegoLiveRoom().stopPlayingStream(streamId);
                }
                STREAM_ID_LIST.clear();
            }
            ZGCommonHelper.sharedInstance().getZegoLiveRoom().setZegoLivePublisherCallback(null);
            ZGCommonHelper.sharedInstance().getZegoLiveRoom().setZegoLivePlayerCallback(null);
            ZGCommonHelper.sharedInstance().getZegoLiveRoom().setZegoRoomCallback(null);
            ZGCommonHelper.sharedInstance().logoutRoom();
            ZGCommonHelper.sharedInstance().unInitZegoSDK();
        } catch (Exception e) {
        }
    }

    public static void takePreviewSnapshot(ZegoSdkCallback callback) {
        // If no room object exists yet, the call does nothing and the callback is never invoked.
        ZegoLiveRoom room = ZGCommonHelper.sharedInstance().getZegoLiveRoom();
        if (room != null) {
            room.takePreviewSnapshot(bitmap -> {
                // The snapshot bitmap is converted to Base64 text before it is handed over. With a
                // null callback, the snapshot is still taken but its result is dropped.
                if (callback != null) {
                    callback.onSnapshotCompletion(BitmapUtil.bitmapToBase64(bitmap));
                }
            });
        }
    }

}
