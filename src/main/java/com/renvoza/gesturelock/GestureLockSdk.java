package com.renvoza.gesturelock;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.util.Log;

import com.renvoza.gesturelock.ui.GestureLockSettingActivity;
import com.renvoza.gesturelock.ui.GestureLockVerifyActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

/**
 * 手势密码管理类
 */
public class GestureLockSdk {

    private static final boolean ENABLE_LOG = true;
    private static final String SP_GESTURE_LOCK = "GestureLock";
    private static volatile GestureLockCallback sCallback;

    @IntDef({VerifyType.VERIFY_TYPE_LOGIN, VerifyType.VERIFY_TYPE_EDIT})
    @Retention(RetentionPolicy.SOURCE)
    public @interface VerifyType {
        int VERIFY_TYPE_LOGIN = 0x01;
        int VERIFY_TYPE_EDIT = 0x02;
    }

    public static GestureLockCallback getCallback() {
        return sCallback;
    }

    public static void release() {
        sCallback = null;
    }

    /**
     * 设置手势密码
     *
     * @param context  上下文
     * @param account  账号
     * @param callback 手势密码回调
     */
    public static void setValidateGesturePassword(Context context, String account, GestureLockCallback callback) {
        sCallback = callback;
        setValidateGesturePassword(context, VerifyType.VERIFY_TYPE_LOGIN, account);
    }

    /**
     * 修改手势密码
     *
     * @param context  上下文
     * @param account  账号
     * @param callback 手势密码回调
     */
    public static void editGesturePassword(Context context, String account, GestureLockCallback callback) {
        sCallback = callback;
        setValidateGesturePassword(context, VerifyType.VERIFY_TYPE_EDIT, account);
    }

    private static void setValidateGesturePassword(Context context, @VerifyType int verifyType, String account) {
        final String password = loadPassword(context, account);
        if (TextUtils.isEmpty(password)) {
            GestureLockSettingActivity.start(context, account);
        } else {
            GestureLockVerifyActivity.start(context, verifyType, account);
        }
    }

    /**
     * 重置手势密码
     *
     * @param context  上下文
     * @param account  账号
     * @param callback 手势密码回调
     */
    public static void resetGesturePassword(Context context, String account, GestureLockCallback callback) {
        try {
            resetPassword(context, account);
            callback.callback(GestureLockCallback.CODE_SUCCESS, context.getString(R.string.gl_message_reset_success));
        } catch (Exception e) {
            callback.callback(GestureLockCallback.CODE_NOT_MODIFY_SUCCESS, e.getMessage());
        }
    }

    /**
     * 重置手势密码
     *
     * @param context 上下文
     * @param account 账号
     */
    public static void resetPassword(Context context, String account) {
        getSharedPreferences(context).edit().remove(account).apply();
    }

    /**
     * 保存手势密码
     *
     * @param context  上下文
     * @param account  账号
     * @param password 手势密码
     */
    public static void savePassword(Context context, String account, String password) {
        getSharedPreferences(context).edit().putString(account, encrypt(password)).apply();
    }

    private static SharedPreferences sSharedPreferences;

    private static SharedPreferences getSharedPreferences(Context context) {
        if (sSharedPreferences == null) {
            sSharedPreferences = context.getSharedPreferences(SP_GESTURE_LOCK,
                    Context.MODE_PRIVATE);
        }
        return sSharedPreferences;
    }

    /**
     * 读取手势密码
     *
     * @param context 上下文
     * @param account 账号
     * @return 手势密码
     */
    public static String loadPassword(Context context, String account) {
        final String password = getSharedPreferences(context).getString(account, "");
        return decrypt(password);
    }

    private static final String ALGORITHM = "AES";
    private static final String CIPHER_MODE = "AES/PKCS5Padding";

    private static String encrypt(String originalText) {
        if (TextUtils.isEmpty(originalText)) {
            return originalText;
        }
        return doFinal(createCipher(Cipher.ENCRYPT_MODE), originalText);
    }

    private static String decrypt(String encryptText) {
        if (TextUtils.isEmpty(encryptText)) {
            return encryptText;
        }
        return doFinal(createCipher(Cipher.DECRYPT_MODE), encryptText);
    }

    private static String doFinal(Cipher cipher, String originalText) {
        if (cipher == null) {
            return originalText;
        }
        final byte[] originalBytes = originalText.getBytes();
        try {
            final byte[] resultBytes = cipher.doFinal(originalBytes);
            return new String(resultBytes);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
            return originalText;
        }
    }

    private static Cipher createCipher(int mode) {
        Cipher cipher = null;
        try {
            final SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG");
            final byte[] mask = "GestureLockEncryptMask".getBytes();
            secureRandom.setSeed(mask);

            final KeyGenerator kgen = KeyGenerator.getInstance(ALGORITHM);
            kgen.init(128, secureRandom);

            final SecretKey key = kgen.generateKey();
            cipher = Cipher.getInstance(CIPHER_MODE);
            cipher.init(mode, key);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException e) {
            e.printStackTrace();
        }
        return cipher;
    }

    public static void log(String msg) {
        if (ENABLE_LOG) {
            Log.e("TAG", msg);
        }
    }
}
