/*
 * Adds the room login result, an error code and the room's streams, to the queue callbacks.
 */
package com.renvoza.onewayvideo.zego;

import com.zego.zegoliveroom.entity.ZegoStreamInfo;

public interface ILoginRoomCallback extends ILoginQueueCallback {

    // 跟onLoginQueue一样，因为考虑到到loginRoom这里没有进入排队这个逻辑，所以这里单独给出一个loginRoom回调，你也可以把这个回调做成和loginQueue
    void onLoginCompletion(int error, ZegoStreamInfo[] zegoStreamInfos);

}
