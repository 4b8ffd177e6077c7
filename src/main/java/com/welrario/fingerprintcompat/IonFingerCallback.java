package com.welrario.fingerprintcompat;

/**
 * 指纹识别结果回调
 */
public interface IonFingerCallback {

    /**
     * 识别成功
     */
    void onSucceed();

    /**
     * 识别失败达到5次
     */
    void onFailedFor5();

    /**
     * 切换账号
     */
    void switchAccount();

    /**
     * 指纹不匹配（每次）
     */
    void onFailed();

    /**
     * 系统返回的错误，错误码以文本传递（如锁定为"7"）
     */
    void onError(String errorCode, String errorMessage);

    /**
     * 用户取消识别
     */
    void closeActivity();

    /**
     * 前往设置（未录入指纹）
     */
    void goSettings();

    /**
     * 指纹信息自上次记录后发生变化
     */
    void onChange();
}
