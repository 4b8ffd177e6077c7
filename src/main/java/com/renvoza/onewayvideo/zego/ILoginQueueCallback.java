/*
 * Receives a queue login's result with the token used, and queue disconnection.
 */
package com.renvoza.onewayvideo.zego;

import com.renvoza.onewayvideo.zego.entity.BaseRet;

public interface ILoginQueueCallback {

    void onLoginQueue(BaseRet baseRet, String token);

    void onQueueDisconnect();
}
