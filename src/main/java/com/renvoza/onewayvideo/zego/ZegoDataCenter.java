/*
 * Holds process-wide connection settings and the user identity that ZGCommonHelper reads during
 * initialization. initDataCenter overwrites the mutable fields and has to run before initZegoSDK
 * for the new values to apply. Until then the static fields keep their built-in values.
 */
package com.renvoza.onewayvideo.zego;

import com.zego.zegoliveroom.entity.ZegoUser;

public class ZegoDataCenter {

    public static int APP_ID = 0;

    public static String APP_SIGN = "12345678901234567890123456789012";

    public static String DOMAIN_NAME = "video.example:50004";

    public static String LOGIN_TOKEN = "https://video.example:50004/logintoken";

    /**
     * The reference is final, but initDataCenter changes its userID and userName in place.
     */
    public static final ZegoUser ZEGO_USER = new ZegoUser();


    public static final boolean TEST_ENV = true;

    public static final boolean USE_HTTPS = true;

    public static final boolean USE_LOCAL_NETWORK = false;

    public static void initDataCenter(String userId, String userName, int appId, String appSign, String domainName, String loginToken) {
        ZEGO_USER.userID = userId;
        ZEGO_USER.userName = userName;

        APP_ID = appId;
        APP_SIGN = appSign;
        DOMAIN_NAME = domainName;
        LOGIN_TOKEN = loginToken;
    }
}
