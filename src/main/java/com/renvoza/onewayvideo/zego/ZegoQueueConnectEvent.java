/*
 * Integer codes matched against the event argument of the queue delegate's onConnectState in
 * ZGCommonHelper.
 */
package com.renvoza.onewayvideo.zego;

/**
 * Of these codes, DISCONNECT and KICK_OUT both lead to onQueueDisconnect, and REENTER_QUEUE_FAILED
 * is only logged.
 */
public class ZegoQueueConnectEvent {
    /**
     * 被踢出
     */
    public final static int KICK_OUT = -1;

    /**
     * 重连
     */
    public final static int RECONNECT = 1;

    /**
     * 暂时中断连接，sdk正在尝试重新连接
     */
    public final static int TEMP_BROKEN = 2;

    /**
     * 连接断开
     */
    public final static int DISCONNECT = 3;

    /**
     * 尝试重连失败，重新进入QUEUE失败
     */
    public final static int REENTER_QUEUE_FAILED = 11;
}
