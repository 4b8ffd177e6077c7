/*
 * Turns an error string into a user-facing Chinese message by searching it for known negative
 * error codes.
 */
package com.renvoza.onelogin.config;

public class ErrorConfig {
    /**
     * 当前缺乏 SIM 卡，无法认证
     */
    public static final String OLErrorCode_20201 = "手机未插入 SIM 卡";
    /**
     * 蜂窝数据未打开，无法认证
     */
    public static final String OLErrorCode_20202 = "未开启蜂窝移动网络";
    /**
     * 当前 SIM 卡无法判断所属运营商
     */
    public static final String OLErrorCode_20203 = "未获取到正确的运营商";
    public static final String OLErrorCode_20207 = "WIFI 下请求切换网络失败";
    public static final String OLErrorCode_20106 = "手机号和SIM卡不匹配";
    /**
     * 当前无可用网络
     */
    public static final String OLErrorCode_20200 = "当前网络不可用";
    public static final String OLErrorCode_20407 = "获取移动运营商信息失败";
    public static final String OLErrorCode_20408 = "获取联通运营商信息失败";
    public static final String OLErrorCode_20409 = "获取电信运营商信息失败";

    public static final String OLERRORCODE_DEFUALT = "获取手机号失败";

    /**
     * Tests str against each code in a fixed order and returns the first match, so text holding
     * both -20200 and -20201 yields the -20200 message. With no match, the result is the default
     * message with code in parentheses, so code 500 gives 获取手机号失败(500). str must be non-null, and
     * code is used only in this default case.
     */
    public String check(String str,String code) {
        String desc = null;
        // contains matches anywhere in the text, so a longer number such as -201061 also selects
        // this message.
        if (str.contains("-20106")) {
            desc = OLErrorCode_20106;
        } else if (str.contains("-20200")) {
            desc = OLErrorCode_20200;
        } else if (str.contains("-20202")) {
            desc = OLErrorCode_20202;
        } else if (str.contains("-20203")) {//  WIFI 情况下 不会有sim卡，用这个不准确
            desc = OLErrorCode_20203;
        }else if (str.contains("-20407")) {
            desc = OLErrorCode_20407;//移动手机号提取失败
        }else if (str.contains("-20408")){
            desc = OLErrorCode_20408;//联通手机号提取失败
        }else if (str.contains("-20409")){
            desc = OLErrorCode_20409;//电信手机号提取失败
        }else if (str.contains("-20201")) {
            desc = OLErrorCode_20201;
        }else if (str.contains("-20207")) {
            desc = OLErrorCode_20207;
        } else {
            desc = OLERRORCODE_DEFUALT+ "("+code+")";
        }
        return desc;
    }
}
