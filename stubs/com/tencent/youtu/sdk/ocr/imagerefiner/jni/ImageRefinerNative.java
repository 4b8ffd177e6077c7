// Stand-in for the Youtu image refiner's native engine (not served by any registry). It does no
// detection and no licence is accepted here (YTCommonInterface refuses), so every call answers
// NOT_AUTHORIZED.
package com.tencent.youtu.sdk.ocr.imagerefiner.jni;

public class ImageRefinerNative {
    public static final int NOT_AUTHORIZED = 1;

    private static int refuse() {
        return NOT_AUTHORIZED;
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
