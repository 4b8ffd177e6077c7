/*
 * Runs a per-frame capture check for document OCR on camera frames through a native image library,
 * keeping state across calls on one shared instance. init must come first: it sets default
 * thresholds, clears the counters and loads the native model, and later setter calls override
 * those defaults until the next init. Each detectFrame call converts the YUV frame, scores blur,
 * finds the document corners and compares the corner area with the target preview rectangle.
 * Counters carried between frames turn repeated blur into focus attempts and require several
 * well-placed frames in a row before SUCCEED.
 */
package com.tencent.youtu.sdkkitframework.ocr;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.tencent.youtu.sdk.ocr.imagerefiner.jni.ImageRefinerNative;

public class YtImageRefinerSDK {

    /**
     * When true, each DetectResult that is built logs its detect type, its side type and one label
     * for each warning bit that is set.
     */
    private static final boolean ENABLE_LOG_DETECT_RESULT = true;
    /**
     * The single shared instance: created on first getInstance and dropped by clearInstance.
     */
    private static YtImageRefinerSDK _instance;
    private static final String IMAGE_REFINER_VERSION = "v1.0.1";
    /**
     * Frames whose blur score is not strictly above this value are reported as TOO_BLUR and never
     * reach corner detection.
     */
    private double blurThreshold;
    private double areaRatioLowerThreshold;
    private double areaRatioUpperThreshold;
    private Rect targetPreviewRect;
    private int validFrameCountThreshold;
    /**
     * Number of completed runs of blurred frames; once it reaches maxFocusCheckCount the blur gate
     * is bypassed for every later frame until init sets it back to 0.
     */
    private int requestFocusCount;
    private int maxFocusCheckCount;

    /**
     * Consecutive frames judged blurred; it is cleared on any frame that passes the blur gate and
     * after each run counted into requestFocusCount.
     */
    private int continueBlurCount;
    private int blurCountThreshold;
    /**
     * Consecutive frames whose corner area fell inside the ratio bounds; it is cleared by any
     * result other than SUCCEED or KEEP_STILL.
     */
    private int continueValidRatioCount;
    /**
     * Cached pixel area of targetPreviewRect, used as the denominator of the area ratio; with the
     * default rect it is 530 * 370 = 196100.
     */
    private int rectSize;
    /**
     * Integer multipliers applied to each corner x and y before side lengths are measured; the
     * default (1, 1) leaves corners as the native code returns them.
     */
    private Point ratio;

    public static synchronized YtImageRefinerSDK getInstance() {
        if (_instance == null) {
            _instance = new YtImageRefinerSDK();
        }
        return _instance;
    }

    /**
     * Only drops the shared reference; the native state is released by deInit, not here.
     */
    public static synchronized void clearInstance() {
        if (_instance != null) {
            _instance = null;
        }
    }

    private static final String TAG = YtImageRefinerSDK.class.getSimpleName();

    /**
     * Immutable outcome of one detectFrame call: an ErrorCode value together with the detect type,
     * side type and warning bits that the native detector reported.
     */
    public static class DetectResult {
        public final int errCode;
        public final int detectType;
        public final int sideType;
        public final int warningFlags;

        private DetectResult(int errCode, int detectType, int sideType, int warningFlags) {
            this.errCode = errCode;
            this.detectType = detectType;
            this.sideType = sideType;
            this.warningFlags = warningFlags;

            if (ENABLE_LOG_DETECT_RESULT) {
                Log.i(TAG, "subject_ex: detectType = " + detectType);
                Log.i(TAG, "subject_ex: sideType = " + sideType);

                String warningFlagStr = "";
                // The flags are bits, so several labels can appear; every label after the first is
                // prefixed with "|", so flags 3 give the COVER label, then "|" and the REFLECT
                // label.
                if ((warningFlags & WarningFlag.COVER) != 0) {
                    warningFlagStr += "遮挡";
                }
                if ((warningFlags & WarningFlag.REFLECT) != 0) {
                    warningFlagStr += "|" + "反光";
                }
                if ((warningFlags & WarningFlag.MISS) != 0) {
                    warningFlagStr += "|" + "缺失";
                }
                if ((warningFlags & WarningFlag.COPY) != 0) {
                    warningFlagStr += "|" + "复印";
                }
                if ((warningFlags & WarningFlag.REMAKE) != 0) {
                    warningFlagStr += "|" + "翻拍";
                }

                Log.i(TAG, "subject_ex: warningFlags = " + warningFlags + ", info = " + warningFlagStr);
            }
        }

