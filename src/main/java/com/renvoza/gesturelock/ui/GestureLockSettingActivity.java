/*
 * Screen where the user draws a new gesture twice. A first drawing of at least four cells is kept
 * and shown in the hint view; a second drawing must match it exactly, after which the password is
 * saved, success is reported and the screen finishes, while a mismatch discards the first drawing.
 * When the account has no password yet the back button is hidden and back does nothing; otherwise
 * back opens a confirm dialog whose confirm reports a user cancel and closes the screen.
 */
package com.renvoza.gesturelock.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.renvoza.gesturelock.GestureLockCallback;
import com.renvoza.gesturelock.R;
import com.renvoza.gesturelock.model.Cell;
import com.renvoza.gesturelock.view.GestureHintView;

import java.util.ArrayList;
import java.util.List;

/**
 * 进行密码初始化的页面
 */
public class GestureLockSettingActivity extends BaseGestureLockActivity {

    private static final int MIN_GESTURE_LOCK_COUNT = 4;

    /**
     * The first drawing; while it is empty, the next valid gesture counts as a first drawing.
     */
    private final List<Integer> mLastTouchIndexList = new ArrayList<>();
    /**
     * Prompt restored after a clear while the second drawing is awaited; null means the initial
     * prompt.
     */
    private CharSequence mLastMessage;
    private GestureHintView mGestureHintView;
    private AlertDialog mCancelDialog;

    public static void start(Context context, String account) {
        final Bundle bundle = new Bundle();
        bundle.putString(KEY_ACCOUNT, account);
        start(context, GestureLockSettingActivity.class, bundle);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.gl_activity_setting;
    }

    @Override
    protected void initView() {
        super.initView();

        // isFirstSetting reads and decrypts the stored password, so an empty or unreadable value
        // counts as a first setting.
        mBtnBack.setVisibility(isFirstSetting() ? View.GONE : View.VISIBLE);
        mGestureHintView = findViewById(R.id.gesture_hint_view);
        // INVISIBLE keeps the hint view's space in the layout until the first drawing is kept.
        mGestureHintView.setVisibility(View.INVISIBLE);
    }

    private void resetLastPassword() {
        mLastTouchIndexList.clear();
        mLastMessage = null;
    }

    private boolean isFirstSetting() {
        final String password = loadPassword();
        return TextUtils.isEmpty(password);
    }

    @Override
    protected CharSequence getInitialMessage() {
        return getText(R.string.gl_start_setting);
    }

    @Override
    protected CharSequence getCustomTitle() {
        return getText(isFirstSetting() ? R.string.gl_title_setting : R.string.gl_title_edit);
    }

    @Override
    protected void validatePassword(List<Integer> touchIndexList) {
        @Cell.Status int status = Cell.Status.NORMAL;
        String message;
        boolean success = false;

        // A gesture of three cells gives an error naming the minimum of 4, and a first drawing
        // already kept stays, so a short second attempt does not discard it.
        if (touchIndexList == null || touchIndexList.size() < MIN_GESTURE_LOCK_COUNT) {
            status = Cell.Status.ERROR;
            message = getString(R.string.gl_message_min_count, MIN_GESTURE_LOCK_COUNT);
        } else {
            if (mLastTouchIndexList.isEmpty()) {
                // 保存第一次的密码
                mLastTouchIndexList.addAll(touchIndexList);

                // TOUCH marks the first drawing as accepted, and mLastMessage keeps the draw-again
                // prompt for after the clear.
                status = Cell.Status.TOUCH;
                message = getString(R.string.gl_message_setting_again);
                mLastMessage = message;
                mGestureHintView.setVisibility(View.VISIBLE);
            } else if (!touchIndexList.equals(mLastTouchIndexList)) {
                // 两个图形对比不一致，重新设置
                status = Cell.Status.ERROR;
                message = getString(R.string.gl_message_password_not_match);
                // After a mismatch the next gesture is treated as a new first drawing.
                resetLastPassword();
            } else {
                // 保存密码，结束当前页面
                status = Cell.Status.NORMAL;
                message = getString(R.string.gl_message_setting_success);
                // The kept list equals the current gesture here, so either gives the same password
                // string, e.g. "0125".
                savePassword(convert2Password(mLastTouchIndexList));
                success = true;
            }
        }

        // The status updates the message, the grid and the hint view in one step.
        updateMessage(status, message);
        mGestureLockView.updateStatus(status);
        mGestureHintView.updateStatus(touchIndexList, status);

        // onSuccess runs after the views are updated; it reports success and finishes the screen.
        if (success) {
            onSuccess(R.string.gl_message_setting_success);
        }
    }

    @Override
    protected void onGestureCleared() {
        // After a clear the hint view is hidden while there is no first drawing, and otherwise
        // shows the first drawing again.
        if (mLastTouchIndexList.isEmpty()) {
            mGestureHintView.setVisibility(View.INVISIBLE);
        } else {
            mGestureHintView.updateStatus(mLastTouchIndexList, Cell.Status.TOUCH);
        }
        // Once reset has cleared mLastMessage, the base class's initial message is shown.
        if (!TextUtils.isEmpty(mLastMessage)) {
            updateMessage(Cell.Status.NORMAL, mLastMessage);
        } else {
            super.onGestureCleared();
        }
    }

    @Override
    public void onBackPressed() {
        // With no stored password back is ignored, so the screen cannot be left without setting
        // one.
        if (isFirstSetting()) {
            return;
        }
        // A back press while the dialog is showing reports CODE_USER_CANCEL and closes the screen;
        // the confirm button uses this path by calling onBackPressed before dismissing.
        if (mCancelDialog != null && mCancelDialog.isShowing()) {
            callback(GestureLockCallback.CODE_USER_CANCEL, getString(R.string.gl_user_cancel));
            super.onBackPressed();
        } else {
            showCancelDialog();
        }
    }

    private void showCancelDialog() {

        // The dialog is built once and reused on later back presses.
        if (mCancelDialog == null) {
            final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
            final View view = View.inflate(this, R.layout.gl_layout_cancel_dialog, null);
            view.findViewById(R.id.tv_ensure).setOnClickListener(v -> {
                resetLastPassword();
                onBackPressed();
                dismiss();
            });
            view.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());
            dialogBuilder.setView(view);
            mCancelDialog = dialogBuilder.create();
            final Window window = mCancelDialog.getWindow();
            if (window != null) {
                final WindowManager.LayoutParams windowAttributes = window.getAttributes();
                // Half dimming behind the dialog, and a transparent window background so only the
                // inflated layout is visible.
                windowAttributes.dimAmount = 0.5f;
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setAttributes(windowAttributes);
            }
        }
        mCancelDialog.show();
    }

    private void dismiss() {
        if (mCancelDialog != null) {
            mCancelDialog.dismiss();
        }
    }
}
