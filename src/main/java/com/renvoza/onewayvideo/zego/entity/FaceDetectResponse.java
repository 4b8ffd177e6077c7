/*
 * Parsed face-detection reply: isDetectFace is true only when error_no is 0, and error_info
 * carries the reply's text.
 */
package com.renvoza.onewayvideo.zego.entity;

public class FaceDetectResponse {
    private String error_info;
    private int error_no;

    public String getErrorInfo() {
        return error_info;
    }

    public boolean isDetectFace() {
        return error_no == 0;
    }
}
