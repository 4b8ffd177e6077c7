/*
 * Receives either a parsed result of type T or a failure message.
 */
package com.renvoza.onewayvideo.zego;

public interface IRequestCallback<T> {

    void onSuccess(T t);

    void onFailure(String failedMsg);
}
