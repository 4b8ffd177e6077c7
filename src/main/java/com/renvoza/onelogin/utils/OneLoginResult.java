package com.renvoza.onelogin.utils;

/**
 * 一键登录自定义结果
 */
public abstract class OneLoginResult {
    /**
     * 授权流程结束
     */
    public void onResult() {
    }

    /**
     * 取号成功
     *
     * @param response 取号结果 JSON
     */
    public void onResult(String response) {
    }

    /**
     * 请求失败
     *
     * @param result 错误信息
     */
    public void onErrorResult(String result) {
    }
}
