// Stand-in for the Youtu SDK kit's round camera preview (the SDK is not served by any registry):
// a plain preview surface.
package com.tencent.youtu.sdkkit.uicommon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class CircleMaskSurfaceView extends SurfaceView {
    public CircleMaskSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
