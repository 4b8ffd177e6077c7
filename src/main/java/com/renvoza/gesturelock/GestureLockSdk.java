/*
 * Entry point for gesture passwords, stored per account in a private SharedPreferences file. The
 * set and edit calls keep the callback in a static field, then open the setting screen when the
 * account has no readable password and the verify screen otherwise; those screens report back
 * through getCallback. Passwords are encrypted with AES-GCM under a key held in the Android key
 * store and saved as a Base64 IV and Base64 cipher text joined by a colon. A value that fails to
 * decrypt reads as null, which the routing treats like having no password.
 */
package com.renvoza.gesturelock;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.support.annotation.IntDef;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.renvoza.gesturelock.ui.GestureLockSettingActivity;
import com.renvoza.gesturelock.ui.GestureLockVerifyActivity;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

/**
 * 手势密码管理类
 */
public class GestureLockSdk {

    private static final boolean ENABLE_LOG = true;
    private static final String SP_GESTURE_LOCK = "GestureLock";
    /**
     * Only one callback is held, so a new request replaces the previous one; volatile lets screens
     * on other threads see the latest value.
     */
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
        // The public set entry opens verification in login mode; the edit entry uses edit mode.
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
        // isEmpty is true for null and "", so an unreadable stored value also leads to the setting
        // screen.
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
        // Any exception raised inside the try is reported as CODE_NOT_MODIFY_SUCCESS with the
        // exception's message, which may be null.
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
        // apply updates the in-memory preferences at once and writes to disk later; removing a
        // missing account does nothing.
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
        // An empty password is stored unchanged because encrypt returns it as is; if encryption
        // fails, putString receives null, which the SharedPreferences editor treats as removing
        // the key.
        getSharedPreferences(context).edit().putString(account, encrypt(password)).apply();
    }

    /**
     * Cached from whichever context arrives first; later contexts are used only to reach this
     * cached instance.
     */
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
        // A missing key yields "", which decrypt returns unchanged, so an account without a
        // password loads as "".
        final String password = getSharedPreferences(context).getString(account, "");
        return decrypt(password);
    }

    private static final String ALGORITHM = "AES";
    private static final String CIPHER_MODE = "AES/GCM/NoPadding";
    private static final String KEY_STORE = "AndroidKeyStore";
    private static final String KEY_ALIAS = "GestureLockKey";
    /**
     * Stored values are the Base64 IV, this separator, then the Base64 cipher text.
     */
    private static final String IV_SEPARATOR = ":";

    private static String encrypt(String originalText) {
        // null and "" pass through without touching the key store.
        if (TextUtils.isEmpty(originalText)) {
            return originalText;
        }
        // A null IV lets the cipher generate a fresh random IV, read back with getIV below.
        final Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, null);
        final byte[] resultBytes = doFinal(cipher, originalText.getBytes(StandardCharsets.UTF_8));
        if (resultBytes == null) {
            return null;
        }
        // NO_WRAP keeps each part on one line, and Base64 output never contains a colon, so
        // decrypt's split gets exactly two parts, e.g. "<iv>:<cipher>".
        return Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + IV_SEPARATOR
                + Base64.encodeToString(resultBytes, Base64.NO_WRAP);
    }

    /**
     * A value that cannot be decrypted gives null: no password is known for the account.
     */
    private static String decrypt(String encryptText) {
        if (TextUtils.isEmpty(encryptText)) {
            return encryptText;
        }
        // The separator is a plain colon in the regex; any value that does not split into exactly
        // two parts gives null.
        final String[] parts = encryptText.split(IV_SEPARATOR);
        if (parts.length != 2) {
            return null;
        }
        // The first part supplies the IV for the cipher, the second is the data; a failed setup or
        // a failed tag check gives null.
        final byte[] resultBytes = doFinal(createCipher(Cipher.DECRYPT_MODE, Base64.decode(parts[0], Base64.NO_WRAP)),
                Base64.decode(parts[1], Base64.NO_WRAP));
        return resultBytes == null ? null : new String(resultBytes, StandardCharsets.UTF_8);
    }

    /**
     * A null cipher from a failed setup is carried through as a null result instead of an
     * exception.
     */
    private static byte[] doFinal(Cipher cipher, byte[] originalBytes) {
        if (cipher == null) {
            return null;
        }
        try {
            return cipher.doFinal(originalBytes);
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The key is made once in the Android key store and never leaves it. Decryption takes the IV
     * that encryption stored beside the cipher text.
     */
    private static Cipher createCipher(int mode, byte[] iv) {
        try {
            final KeyStore keyStore = KeyStore.getInstance(KEY_STORE);
            // The Android key store must be loaded, with null, before aliases can be queried.
            keyStore.load(null);
            // The key is generated only on first use and reused under the same alias afterwards;
            // values saved under an earlier key cannot be decrypted once the alias is replaced.
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                final KeyGenerator kgen = KeyGenerator.getInstance(ALGORITHM, KEY_STORE);
                kgen.init(new KeyGenParameterSpec.Builder(KEY_ALIAS,
                        KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                        .build());
                kgen.generateKey();
            }
            final SecretKey key = (SecretKey) keyStore.getKey(KEY_ALIAS, null);
            final Cipher cipher = Cipher.getInstance(CIPHER_MODE);
            if (iv == null) {
                cipher.init(mode, key);
            } else {
                // Decryption must use the IV stored with the cipher text, with a 128-bit
                // authentication tag length.
                cipher.init(mode, key, new GCMParameterSpec(128, iv));
            }
            return cipher;
        } catch (GeneralSecurityException | IOException | IllegalArgumentException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static void log(String msg) {
        // Messages are logged at error level under the tag "TAG" while ENABLE_LOG is true.
        if (ENABLE_LOG) {
            Log.e("TAG", msg);
        }
    }
}
