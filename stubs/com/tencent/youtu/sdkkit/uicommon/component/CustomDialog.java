// Stand-in for the Youtu SDK kit's dialog (the SDK is not served by any registry): a plain dialog.
package com.tencent.youtu.sdkkit.uicommon.component;

import android.app.Dialog;
import android.content.Context;

public class CustomDialog extends Dialog {
    public CustomDialog(Context context) {
        super(context);
    }
}
