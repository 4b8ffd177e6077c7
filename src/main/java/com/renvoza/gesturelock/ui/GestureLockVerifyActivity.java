/*
 * Checks a drawn gesture against the stored password for an account and reports the result through
 * the base class callback. It works in one of two modes, taken from an intent extra that start
 * writes along with the account. initView and getCustomTitle use the mode to pick the visible
 * controls and the title. Each validatePassword call counts misses in mWrongTimes and closes the
 * screen with CODE_MAX_WRONG_TIMES after MAX_WRONG_TIMES misses. On a match, edit mode opens the
 * setting screen and login mode calls onSuccess.
 */
package com.renvoza.gesturelock.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.renvoza.gesturelock.GestureLockCallback;
import com.renvoza.gesturelock.GestureLockSdk;
import com.renvoza.gesturelock.R;
import com.renvoza.gesturelock.model.Cell;

import java.util.List;

public class GestureLockVerifyActivity extends BaseGestureLockActivity {

    private static final int MAX_WRONG_TIMES = 5;

    private static final String KEY_VERIFY_TYPE = "KEY_VERIFY_TYPE";

    /**
     * Record the times of wrong password.
     */
    private int mWrongTimes;
    public static void start(Context context, int type, String account) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_VERIFY_TYPE, type);
        bundle.putString(KEY_ACCOUNT, account);
        start(context, GestureLockVerifyActivity.class, bundle);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.gl_activity_verify;
    }

    @Override
    protected void initView() {
        super.initView();
        // The back button shows only in edit mode, and switch-account shows only in login mode.
        mBtnBack.setVisibility(isEditType() ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_switch_account).setVisibility(isEditType() ? View.GONE : View.VISIBLE);
        findViewById(R.id.tv_forget).setOnClickListener(v -> forgetPassword());
        findViewById(R.id.tv_switch_account).setOnClickListener(v -> switchAccount());
    }

    private boolean isEditType() {
        Bundle bundle = getIntent().getExtras();
        // Without the extra, the mode falls back to login.
        int type = bundle.getInt(KEY_VERIFY_TYPE, GestureLockSdk.VerifyType.VERIFY_TYPE_LOGIN);

        return type == GestureLockSdk.VerifyType.VERIFY_TYPE_EDIT;
    }

    private void forgetPassword() {
        callback(GestureLockCallback.CODE_FORGET_PASSWORD, getString(R.string.gl_forget_password));
        finish();
    }

    private void switchAccount() {
        callback(GestureLockCallback.CODE_SWITCH_ACCOUNT, getString(R.string.gl_switch_account));
        finish();
    }

    @Override
    protected CharSequence getInitialMessage() {
        return getText(R.string.gl_start_verify);
    }

    @Override
    protected CharSequence getCustomTitle() {
        return isEditType() ? getText(R.string.gl_title_edit) : getText(R.string.gl_title_login);
    }

    @Override
    protected void validatePassword(List<Integer> touchIndexList) {
        String password = convert2Password(touchIndexList);
        String oldPassword = loadPassword();

        int status;
        String message;
        // Starts at the maximum so a match can never reach the max-wrong branch below; only a miss
        // lowers it.
        int surplusTimes = MAX_WRONG_TIMES;
        boolean isVerifySuccess = false;

        if (!password.equals(oldPassword)) {
            // The pre-increment counts this miss before the message is built: on the first miss
            // mWrongTimes becomes 1 and the message shows 5 - 1 = 4 tries left, and on the fifth
            // miss it shows 0.
            message = getString(R.string.gl_message_verify_wrong, surplusTimes - ++mWrongTimes);
            surplusTimes = MAX_WRONG_TIMES - mWrongTimes;
            status = Cell.Status.ERROR;

        } else {
            message = getString(R.string.gl_message_verify_success);
            status = Cell.Status.NORMAL;

            // A match clears the miss count, so later misses start again from the full allowance.
            resetTryTimes();
            isVerifySuccess = true;
        }

        updateMessage(status, message);
        mGestureLockView.updateStatus(status);
        // Only a miss can bring this to zero, e.g. the fifth miss gives 5 - 5 = 0.
        if (surplusTimes <= 0) {
            maxWrongTimes();
        } else if (isVerifySuccess) {
            // Edit mode replaces this screen with the setting screen for the same account; login
            // mode ends through onSuccess.
            if (isEditType()) {
                GestureLockSettingActivity.start(this, mAccount);
                finish();
            } else {
                onSuccess(R.string.gl_message_verify_success);
            }
        }
    }

    private void maxWrongTimes() {
        callback(GestureLockCallback.CODE_MAX_WRONG_TIMES, getString(R.string.gl_message_verify_max_wrong_times));
        finish();
    }

    private void resetTryTimes() {
        mWrongTimes = 0;
    }

    @Override
    public void onBackPressed() {
        // Back works only in edit mode, where it reports CODE_USER_CANCEL first; in login mode
        // super is not called and the press does nothing.
        if (isEditType()) {
            callback(GestureLockCallback.CODE_USER_CANCEL, getString(R.string.gl_user_cancel));
            super.onBackPressed();
        }
    }
}
