/*
 * Shared base for the gesture setting and verify screens. GLBaseActivity's onCreate calls
 * initData, which reads the account from the intent extras, and then initView, which connects the
 * lock view to a listener: each change marks cells TOUCH, a finished gesture goes to the
 * subclass's validatePassword, and clearing restores the message. Subclasses use convert2Password,
 * savePassword and loadPassword to store and read the account's password, and use callback and
 * onSuccess to report to the callback held by GestureLockSdk.
 */
package com.renvoza.gesturelock.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.renvoza.gesturelock.GestureLockCallback;
import com.renvoza.gesturelock.GestureLockSdk;
import com.renvoza.gesturelock.R;
import com.renvoza.gesturelock.interfaces.GestureLockListener;
import com.renvoza.gesturelock.model.Cell;
import com.renvoza.gesturelock.view.GestureLockView;

import java.util.List;

/**
 * 基本的Activity
 */
abstract class BaseGestureLockActivity extends GLBaseActivity {

    protected static final String KEY_ACCOUNT = "KEY_ACCOUNT";
    private static final String DEFAULT_ACCOUNT = "";

    protected GestureLockView mGestureLockView;
    protected String mAccount;
    private TextView mMessageTextView;

    /**
     * A null context returns silently; NEW_TASK lets a non-Activity context start the screen, and
     * an empty bundle is put in place of null so initData always finds extras.
     */
    static void start(Context context, Class<?> cls, Bundle bundle) {
        if (context == null) {
            return;
        }
        final Intent intent = new Intent(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (bundle == null) {
            bundle = new Bundle();
        }
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void initData() {
        // An intent without the account key gives the empty default account.
        mAccount = getIntent().getExtras().getString(KEY_ACCOUNT, DEFAULT_ACCOUNT);
    }

    @Override
    protected void initView() {
        // The base part binds the back button and title first; this runs after initData, so
        // mAccount is already set.
        super.initView();
        mMessageTextView = findViewById(R.id.tv_message);
        mMessageTextView.setText(getInitialMessage());
        mGestureLockView = findViewById(R.id.gesture_lock_view);
        mGestureLockView.setOnGestureLockListener(getOnGestureLockListener());
    }

    /**
     * 监听手势密码回调
     *
     * @return 默认处理逻辑
     */
    private GestureLockListener getOnGestureLockListener() {
        return new GestureLockListener() {

            @Override
            public void onStarted() {
                // nothing
            }

            @Override
            public void onChanged(List<Integer> touchIndexList) {
                // Every change in the touched cells marks the gesture as TOUCH again, clearing an
                // earlier ERROR colour.
                mGestureLockView.updateStatus(Cell.Status.TOUCH);
            }

            @Override
            public void onCompleted(List<Integer> touchIndexList) {
                validatePassword(touchIndexList);
            }

            @Override
            public void onCleared() {
                onGestureCleared();
            }
        };
    }

    /**
     * 触摸结束回调
     */
    protected void onGestureCleared() {
        updateMessage(Cell.Status.NORMAL, getInitialMessage());
    }

    protected final void updateMessage(@Cell.Status int status, CharSequence message) {
        // Only ERROR uses the error text colour; NORMAL and TOUCH share the primary colour.
        if (status == Cell.Status.ERROR) {
            mMessageTextView.setTextColor(ContextCompat.getColor(this, R.color.gl_error_text));
        } else {
            mMessageTextView.setTextColor(ContextCompat.getColor(this, R.color.gl_primary_text));
        }
        mMessageTextView.setText(message);
    }

    protected final String convert2Password(List<Integer> touchIndexList) {
        if (touchIndexList == null || touchIndexList.isEmpty()) {
            return "";
        }

        final StringBuilder sb = new StringBuilder();
        // Indices are joined without a separator, so [0, 1, 2, 5] becomes "0125".
        for (int index : touchIndexList) {
            sb.append(index);
        }
        return sb.toString();
    }

    /**
     * Success is reported before the screen finishes.
     */
    protected final void onSuccess(int messageId) {
        callback(GestureLockCallback.CODE_SUCCESS, getString(messageId));
        finish();
    }

    protected final void callback(int resultCode, String message) {
        final GestureLockCallback callback = GestureLockSdk.getCallback();
        // When the callback was never set or has been released, the result is dropped.
        if (callback != null) {
            callback.callback(resultCode, message);
        }
    }

    protected final void savePassword(String password) {
        GestureLockSdk.savePassword(this, mAccount, password);
    }

    protected final String loadPassword() {
        return GestureLockSdk.loadPassword(this, mAccount);
    }

    /**
     * 获取初始绘制的文案
     */
    protected abstract CharSequence getInitialMessage();

    protected abstract void validatePassword(List<Integer> touchIndexList);

}
