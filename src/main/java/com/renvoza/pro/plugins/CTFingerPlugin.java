/*
 * Bridges biometric verification to JavaScript through a proxy singleton. verifyBiometrics starts
 * a check on the Cordova activity and answers through one callback that turns each outcome into a
 * JSON string with a code and message. The other actions read or write the on/off setting, ask
 * whether biometrics are available, refresh enrolled data or tear the proxy down. doErrorNumber is
 * shared by every verification started on this plugin instance and counts failures until five are
 * reached.
 */
package com.renvoza.pro.plugins;

import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.welrario.fingerprintcompat.IonFingerCallback;
import com.welrario.fingerprintcompat.SharePreferenceUtil;
import com.welrario.fingerprintcompat.ui.CTBiometricCheckActivity;
import com.renvoza.fingermanager.CTFingerEnhanceProxy;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CTFingerPlugin extends CTBasePlugin {
    /**
     * 指纹失败5次
     */
    private int doErrorNumber = 0;

    /**
     * Exposes the current failure count; it resets to 0 on success and again when it reaches five.
     */
    public int getDoErrorNumber() {
        return doErrorNumber;
    }

    @Override
    protected void pluginInitialize() {
        super.pluginInitialize();
    }

    @Override
    public boolean execute(String action, final JSONArray args, final CallbackContext callbackContext) throws JSONException {
        if (!checkAction(action)) {
            return false;
        }
        if ("verifyBiometrics".equals(action)) {
            args.getString(0);
            // args[1] picks the mode: "2" sets ifBiomActive and leaves the stored switch
            // untouched; any other value, an empty one becoming "0", is first saved under
            // KEY_FINGERS_ON_OFF with ifBiomActive false.
            String switchTag = !TextUtils.isEmpty(args.getString(1)) ? args.getString(1) : "0";
            boolean ifBiomActive;
            if (switchTag.equals("2")) {
                ifBiomActive = true;
            } else {
                ifBiomActive = false;
                CTFingerEnhanceProxy.with()
                        .setSPInfo(cordova.getActivity(), SharePreferenceUtil.KEY_FINGERS_ON_OFF, switchTag);
            }
            // Each outcome below answers the same callbackContext; the codes sent are 200 success,
            // 101 five failures, 104 account switch, 105 biometric change, 106 cancel, 107 not
            // enabled, and on error whatever code the proxy gives.
            CTFingerEnhanceProxy.with().doFingerWithActivity(cordova.getActivity(), ifBiomActive, new IonFingerCallback() {
                @Override
                public void onSucceed() {
                    Toast.makeText(cordova.getActivity(), "验证成功", Toast.LENGTH_SHORT).show();
                    try {
                        // Success clears the failure count so the next verification starts from
                        // zero, then destroys the proxy after answering.
                        doErrorNumber = 0;
                        JSONObject object = new JSONObject();
                        object.put("code", "200");
                        object.put("message", "验证成功");
                        callbackContext.success(object.toString());
                        CTFingerEnhanceProxy.with().destroy();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailedFor5() {
                    try {
                        // This runs on every counted failure, but JavaScript is answered only when
                        // the count reaches five; for example, after four onFailed calls the count
                        // is 4 and nothing is sent, and the fifth sends code 101, resets to 0 and
                        // destroys the proxy.
                        doErrorNumber++;
                        if (doErrorNumber >= 5) {
                            doErrorNumber = 0;
                            JSONObject object = new JSONObject();
                            object.put("code", "101");
                            object.put("message", "错误达5次");
                            callbackContext.error(object.toString());
                            Toast.makeText(cordova.getActivity(), "验证失败5次", Toast.LENGTH_SHORT).show();
                            CTFingerEnhanceProxy.with().destroy();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void switchAccount() {
                    Toast.makeText(cordova.getActivity(), "切换账户", Toast.LENGTH_SHORT).show();
                    try {
                        JSONObject object = new JSONObject();
                        object.put("code", "104");
                        object.put("message", "切换账号");
                        callbackContext.error(object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed() {
                    // activityListener is a static field tested for null, so a failure with no
                    // check screen listening still reaches the counter.
                    if (CTBiometricCheckActivity.activityListener != null) {
                        CTBiometricCheckActivity.activityListener.onFailShow();
                    }
                    // Routes the failure into the shared counter rather than answering directly.
                    onFailedFor5();
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    try {
                        // On API levels above 28, error code "7" also counts toward the limit of
                        // five. The message is shown as a toast and the error reaches JavaScript
                        // either way.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                            if (errorCode.equals("7")) {
                                onFailedFor5();
                            }
                        }
                        JSONObject object = new JSONObject();
                        object.put("code", errorCode);
                        object.put("message", errorMessage);
                        Toast.makeText(cordova.getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                        callbackContext.error(object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void closeActivity() {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("code", "106");
                        object.put("message", "取消了识别");
                        // Cancel and the go-to-settings case both answer as errors, so JavaScript
                        // tells them apart only by code.
                        callbackContext.error(object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void goSettings() {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("code", "107");
                        object.put("message", "尚未开启指纹ID功能,跳转身份确认");
                        callbackContext.error(object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onChange() {
                    Toast.makeText(cordova.getActivity(), "这个指纹识别失败", Toast.LENGTH_SHORT).show();
                    try {
                        JSONObject object = new JSONObject();
                        object.put("code", "105");
                        object.put("message", "系统生物识别信息发生变化");
                        if (CTBiometricCheckActivity.activityListener != null) {
                            CTBiometricCheckActivity.activityListener.onChangedShow();
                        }
                        callbackContext.error(object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
            // Runs after doFingerWithActivity returns, so in mode "1" the update follows the start
            // of verification.
            if (switchTag.equals("1")) {
                CTFingerEnhanceProxy.with().updateFinger(cordova.getActivity());
            }
        } else if ("checkBiometricsSupport".equals(action)) {
            // Replies "1" or "0" in isSupport; description is always empty.
            boolean ifBiomChecked = CTFingerEnhanceProxy.with().ifFingerChecked(cordova.getActivity());
            try {
                JSONObject object = new JSONObject();
                object.put("isSupport", ifBiomChecked ? "1" : "0");
                object.put("description", "");
                callbackContext.success(object.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("setBiometricsUpdate".equals(action)) {
            // setBiometricsUpdate and doFinish send no callback to JavaScript.
            CTFingerEnhanceProxy.with().updateFinger(cordova.getActivity());
        } else if ("doFinish".equals(action)) {
            CTFingerEnhanceProxy.with().destroy();
        } else if ("setBiometricsOnOff".equals(action)) {
            args.getString(0);
            // Stores args[1] as given, with no default for an empty value unlike verifyBiometrics,
            // then acknowledges with an empty success.
            String switchTag = args.getString(1);
            CTFingerEnhanceProxy.with().setSPInfo(cordova.getActivity(), SharePreferenceUtil.KEY_FINGERS_ON_OFF, switchTag);
            callbackContext.success();

        } else if ("getBiometricsOnOff".equals(action)) {
            args.getString(0);
            // Reads the stored switch through the plugin context; the JSON reply carries it under
            // the key switch.
            String checkTag = CTFingerEnhanceProxy.with().getSPInfo(cordova.getContext(), SharePreferenceUtil.KEY_FINGERS_ON_OFF);
            try {
                JSONObject object = new JSONObject();
                object.put("switch", checkTag);
                callbackContext.success(object.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            // If building the JSON failed, this empty success is the only reply JavaScript gets.
            callbackContext.success();
        }
        // Unknown action names also return true without any callback.
        return true;

    }
}
