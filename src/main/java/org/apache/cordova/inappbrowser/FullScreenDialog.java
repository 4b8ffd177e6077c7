/*
 * Dialog with the device-default fullscreen, no-action-bar theme, plus a helper that returns the
 * height of the system status bar.
 */
package org.apache.cordova.inappbrowser;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;

/**
 * 全屏对话框，承载内置浏览器的网页。
 */
public class FullScreenDialog extends Dialog {

    public FullScreenDialog(Context context) {
        super(context, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
    }

    /** 系统状态栏高度（像素）。 */
    public static int getStatusBarHeight() {
        Resources resources = Resources.getSystem();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        // Looks the dimension up by name in the framework's own resources; an id of 0 means no
        // such dimen was found, and the height is then 0.
        return resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : 0;
    }
}