        /**
         * Used for early failures, where no detection ran and every type field is left
         * UNSPECIFIED.
         */
        static DetectResult makeErr(int errCode) {
            return new DetectResult(errCode, DetectType.UNSPECIFIED, SideType.UNSPECIFIED, WarningFlag.UNSPECIFIED);
        }

        static DetectResult makeResult(int errCode, int detectType, int sideType, int warningFlags) {
            return new DetectResult(errCode, detectType, sideType, warningFlags);
        }
    }

    /**
     * NATIVE_ERROR is ORed with the native return code, so a native failure of 5 is reported as
     * 0x2005.
     */
    public static class ErrorCode {
        public static final int SUCCEED = 0;
        public static final int PARAM_ERROR = 0x1001;
        public static final int NATIVE_ERROR = 0x2000;
        public static final int TARGET_NOT_FOUND = 0x3004;
        public static final int TOO_FAR = 0x3001;
        public static final int TOO_NEAR = 0x3002;
        public static final int TOO_BLUR = 0x3003;
        public static final int KEEP_STILL = 0x5001;
    }

    public static class DetectType {
        public static final int OLD_VERSION = 0;
        public static final int UNSPECIFIED = 1;
        public static final int HORIZONTAL_SCREEN = 2;
        public static final int VERTICAL_SCREEN = 3;
        public static final int VIN = 4;
        public static final int PLATE = 5;
        public static final int ID_CARD = 6;
        public static final int BANK_CARD = 7;
        public static final int JSZ_CARD = 8;
        public static final int XSZ_CARD = 9;
    }

    public static class SideType {
        public static final int UNSPECIFIED = 0;
        public static final int FRONT = 1;
        public static final int BACK = 2;
    }

    /**
     * Bit values that can be combined with OR; detectFrame also passes such a mask into the first
     * native detection call.
     */
    public static class WarningFlag {
        public static final int UNSPECIFIED = 0;
        public static final int COVER = 1;
        public static final int REFLECT = 2;
        public static final int MISS = 4;
        public static final int COPY = 8;
        public static final int REMAKE = 16;
    }

    private YtImageRefinerSDK() {
    }

    /**
     * Resets every threshold and counter to its default before loading the model, so thresholds
     * set earlier are lost; returns the native init code unchanged.
     */
    public int init(String model_dir) {

        blurThreshold = 0.5;
        areaRatioLowerThreshold = 0.5;
        // The float literal widens to about 1.2999999523 as a double, so a ratio of exactly 1.3
        // counts as TOO_NEAR.
        areaRatioUpperThreshold = 1.3f;
        validFrameCountThreshold = 4;
        blurCountThreshold = 5;
        maxFocusCheckCount = 4;

        requestFocusCount = 0;
        continueBlurCount = 0;
        continueValidRatioCount = 0;

        // The default target is 530 pixels wide and 370 pixels high.
        targetPreviewRect = new Rect(55, 55, 585, 425);
        rectSize = targetPreviewRect.width() * targetPreviewRect.height();
        ratio = new Point(1, 1);

        int ret = ImageRefinerNative.nativeInit(model_dir);

        return ret;
    }

    public int deInit() {

        int ret = ImageRefinerNative.nativeDeInit();

        return ret;
    }

