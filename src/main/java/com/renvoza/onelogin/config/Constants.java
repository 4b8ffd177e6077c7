package com.renvoza.onelogin.config;

/**
 * 一键登录配置：应用 ID 与服务地址由插件 init 写入
 */
public class Constants {
    /**
     * 一键登录应用 ID
     */
    public static String APP_ID_OL;
    /**
     * 一键登录服务地址（不带结尾的 "/"）
     */
    public static String BASE_URL_OL;
    /**
     * 校验手机号的服务地址，由应用自己的服务端提供
     */
    public static String CHECK_PHONE_URL;
}
