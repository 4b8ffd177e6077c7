// Stand-in for the Youtu SDK framework's camera setup helper (the SDK is not served by any
// registry): picks a preview size, NV21 frames and the display orientation.
package com.tencent.youtu.sdkkitframework.common;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

public class YtCameraSetting {
    private static int desiredWidth = 640;
    private static int desiredHeight = 480;

    public static int getDesiredPreviewWidth() {
        return desiredWidth;
    }

    public static int getDesiredPreviewHeight() {
        return desiredHeight;
    }

    /**
     * The frame rotation as an EXIF orientation tag (1: none, 6: 90, 3: 180, 8: 270 degrees), so
     * values of 5 and above mean width and height swap.
     */
    public static int getRotate(Context context, int cameraId, int facing) {
        switch (displayOrientation(context, cameraId)) {
            case 90: return 6;
            case 180: return 3;
            case 270: return 8;
            default: return 1;
        }
    }

    public static int initCamera(Context context, Camera camera, int cameraId) {
        return initCamera(context, camera, cameraId, 4);
    }

    /** quality 4: 640x480, 5: 1280x720, 6: 1920x1080. 0 on success, 1 when the camera refuses. */
    public static int initCamera(Context context, Camera camera, int cameraId, int quality) {
        int w = quality == 5 ? 1280 : quality == 6 ? 1920 : 640;
        int h = quality == 5 ? 720 : quality == 6 ? 1080 : 480;
        try {
            Camera.Parameters p = camera.getParameters();
            List<Camera.Size> sizes = p.getSupportedPreviewSizes();
            if (sizes != null && !sizes.isEmpty()) {
                Camera.Size best = sizes.get(0);
                for (Camera.Size s : sizes) {
                    if (Math.abs(s.width * s.height - w * h) < Math.abs(best.width * best.height - w * h)) {
                        best = s;
                    }
                }
                w = best.width;
                h = best.height;
            }
            p.setPreviewSize(w, h);
            p.setPreviewFormat(android.graphics.ImageFormat.NV21);
            camera.setParameters(p);
            camera.setDisplayOrientation(displayOrientation(context, cameraId));
            desiredWidth = w;
            desiredHeight = h;
            return 0;
        } catch (RuntimeException e) {
            YtLogger.e("YtCameraSetting", "camera setting failed: " + e.getMessage());
            return 1;
        }
    }

    private static int displayOrientation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int rotation = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
        int degrees = rotation == Surface.ROTATION_90 ? 90 : rotation == Surface.ROTATION_180 ? 180 : rotation == Surface.ROTATION_270 ? 270 : 0;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
