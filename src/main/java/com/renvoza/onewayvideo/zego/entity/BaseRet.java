/*
 * Base for result objects that carry an integer code and a message, both fixed at construction and
 * supplied by subclasses through the protected constructor.
 */
package com.renvoza.onewayvideo.zego.entity;

/** @noinspection unused*/
public abstract class BaseRet {

    private final int mCode;
    private final String mMsg;

    protected BaseRet(int code, String msg) {
        mCode = code;
        mMsg = msg;
    }

    /**
     * Only code 0 counts as success, and every other value, including negatives, is a failure.
     */
    public boolean isSuccess() {
        return mCode == 0;
    }

    public int getCode() {
        return mCode;
    }

    public String getMsg() {
        return mMsg;
    }

    @Override
    public String toString() {
        return "ResultCode{" +
                "mCode=" + mCode +
                ", mMsg='" + mMsg + '\'' +
                '}';
    }
}
