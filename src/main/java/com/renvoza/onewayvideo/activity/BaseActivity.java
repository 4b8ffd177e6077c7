/*
 * Base for the SDK's screens. onCreate registers the activity with AppManager before the
 * framework's onCreate runs, inflates the layout from getLayoutRes, and then runs initData before
 * initView, so a view setup can use data that is already loaded. finish unregisters the activity
 * again. toast shows a short Snackbar on the window's decor view and falls back to a Toast when
 * there is no window.
 */
package com.renvoza.onewayvideo.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.Toast;

import com.renvoza.onewayvideo.utils.AppManager;

public abstract class BaseActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        AppManager.addActivity(this);
        super.onCreate(savedInstanceState);
        setContentView(getLayoutRes());
        initData();
        initView();
    }

    protected void initData() {
    }

    protected void initView() {
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish(), so isFinishing() is already true and AppManager only removes
        // the entry and does not call finish() a second time.
        AppManager.finishActivity(this);
    }

    public final void toast(@StringRes int textRes) {
        toast(getText(textRes));
    }

    public final void toast(CharSequence textStr) {
        Window window = getWindow();
        if (window != null) {
            Snackbar.make(window.getDecorView(), textStr, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, textStr, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 获取布局的资源id
     *
     * @return 布局资源id
     */
    @LayoutRes
    protected abstract int getLayoutRes();
}
