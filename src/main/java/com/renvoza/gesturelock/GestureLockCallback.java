/*
 * Result codes sent with a message through the single callback method: 100 to 104 report failure
 * or cancellation, 200 success and -1 any other error.
 */
package com.renvoza.gesturelock;

public interface GestureLockCallback {
    /**
     * 忘记密码
     */
    int CODE_FORGET_PASSWORD = 100;
    /**
     * 输错次数达到最大值
     */
    int CODE_MAX_WRONG_TIMES = 101;
    /**
     * 修改不成功
     */
    int CODE_NOT_MODIFY_SUCCESS = 102;
    /**
     * 用户取消
     */
    int CODE_USER_CANCEL = 103;
    /**
     * 切换账号
     */
    int CODE_SWITCH_ACCOUNT = 104;
    /**
     * 成功
     */
    int CODE_SUCCESS = 200;
    /**
     * 其他异常
     */
    int CODE_OTHER = -1;

    void callback(int code, String message);
}
