// Stand-in for the Youtu SDK framework's video recorder (the SDK is not served by any registry):
// encodes NV21 frames to H.264 in an MP4 file with the platform's MediaCodec and MediaMuxer.
package com.tencent.youtu.sdkkitframework.common;

import android.graphics.YuvImage;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayDeque;

public class YtVideoEncoder {
    private static final String TAG = "YtVideoEncoder";
    private final ArrayDeque<YuvImage> frames = new ArrayDeque<>();
    private MediaCodec codec;
    private MediaMuxer muxer;
    private File output;
    private int track = -1;
    private int frameRate;
    private long frameIndex;
    private boolean started;

    /** The project passes no listener (null); the flag is not used here. */
    public YtVideoEncoder(Object listener, boolean unused) {
    }

    public boolean isEncodingStarted() {
        return started;
    }

    public void startEncoding(int width, int height, File file, int bitRate, int frameRate, int iFrameInterval) {
        try {
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
            codec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            codec.start();
            muxer = new MediaMuxer(file.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            output = file;
            this.frameRate = Math.max(1, frameRate);
            frameIndex = 0;
            track = -1;
            started = true;
        } catch (Exception e) {
            YtLogger.e(TAG, "cannot start encoding: " + e);
            release();
        }
    }

    public void queueFrame(YuvImage frame) {
        if (started) {
            frames.add(frame);
        }
    }

    /** Feeds the queued frames to the encoder (NV21 turned into NV12) and writes what comes out. */
    public void encode() {
        while (started && !frames.isEmpty()) {
            int in = codec.dequeueInputBuffer(10000);
            if (in < 0) {
                break;
            }
            byte[] nv21 = frames.poll().getYuvData();
            byte[] nv12 = nv21.clone();
            for (int i = nv12.length - (nv12.length / 3); i + 1 < nv12.length; i += 2) {
                nv12[i] = nv21[i + 1];
                nv12[i + 1] = nv21[i];
            }
            ByteBuffer buf = codec.getInputBuffer(in);
            buf.clear();
            buf.put(nv12);
            codec.queueInputBuffer(in, 0, nv12.length, frameIndex++ * 1000000L / frameRate, 0);
            drain(false);
        }
    }

    public void stopEncoding() {
        if (!started) {
            return;
        }
        encode();
        int in = codec.dequeueInputBuffer(10000);
        if (in >= 0) {
            codec.queueInputBuffer(in, 0, 0, frameIndex * 1000000L / frameRate, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            drain(true);
        }
        release();
    }

    /** Stops without finishing the file, which is deleted. */
    public void abortEncoding() {
        boolean wasStarted = started;
        release();
        if (wasStarted && output != null) {
            output.delete();
        }
    }

    private void drain(boolean endOfStream) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int out = codec.dequeueOutputBuffer(info, endOfStream ? 10000 : 0);
            if (out == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track = muxer.addTrack(codec.getOutputFormat());
                muxer.start();
            } else if (out >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && track >= 0 && info.size > 0) {
                    muxer.writeSampleData(track, codec.getOutputBuffer(out), info);
                }
                codec.releaseOutputBuffer(out, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            } else if (out == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            }
        }
    }

    private void release() {
        started = false;
        frames.clear();
        try {
            if (codec != null) {
                codec.stop();
                codec.release();
            }
            if (muxer != null) {
                if (track >= 0) {
                    muxer.stop();
                }
                muxer.release();
            }
        } catch (Exception e) {
            YtLogger.e(TAG, "release: " + e);
        }
        codec = null;
        muxer = null;
    }
}
