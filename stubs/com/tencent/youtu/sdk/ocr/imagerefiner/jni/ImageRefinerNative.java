// Stand-in for the Youtu image refiner's native engine (not served by any registry). It does no
// detection: without an accepted licence (YTCommonInterface refuses here) every call answers
// NOT_AUTHORIZED; with one it would answer NO_ENGINE, as no native engine exists here.
package com.tencent.youtu.sdk.ocr.imagerefiner.jni;

import com.tencent.youtu.liveness.YTCommonInterface;

public class ImageRefinerNative {
    public static final int NOT_AUTHORIZED = 1;
    public static final int NO_ENGINE = 2;

    private static int refuse() {
        return YTCommonInterface.isAuthAccepted() ? NO_ENGINE : NOT_AUTHORIZED;
    }

    public static int nativeInit(String modelDir) {
        return refuse();
    }

    public static int nativeDeInit() {
        return refuse();
    }

    public static int nativeYUV2RGB(byte[] image, int width, int height) {
        return refuse();
    }

    public static int nativeBlurDetectAll(double[] blurScore) {
        return refuse();
    }

    public static int nativeDetectFrame(int[] roi, int[] corners, int detectType, int warningFlags, int[] rets,
                                        double ratioLower, double ratioUpper) {
        return refuse();
    }
}
