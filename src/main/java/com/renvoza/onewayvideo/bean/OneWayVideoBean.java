package com.renvoza.onewayvideo.bean;

import android.text.TextUtils;

import com.renvoza.onewayvideo.utils.GsonUtil;

/**
 * 总的json数据
 */
public class OneWayVideoBean {
    private ZegoConfigBean zegoConfig;
    private UiLogicConfigBean uiLogicConfig;
    private BizConfigBean bizConfig;

    public ZegoConfigBean getZegoConfig() {
        if (zegoConfig == null) {
            zegoConfig = new ZegoConfigBean();
        }
        return zegoConfig;
    }

    public UiLogicConfigBean getUiLogicConfig() {
        if (uiLogicConfig == null) {
            uiLogicConfig = new UiLogicConfigBean();
        }
        return uiLogicConfig;
    }

    public BizConfigBean getBizConfig() {
        if (bizConfig == null) {
            bizConfig = new BizConfigBean();
        }
        return bizConfig;
    }

    /**
     * Null, empty or unparsable text throws NullPointerException instead of being parsed. Sections missing
     * from the JSON are created empty by the getters above, so those getters never return null.
     */
    public static OneWayVideoBean parse(String jsonText) throws NullPointerException {
        if (TextUtils.isEmpty(jsonText)) {
            throw new NullPointerException();
        }
        OneWayVideoBean bean = GsonUtil.fromJson2Object(jsonText, OneWayVideoBean.class);
        if (bean == null) {
            throw new NullPointerException();
        }
        return bean;
    }
}
