package com.renvoza.onewayvideo.zego.entity;

/**
 * The recorder's answer to a start request: code 200 when recording, the record id that stops it
 * and the URL the recording will have.
 */
public class ZegoStartRecordResponse {
    private int code;
    private String recordId;
    private String url;

    public int getCode() {
        return code;
    }

    public String getRecordId() {
        return recordId;
    }

    public String getUrl() {
        return url;
    }
}
