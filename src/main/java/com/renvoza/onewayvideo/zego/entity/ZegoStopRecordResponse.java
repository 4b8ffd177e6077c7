package com.renvoza.onewayvideo.zego.entity;

/**
 * The recorder's answer to a stop request: code 200 when the record id was stopped.
 */
public class ZegoStopRecordResponse {
    private int code;

    public int getCode() {
        return code;
    }
}
