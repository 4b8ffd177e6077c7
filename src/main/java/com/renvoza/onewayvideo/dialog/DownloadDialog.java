/*
 * Modal loading dialog that cannot be closed with the back key or by touching outside. It dims the
 * screen behind it by half, draws its layout over a transparent window background and sets the
 * label to a fixed loading text.
 */
package com.renvoza.onewayvideo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.renvoza.onewayvideo.R;

/**
 * 下载时显示的进度条对话框
 */
public class DownloadDialog extends Dialog {
    public DownloadDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.owv_dialog_download);
        // Cancelling by the user is disabled, so the code that shows this dialog must dismiss it
        // itself.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = .5F;
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setAttributes(params);
        }
        TextView tvLoading = findViewById(R.id.tv_loading);
        if (tvLoading != null) {
            tvLoading.setText("加载中...");
        }
    }
}
