/*
 * Connection settings for the Zego streaming service, read from JSON. The getters for app id, app
 * sign, domain and token URL substitute built-in defaults when the field is absent and store those
 * defaults back. User, room and stream ids are returned exactly as read and can be null.
 */
package com.renvoza.onewayvideo.bean;

public class ZegoConfigBean {
    private int appid;
    private String appSign;
    private String zegoDomainName;      // 推拉流服务器地址
    private String zegoLoginTokenUrl;   // token校验服务器向第三方申请的token地址
    private String userId;              // 用户

    private String roomId;
    private String streamId;

    public int getAppid() {
        // An id of 0, which is what an absent field leaves, counts as unset.
        if (appid == 0) {
            appid = 1234592;
        }
        return appid;
    }

    public String getAppSign() {
        if (appSign == null) {
            appSign = "12345678901234567890123456789012";
        }
        return appSign;
    }

    public String getZegoDomainName() {
        if (zegoDomainName == null) {
            zegoDomainName = "video.example:50004";
        }
        return zegoDomainName;
    }

    public String getZegoLoginTokenUrl() {
        if(zegoLoginTokenUrl==null){
            zegoLoginTokenUrl = "https://video.example:50004/logintoken";
        }
        return zegoLoginTokenUrl;
    }

    public String getUserId() {
        return userId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getStreamId() {
        return streamId;
    }

}