    /**
     * blurScore and corners are output arrays written in place; the result combines the blur gate,
     * whole-frame corner detection, ROI corner detection and the area-ratio checks.
     */
    public DetectResult detectFrame(byte[] image, int width, int height, double[] blurScore, int[] corners, int detectType, int warningFlags) {
        // The output arrays must be sized exactly, one blur score and four x,y corner pairs, or
        // nothing native is called.
        if(blurScore.length != 1 || corners.length != 8) {
            Log.e(TAG, "param error");
            return DetectResult.makeErr(ErrorCode.PARAM_ERROR);
        }

        int ret;
        // A conversion failure returns at once as NATIVE_ERROR ORed with the code, without
        // touching any counter.
        ret = ImageRefinerNative.nativeYUV2RGB(image, width, height);
        if(ret != 0) {
            Log.e(TAG, "yuv convert failed " + ret);
            return DetectResult.makeErr(ErrorCode.NATIVE_ERROR | ret);
        }

        int finalErr = 0;

        int resDetectType = DetectType.UNSPECIFIED;
        int resSideType = SideType.UNSPECIFIED;
        int resWarningFlags = WarningFlag.UNSPECIFIED;

        double[] mblurScore = new double[1];
        ret = ImageRefinerNative.nativeBlurDetectAll(mblurScore);
        if(ret != 0) {
            Log.e(TAG, "detect all failed " + ret);
            return DetectResult.makeErr(ErrorCode.NATIVE_ERROR | ret);
        }
        // The blur score is copied to the caller before the gate, so it is available even when the
        // frame is rejected as blurred.
        blurScore[0] = mblurScore[0];
        Log.i(TAG, "blur score " + blurScore[0] + " target score " + blurThreshold);

        // After maxFocusCheckCount runs of blurred frames the blur check is skipped, so detection
        // continues on frames that never sharpen.
        if (requestFocusCount >= maxFocusCheckCount || blurScore[0] > blurThreshold) {
            continueBlurCount = 0;
            // The ROI widens the target rectangle; with the default rect it is x 33, y 44, w 848,
            // h 481.
            int x = (int)(targetPreviewRect.left * 0.6);
            int y = (int)(targetPreviewRect.top * 0.8);
            int w = (int)((targetPreviewRect.right - targetPreviewRect.left) * 1.6);
            int h = (int)((targetPreviewRect.bottom - targetPreviewRect.top) * 1.3);
            int[] roi = new int[]{x, y, w, h};
            Log.i(TAG, "roi x: " + x + ", roi y: " + y + ", roi w: " + w + ", roi h: " + h);

            int[] rets = new int[3];
            // An empty ROI array means this pass covers the whole frame; corners and the three
            // type values in rets are filled by it, and a nonzero return is only logged.
            ret = ImageRefinerNative.nativeDetectFrame(new int[0], corners, detectType, warningFlags, rets, 1.5, 2.0);
            if(ret != 0) {
                Log.e(TAG, "detect corners failed " + ret);
            }
            // A zero first corner x is taken to mean no document was found.
            if (corners[0] != 0) {
                resDetectType = rets[0];
                resSideType = rets[1];
                resWarningFlags = rets[2];

                int[] roi_corners = new int[8];
                // The second pass is limited to the ROI with warning flags 0; it rewrites rets,
                // but the types have already been copied above.
                ret = ImageRefinerNative.nativeDetectFrame(roi, roi_corners, detectType, 0, rets, 1.5, 2.0);
                if (ret != 0) {
                    Log.e(TAG, "roi detect corners failed " + ret);
                }

                Point[] point = new Point[4];
                point[0] = new Point((corners[0] * ratio.x), (corners[1] * ratio.y));
                point[1] = new Point((corners[2] * ratio.x), (corners[3] * ratio.y));
                point[2] = new Point((corners[4] * ratio.x), (corners[5] * ratio.y));
                point[3] = new Point((corners[6] * ratio.x), (corners[7] * ratio.y));
                for (int i = 0; i < 4; i++) {
                    Log.d(TAG, "p" + i + ":" + point[i].x + ", " + point[i].y);
                }
                Log.d(TAG, "image: " + width + " , " + height);

                double sidelength1 = Utils.distanceOf2Points(point[0], point[1]);
                double sidelength2 = Utils.distanceOf2Points(point[1], point[2]);
                double sidelength3 = Utils.distanceOf2Points(point[2], point[3]);
                double sidelength4 = Utils.distanceOf2Points(point[3], point[0]);

                // Estimate the quadrilateral area from its four side lengths
                double hp = (sidelength1 + sidelength2 + sidelength3 + sidelength4) / 2.0;
                // For the default 530 by 370 rectangle the half perimeter is 900 and the root
                // gives 196100, a ratio of 1.0.
                double realTotalSize =
                        Math.sqrt((hp - sidelength1)
                                * (hp - sidelength2)
                                * (hp - sidelength3)
                                * (hp - sidelength4));
                // With the default thresholds a ratio below 0.5, under 98050 pixels, is TOO_FAR
                // and one above 1.3 is TOO_NEAR.
                double realRatio = realTotalSize / rectSize;
                if (roi_corners[0] != 0) {
                    if (realRatio < areaRatioLowerThreshold) {
                        finalErr = ErrorCode.TOO_FAR;
                        Log.w(TAG, "Too far be closer real ratio:" + realRatio + " target: " + areaRatioLowerThreshold);
                    } else if (realRatio > areaRatioUpperThreshold) {
                        finalErr = ErrorCode.TOO_NEAR;
                        Log.w(TAG, "Too near be farer real ratio:" + realRatio + " target: " + areaRatioUpperThreshold);
                    } else {
                        // With the default threshold of 4, the first three in-range frames in a
                        // row give KEEP_STILL and the fourth and later give SUCCEED.
                        continueValidRatioCount++;
                        if (continueValidRatioCount < validFrameCountThreshold) {
                            finalErr = ErrorCode.KEEP_STILL;
                            Log.d(TAG, "Keep position " + continueValidRatioCount + " : " + validFrameCountThreshold);
                        } else {
                            finalErr = ErrorCode.SUCCEED;
                        }
                    }
                } else {
                    // When the ROI pass finds nothing, only the too-near case is still reported;
                    // every other ratio is TARGET_NOT_FOUND.
                    if (realRatio > areaRatioUpperThreshold) {
                        finalErr = ErrorCode.TOO_NEAR;
                        Log.w(TAG, "Too near be farer real ratio:" + realRatio + " target: " + areaRatioUpperThreshold);
                    } else {
                        finalErr = ErrorCode.TARGET_NOT_FOUND;
                        Log.d(TAG, "ROI TARGET_NOT_FOUND");
                    }
                }
            } else {
                finalErr = ErrorCode.TARGET_NOT_FOUND;
                Log.d(TAG, "outputCorners TARGET_NOT_FOUND");
            }
        } else {
            finalErr = ErrorCode.TOO_BLUR;
            // With the default threshold of 5, the sixth blurred frame in a row increments
            // requestFocusCount and starts a new run.
            continueBlurCount++;
            if (continueBlurCount > blurCountThreshold) {
                continueBlurCount = 0;
                requestFocusCount++;
            }
        }

        // Any other outcome breaks the streak, so the next in-range frame starts counting from 1
        // again.
        if (finalErr != ErrorCode.SUCCEED && finalErr != ErrorCode.KEEP_STILL) {
            continueValidRatioCount = 0;
        }

        return DetectResult.makeResult(finalErr, resDetectType, resSideType, resWarningFlags);
    }

