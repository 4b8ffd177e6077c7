/*
 * Wraps a fingerprint library behind one shared proxy instance. Callers check device support
 * first, then either run the library's fingerprint prompt on an Activity or launch
 * CTBiometricCheckActivity, after storing the callback where getCheckCallback can return it. An
 * Activity registered with setActivity is finished by destroy, which also drops the shared
 * instance so the next with() builds a fresh one. The proxy also opens the system settings screen
 * and passes key/value reads and writes to SharePreferenceUtil.
 */
package com.renvoza.fingermanager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

import com.welrario.fingerprintcompat.FingerManager;
import com.welrario.fingerprintcompat.IonFingerCallback;
import com.welrario.fingerprintcompat.SharePreferenceUtil;
import com.welrario.fingerprintcompat.ui.CTBiometricCheckActivity;

public class CTFingerEnhanceProxy {

    private static volatile CTFingerEnhanceProxy instance = null;

    private Activity activity;

    private IonFingerCallback checkCallback;

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * saw null from creating two instances, and the volatile field makes the finished object
     * visible to other threads.
     */
    public static CTFingerEnhanceProxy with() {
        if (instance == null) {
            synchronized (CTFingerEnhanceProxy.class) {
                if (instance == null) {
                    instance = new CTFingerEnhanceProxy();
                }
            }
        }
        return instance;
    }

    private CTFingerEnhanceProxy() {
    }

    public IonFingerCallback getCheckCallback() {
        return checkCallback;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 查询指纹是否存在
     */
    public boolean ifFingerChecked(Activity activity) {
        // Below API 23 (M) nothing is checked, and false is returned without a toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only SUPPORT gives true; an unsupported device or one with no enrolled fingerprint
            // shows a short toast and falls through to false.
            switch (FingerManager.checkSupport(activity)) {
                case DEVICE_UNSUPPORTED:
                    Toast.makeText(activity, "您的设备不支持指纹", Toast.LENGTH_SHORT).show();
                    break;
                case SUPPORT_WITHOUT_DATA:
                    Toast.makeText(activity, "请在系统录入指纹后再验证", Toast.LENGTH_SHORT).show();
                    break;
                case SUPPORT:
                    return true;
            }
        }
        return false;
    }

    /**
     * 对外指纹检测
     */
    public void doFinger(Activity activity, IonFingerCallback callback) {
        // When the check fails the callback is never invoked, so the caller sees only the toast.
        if (!ifFingerChecked(activity)) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //开始验证
            FingerManager.build()
                    .setApplication(activity.getApplication())
                    .setTitle("本人识别验证")
                    .setDes("请按下指纹")
                    .setNegativeText("取消")
                    .setFingerCheckCallback(callback)
                    .create()
                    .startListener(activity);
        }
    }

    public void doFingerWithActivity(Context context, boolean isOpen, IonFingerCallback callback) {
        // Stored before the screen starts so that screen can fetch it through getCheckCallback; a
        // later call replaces it.
        checkCallback = callback;
        // isOpen true selects the normal flow, false selects the check flow, passed to the screen
        // as an extra.
        int type = isOpen ? CTBiometricCheckActivity.VALUE_BIOMETRIC_FOR_NORMAL : CTBiometricCheckActivity.VALUE_BIOMETRIC_FOR_CHECK;
        Intent intent = new Intent(context, CTBiometricCheckActivity.class);
        intent.putExtra(CTBiometricCheckActivity.KEY_BIOMETRIC_TYPE, type);
        context.startActivity(intent);
    }

    /**
     * 更新指纹
     */
    public void updateFinger(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FingerManager.updateFingerData(activity);
        }
    }

    /**
     * 释放资源
     */
    public void destroy() {
        // The registered Activity is finished only once, because the field is cleared after
        // finish.
        if (activity != null) {
            activity.finish();
            activity = null;
        }
        // Clearing the instance makes the next with() create a new proxy; the stored callback is
        // dropped along with the old one.
        instance = null;
    }

    /**
     * 跳转设置页面
     */
    public void doSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        context.startActivity(intent);
    }

    /**
     * shareperference取值存值
     */
    public String getSPInfo(Context context, String key) {
        return SharePreferenceUtil.getValue(context, key);
    }

    public void setSPInfo(Context context, String key, String value) {
        SharePreferenceUtil.saveData(context, key, value);
    }
}
