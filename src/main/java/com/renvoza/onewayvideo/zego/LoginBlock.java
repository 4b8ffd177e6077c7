/*
 * Handler for one pending queue login, given its result and the latest token.
 */
package com.renvoza.onewayvideo.zego;

import com.renvoza.onewayvideo.zego.entity.BaseRet;

/**
 * 在回调拿到login的结果的时候，再给出额外的两个参数，这样的需要符合封装的基本准则，满足各种定制化的需求。
 */
public interface LoginBlock {

    void onLogin(BaseRet baseRet, String token);
}