    public double getBlurThreshold() {
        return blurThreshold;
    }

    public void setBlurThreshold(double threshold) {
        blurThreshold = threshold;
    }

    public void setMaxFocusCheckCount(int threshold) {
        maxFocusCheckCount = threshold;
    }

    public void setValidFrameCountThreshold(int threshold) {
        validFrameCountThreshold = threshold;
    }

    public void setBlurCountThreshold(int threshold) {
        blurCountThreshold = threshold;
    }

    public double getAreaRatioLowerThreshold() {
        return areaRatioLowerThreshold;
    }

    public void setAreaRatioLowerThreshold(double threshold) {
        areaRatioLowerThreshold = threshold;
    }

    public double getAreaRatioUpperThreshold() {
        return areaRatioUpperThreshold;
    }

    public void setAreaRatioUpperThreshold(double threshold) {
        areaRatioUpperThreshold = threshold;
    }

    /**
     * Returns the live Rect; changing it in place does not update rectSize, so use
     * setTargetPreviewRect to change the target.
     */
    public Rect getTargetPreviewRect() {
        return targetPreviewRect;
    }

    /**
     * rectSize is recomputed here so that later area ratios use the new rectangle.
     */
    public void setTargetPreviewRect(Rect rect) {
        targetPreviewRect = rect;
        rectSize = targetPreviewRect.width() * targetPreviewRect.height();
    }

    public void setRatio(Point ratio) {
        this.ratio = ratio;
    }

    public static String version() {
        return IMAGE_REFINER_VERSION;
    }
}
