// Stand-in for the Youtu SDK kit's camera surface binding (the SDK is not served by any registry):
// opens the fragment's camera and preview when the surface exists, closes it when it goes.
package com.tencent.youtu.sdkkit.uicommon.sufaceHolder;

import android.view.Surface;
import android.view.SurfaceHolder;

import com.tencent.youtu.sdkkit.uicommon.fragment.BaseFragment;

public class YtCameraSurfaceHolder implements SurfaceHolder.Callback {
    private final BaseFragment fragment;
    private SurfaceHolder holder;

    public YtCameraSurfaceHolder(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        if (holder != null) {
            holder.removeCallback(this);
        }
        holder = surfaceHolder;
        holder.addCallback(this);
        Surface surface = holder.getSurface();
        if (surface != null && surface.isValid()) {
            surfaceCreated(holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        fragment.openCamera();
        fragment.startPreview(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        fragment.closeCamera();
    }
}
