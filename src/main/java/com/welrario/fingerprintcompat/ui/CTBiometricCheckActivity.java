/*
 * Full-screen activity that asks the user to pass a biometric check; CTFingerEnhanceProxy starts
 * the check, and its callback handles closing, switching account and opening settings. onCreate
 * requests the fingerprint permission, makes the system bars transparent, wires the buttons, and
 * shows a settings prompt when ifFingerChecked returns false. The check then starts in onCreate up
 * to Android 9, and on the second onResume above it. Back is disabled, so the activity ends only
 * through its buttons or dialogs, and onDestroy stops FingerManager listening.
 */
package com.welrario.fingerprintcompat.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.welrario.fingerprintcompat.FingerManager;
import com.welrario.fingerprintcompat.R;
import com.renvoza.fingermanager.CTFingerEnhanceProxy;

public class CTBiometricCheckActivity extends Activity {

  private static final int PERMS_REQUEST_CODE = 0x1001;
  /**
   * Counts onResume calls above Android 9; see onResume.
   */
  private int initCount = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ct_finger_activity);
    String[] perms = {"android.permission.USE_FINGERPRINT"};
    //如果运行sdk版本大于6.0则需要动态申请权限
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
      requestPermissions(perms, PERMS_REQUEST_CODE);
    }
    Window window = getWindow();
    window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    // 透明状态栏
    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);//添加Flag把状态栏设为可绘制模式
    window.setStatusBarColor(Color.TRANSPARENT);  //设置状态栏颜色为透明
    window.setNavigationBarColor(Color.TRANSPARENT);
    initView();
    actionListenerInit();
    checkBiometric();
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
      startBiometricCheck();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    //高版本延迟到第二次onResume时调起
    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && initCount++ == 1) {
      startBiometricCheck();
    }
  }

  @Override
  public void onBackPressed() {
    //不允许返回
  }

  /**
   * Intent extra read by checkViewByType; NORMAL is used when the extra is absent.
   */
  public static final String KEY_BIOMETRIC_TYPE = "key_biometric";
  public static final int VALUE_BIOMETRIC_FOR_NORMAL = 0;
  public static final int VALUE_BIOMETRIC_FOR_CHECK = 1;
  /**
   * Static, so every onCreate replaces it. Through the anonymous class it keeps a reference to the
   * activity that created it.
   */
  public static CTBiometricCheckActivityListener activityListener;

  private void actionListenerInit() {
    activityListener = new CTBiometricCheckActivityListener() {
      @Override
      public void onChangedShow() {
        // Cancel is hidden, so confirming is the only way out of this dialog, and confirming
        // finishes the activity.
        CheckDialog.build()
            .setDesTv("系统生物识别信息发生变化，识别失败")
            .setCancelTvVisible(false)
            .setSureListener(v -> CTBiometricCheckActivity.this.finish())
            .show(CTBiometricCheckActivity.this);
      }

      @Override
      public void onFailShow() {
        Toast.makeText(CTBiometricCheckActivity.this, "验证失败", Toast.LENGTH_SHORT).show();
      }
    };
  }

  @Override
  protected void onDestroy() {
    FingerManager.stopListening(this);
    super.onDestroy();
  }

  private void startBiometricCheck() {
    CTFingerEnhanceProxy.with().doFinger(this, CTFingerEnhanceProxy.with().getCheckCallback());
  }

  private void checkBiometric() {
    // Confirming this prompt calls goSettings and finishes. Up to Android 9, onCreate still calls
    // startBiometricCheck right after this method returns.
    if (!CTFingerEnhanceProxy.with().ifFingerChecked(this)) {
      createDialogFactory(this, v -> {
        CTFingerEnhanceProxy.with().getCheckCallback().goSettings();
        finish();
      })
          .show(CTBiometricCheckActivity.this);
    }
  }

  private void initView() {
    // Done first in onCreate, before checkBiometric and startBiometricCheck use the proxy.
    CTFingerEnhanceProxy.with().setActivity(this);
    findViewById(R.id.ct_biometric_back_btn).setOnClickListener(v -> {
      // The close and switch-account buttons notify the check callback only when one is set, then
      // finish either way.
      if (CTFingerEnhanceProxy.with().getCheckCallback() != null) {
        CTFingerEnhanceProxy.with().getCheckCallback().closeActivity();
      }
      finish();
    });
    findViewById(R.id.ct_biometric_change_btn).setOnClickListener(v -> {
      if (CTFingerEnhanceProxy.with().getCheckCallback() != null) {
        CTFingerEnhanceProxy.with().getCheckCallback().switchAccount();
      }
      finish();
    });
    findViewById(R.id.ct_biometric_verify_btn).setOnClickListener(v -> startBiometricCheck());
    checkViewByType();
  }

  private void checkViewByType() {
    // NORMAL hides the close button, CHECK hides the switch-account button, and any other value
    // leaves both visible.
    int type = getIntent().getIntExtra(KEY_BIOMETRIC_TYPE, VALUE_BIOMETRIC_FOR_NORMAL);
    if (type == VALUE_BIOMETRIC_FOR_NORMAL) {
      findViewById(R.id.ct_biometric_back_btn).setVisibility(View.INVISIBLE);
    } else if (type == VALUE_BIOMETRIC_FOR_CHECK) {
      findViewById(R.id.ct_biometric_change_btn).setVisibility(View.INVISIBLE);
    }
  }

  /**
   * Cancel stays visible by default, so this dialog can be dismissed without calling the listener.
   */
  public CheckDialog createDialogFactory(Context context, View.OnClickListener sureListener) {
    return CheckDialog.build()
        .setSureTv("身份确认")
        .setSureListener(sureListener)
        .setDesTv("尚未开启指纹ID功能,请前往系统设置");
  }

  public interface CTBiometricCheckActivityListener {
    void onChangedShow();

    void onFailShow();
  }

}
