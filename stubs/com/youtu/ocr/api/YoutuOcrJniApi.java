// Stand-in for the Youtu video OCR native engine (not served by any registry). It does no
// detection and no licence is accepted here (YTCommonInterface refuses), so it refuses every call.
package com.youtu.ocr.api;

public class YoutuOcrJniApi {
    /** The answer of every engine call: no licence is accepted here. */
    public static final int REFUSED = -1;

    public static int init_model(byte[] modelDir, int cardType, int threads) {
        return REFUSED;
    }

    public static void destroy() {
    }

    /** Without the engine the frame is handed back as it came. */
    public static byte[] RotateYUV(byte[] yuv, int width, int height, int rotateState) {
        return yuv;
    }

    public static int recognize(byte[] yuv, int length, int width, int height, int cardType, String timeStamp,
                                boolean debug, boolean reset) {
        return REFUSED;
    }
}
