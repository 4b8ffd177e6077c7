// Stand-in for the Zego streaming SDK (not served by any registry): a plain stand-in, see README.
package com.zego.zegoliveroom;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.zego.zegoliveroom.callback.IZegoCustomCommandCallback;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.callback.IZegoSnapshotCompletionCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The live room: init, room login with the streams already in the room, camera preview, publishing
 * and playing streams. Every result comes on the main thread, in the order the real service gives
 * them. There is no camera here: the camera shows the picture set with {@link #setCameraPicture}
 * (the run's setting), or a blank picture when none is set.
 */
public class ZegoLiveRoom {
    /** The SDK's code for a call made before init or outside a room. */
    static final int NOT_READY = -1;
    /** Streams published in each room, by room id. */
    private static final Map<String, List<String>> ROOMS = new HashMap<>();
    private static Bitmap sCameraPicture;
    private static String sUserId;
    private static boolean sTestEnv;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean initialized;
    private String roomId;
    private Object previewView;
    private boolean previewing;
    private String publishingStreamId;
    private final List<String> playingStreams = new ArrayList<>();
    private IZegoLivePublisherCallback publisherCallback;
    private IZegoLivePlayerCallback playerCallback;
    private IZegoRoomCallback roomCallback;

    public interface SDKContext {
        String getSoFullPath();

        String getLogPath();

        Application getAppContext();
    }

    /** What the camera shows; null shows a blank picture. */
    public static void setCameraPicture(Bitmap picture) {
        sCameraPicture = picture;
    }

    public static void setDomainName(String domain, boolean useHttps) {
    }

    public static void setUser(String userId, String userName) {
        sUserId = userId;
    }

    public static void setTestEnv(boolean testEnv) {
        sTestEnv = testEnv;
    }

    /** Whether the SDK was set to its test environment. */
    public static boolean isTestEnv() {
        return sTestEnv;
    }

    /**
     * The appId and appSign are ignored and init always reports 0 in this stub, whereas the real
     * SDK checks them with its service and can report an error.
     */
    public boolean initSDK(long appId, String appSign, IZegoInitSDKCompletionCallback callback) {
        initialized = true;
        mainHandler.post(() -> {
            if (callback != null) {
                callback.onInitSDK(0);
            }
        });
        return true;
    }

    public boolean unInitSDK() {
        logoutRoom();
        initialized = false;
        return true;
    }

    /**
     * An empty body in this stub; the real SDK applies the chosen latency mode to publishing and
     * playing.
     */
    public void setLatencyMode(int mode) {
    }

    public void setRoomConfig(boolean audienceCreateRoom) {
    }

    /**
     * An empty body in this stub; the real SDK applies the beauty features to the camera picture.
     */
    public void enableBeautifying(int feature) {
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        playerCallback = callback;
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
    }

    public boolean loginRoom(String roomId, int role, IZegoLoginCompletionCallback callback) {
        int error = initialized && sUserId != null ? 0 : NOT_READY;
        if (error == 0) {
            this.roomId = roomId;
        }
        // Rooms live only in this process's static map, so a login sees just the streams published
        // by this process, not those of other devices as the real service reports.
        List<String> streams = ROOMS.containsKey(roomId) ? ROOMS.get(roomId) : new ArrayList<>();
        ZegoStreamInfo[] infos = new ZegoStreamInfo[error == 0 ? streams.size() : 0];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new ZegoStreamInfo();
            infos[i].streamID = streams.get(i);
        }
        mainHandler.post(() -> callback.onLoginCompletion(error, infos));
        return error == 0;
    }

    public boolean logoutRoom() {
        stopPreview();
        stopPublishing();
        for (String streamId : new ArrayList<>(playingStreams)) {
            stopPlayingStream(streamId);
        }
        roomId = null;
        return true;
    }

    public void setPreviewView(Object view) {
        previewView = view;
    }

    public void setPreviewViewMode(int mode) {
    }

    public void setViewMode(int mode, String streamId) {
    }

    public boolean startPreview() {
        previewing = initialized;
        if (previewing) {
            mainHandler.post(() -> {
                if (publisherCallback != null && previewing) {
                    publisherCallback.onCaptureVideoFirstFrame();
                }
            });
        }
        return previewing;
    }

    public boolean stopPreview() {
        previewing = false;
        return true;
    }

    public boolean startPublishing(String streamId, String title, int flag) {
        int error = roomId != null && streamId != null ? 0 : NOT_READY;
        if (error == 0) {
            publishingStreamId = streamId;
            if (!ROOMS.containsKey(roomId)) {
                ROOMS.put(roomId, new ArrayList<>());
            }
            ROOMS.get(roomId).add(streamId);
        }
        mainHandler.post(() -> {
            if (publisherCallback != null) {
                publisherCallback.onPublishStateUpdate(error, streamId, new HashMap<>());
            }
        });
        return error == 0;
    }

    public boolean stopPublishing() {
        if (publishingStreamId != null && roomId != null && ROOMS.containsKey(roomId)) {
            ROOMS.get(roomId).remove(publishingStreamId);
        }
        publishingStreamId = null;
        return true;
    }

    public boolean startPlayingStream(String streamId, Object view) {
        boolean inRoom = roomId != null && ROOMS.containsKey(roomId) && ROOMS.get(roomId).contains(streamId);
        if (inRoom) {
            playingStreams.add(streamId);
        }
        mainHandler.post(() -> {
            if (playerCallback != null) {
                playerCallback.onPlayStateUpdate(inRoom ? 0 : NOT_READY, streamId);
            }
        });
        return inRoom;
    }

    public boolean stopPlayingStream(String streamId) {
        return playingStreams.remove(streamId);
    }

    public boolean sendCustomCommand(ZegoUser[] users, String content, IZegoCustomCommandCallback callback) {
        String room = roomId;
        mainHandler.post(() -> callback.onSendCustomCommand(room != null ? 0 : NOT_READY, room));
        return room != null;
    }

    /** What the camera shows now, the size of the preview view; null when there is no preview. */
    public boolean takePreviewSnapshot(IZegoSnapshotCompletionCallback callback) {
        Bitmap snapshot = null;
        if (previewing) {
            int width = 64;
            int height = 64;
            if (previewView instanceof View && ((View) previewView).getWidth() > 0 && ((View) previewView).getHeight() > 0) {
                width = ((View) previewView).getWidth();
                height = ((View) previewView).getHeight();
            }
            // No camera is read in this stub: the snapshot is the set picture scaled to the
            // preview size, or black, where the real SDK captures the current camera frame.
            if (sCameraPicture != null) {
                snapshot = Bitmap.createScaledBitmap(sCameraPicture, width, height, true);
            } else {
                snapshot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                snapshot.eraseColor(Color.BLACK);
            }
        }
        Bitmap result = snapshot;
        mainHandler.post(() -> callback.onZegoSnapshotCompletion(result));
        return result != null;
    }
}
