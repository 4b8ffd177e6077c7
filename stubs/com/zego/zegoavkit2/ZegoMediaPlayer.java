// Stand-in for the Zego streaming SDK (not served by any registry): a plain stand-in, see README.
package com.zego.zegoavkit2;

import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Plays a file path or URL with the platform's MediaPlayer and reports what it does to the
 * callback on the thread that created the player (the main thread here).
 */
public class ZegoMediaPlayer {
    /** The SDK's code for a source that cannot be opened or played. */
    static final int PLAY_ERROR = -1;

    private MediaPlayer player;
    private IZegoMediaPlayerCallback callback;
    private float volume = 1f;

    public void init(int playerType, int index) {
        if (player == null) {
            player = new MediaPlayer();
        }
    }

    public void setVolume(int volume) {
        this.volume = Math.max(0, Math.min(100, volume)) / 100f;
        if (player != null) {
            player.setVolume(this.volume, this.volume);
        }
    }

    public void setCallback(IZegoMediaPlayerCallback callback) {
        this.callback = callback;
    }

    public void start(String path, boolean repeat) {
        if (player == null) {
            init(0, 0);
        }
        MediaPlayer mp = player;
        mp.reset();
        mp.setLooping(repeat);
        mp.setVolume(volume, volume);
        mp.setOnPreparedListener(p -> {
            p.start();
            if (callback != null) {
                callback.onPlayStart();
                callback.onAudioBegin();
            }
        });
        mp.setOnCompletionListener(p -> {
            if (callback != null) {
                callback.onPlayEnd();
            }
        });
        mp.setOnErrorListener((p, what, extra) -> {
            if (callback != null) {
                callback.onPlayError(what);
            }
            return true;
        });
        try {
            mp.setDataSource(path);
            mp.prepareAsync();
        } catch (IOException | RuntimeException e) {
            if (callback != null) {
                callback.onPlayError(PLAY_ERROR);
            }
        }
    }

    public void stop() {
        if (player != null) {
            player.reset();
            if (callback != null) {
                callback.onPlayStop();
            }
        }
    }

    public void uninit() {
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
