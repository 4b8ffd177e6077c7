/*
 * Wraps the platform fingerprint API. checkSupport and updateFingerData are static checks, while a
 * FingerManager made by Builder shows a dialog and runs one authentication in startListener. The
 * static sCurrent holds the instance that is listening, so starting another stops the previous
 * one, and stopListening ends it when its activity closes. stop is the shared teardown, and
 * mStopped lets the error and user-cancel paths report only once. After a match, the sorted
 * enrolled ids are compared with the text saved by updateFingerData to choose between onChange and
 * onSucceed.
 */
package com.welrario.fingerprintcompat;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.hardware.fingerprint.Fingerprint;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 指纹识别：设备支持检测、识别弹窗与平台指纹识别、指纹变更检测
 */
public class FingerManager {

    public enum SupportResult {
        /** 设备没有指纹硬件 */
        DEVICE_UNSUPPORTED,
        /** 支持指纹但尚未录入 */
        SUPPORT_WITHOUT_DATA,
        SUPPORT
    }

    /**
     * The instance whose authentication is running, or null; stop clears it only while it still
     * points to that instance.
     */
    private static FingerManager sCurrent;

    private final Builder mBuilder;
    private CancellationSignal mCancellationSignal;
    private AlertDialog mDialog;
    /**
     * The activity that started the session, compared by stopListening.
     */
    private Activity mActivity;
    /**
     * Set by stop; the error and user-cancel paths check it so that a session already torn down
     * reports nothing more.
     */
    private boolean mStopped;

    private FingerManager(Builder builder) {
        mBuilder = builder;
    }

    public static Builder build() {
        return new Builder();
    }

    public static SupportResult checkSupport(Activity activity) {
        FingerprintManager manager = getManager(activity);
        // The manager is null on devices without the fingerprint feature. Hardware is checked
        // before enrolment, so a device without a sensor reports DEVICE_UNSUPPORTED, not
        // SUPPORT_WITHOUT_DATA.
        if (manager == null || !manager.isHardwareDetected()) {
            return SupportResult.DEVICE_UNSUPPORTED;
        }
        if (!manager.hasEnrolledFingerprints()) {
            return SupportResult.SUPPORT_WITHOUT_DATA;
        }
        return SupportResult.SUPPORT;
    }

    /**
     * 记录当前系统录入的指纹，之后识别成功时若录入发生变化则回调 onChange
     */
    public static void updateFingerData(Activity activity) {
        SharePreferenceUtil.saveData(activity, SharePreferenceUtil.KEY_FINGER_DATA, getFingerData(activity));
    }

    private static FingerprintManager getManager(Context context) {
        return (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    /**
     * The enrolment as the platform lists it: the sorted ids of the enrolled fingers. Adding,
     * removing or re-enrolling a finger changes it.
     */
    private static String getFingerData(Context context) {
        FingerprintManager manager = getManager(context);
        List<Integer> ids = new ArrayList<>();
        if (manager != null && manager.isHardwareDetected()) {
            for (Fingerprint fingerprint : manager.getEnrolledFingerprints()) {
                ids.add(fingerprint.getBiometricId());
            }
        }
        // Sorting keeps the text independent of the order in which the platform lists fingers,
        // e.g. ids 7 and 3 give "[3, 7]"; no sensor gives "[]".
        Collections.sort(ids);
        return ids.toString();
    }

    private static boolean isFingerDataChanged(Context context) {
        String saved = SharePreferenceUtil.getValue(context, SharePreferenceUtil.KEY_FINGER_DATA);
        // With nothing saved yet, a match counts as unchanged, so onChange can fire only after
        // updateFingerData has stored a list.
        return !TextUtils.isEmpty(saved) && !saved.equals(getFingerData(context));
    }

    /**
     * 弹出识别框并开始监听指纹
     */
    public void startListener(Activity activity) {
        // Only one session at a time: the previous one is torn down, which dismisses its dialog
        // and cancels its sensor wait.
        if (sCurrent != null) {
            sCurrent.stop();
        }
        sCurrent = this;
        mActivity = activity;
        final IonFingerCallback callback = mBuilder.callback;
        // The saved enrolment is read through the application when one was given, otherwise
        // through the activity.
        final Context context = mBuilder.application != null ? mBuilder.application : activity;
        // Both the negative button and a back-press cancel go to cancelByUser, which reports
        // closeActivity once.
        mDialog = new AlertDialog.Builder(activity)
                .setTitle(mBuilder.title)
                .setMessage(mBuilder.des)
                .setNegativeButton(mBuilder.negativeText, (dialog, which) -> cancelByUser())
                .setOnCancelListener(dialog -> cancelByUser())
                .create();
        mDialog.show();
        // A fresh signal for each session lets stop cancel exactly this authentication.
        mCancellationSignal = new CancellationSignal();
        // With no crypto object and flags 0, the match only proves that an enrolled finger was
        // used; it unlocks no key.
        getManager(activity).authenticate(null, mCancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                // Teardown comes before the callback, so the dialog is gone and sCurrent is
                // cleared by the time the caller acts.
                stop();
                if (callback == null) {
                    return;
                }
                if (isFingerDataChanged(context)) {
                    callback.onChange();
                } else {
                    callback.onSucceed();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                // A finger that does not match leaves the session running: the sensor keeps
                // listening and the dialog stays up.
                if (callback != null) {
                    callback.onFailed();
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // A cancel made by stop can come back here as an error; the flag keeps that from
                // reaching onError after a success or a user cancel.
                if (mStopped) {
                    return;
                }
                stop();
                if (callback != null) {
                    callback.onError(String.valueOf(errorCode), String.valueOf(errString));
                }
            }
        }, null);
    }

    /**
     * 识别页关闭时停止它发起的监听并关闭识别框
     */
    public static void stopListening(Activity activity) {
        // Checking the activity keeps a closing screen from ending a session that another screen
        // started later.
        if (sCurrent != null && sCurrent.mActivity == activity) {
            sCurrent.stop();
        }
    }

    private void cancelByUser() {
        if (mStopped) {
            return;
        }
        stop();
        if (mBuilder.callback != null) {
            mBuilder.callback.closeActivity();
        }
    }

    private void stop() {
        // Marked first, so callbacks triggered by the cancel below see the session as ended.
        mStopped = true;
        if (sCurrent == this) {
            sCurrent = null;
        }
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
        }
        // dismiss, unlike cancel, does not run the cancel listener, so teardown does not report
        // closeActivity.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * Every field is optional; the manager keeps a reference to this Builder, so setter calls made
     * after create still change it.
     */
    public static class Builder {
        private Application application;
        private String title;
        private String des;
        private String negativeText;
        /**
         * May be null; each place that reports a result checks it and then stays silent.
         */
        private IonFingerCallback callback;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDes(String des) {
            this.des = des;
            return this;
        }

        public Builder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public Builder setFingerCheckCallback(IonFingerCallback callback) {
            this.callback = callback;
            return this;
        }

        public FingerManager create() {
            return new FingerManager(this);
        }
    }
}
