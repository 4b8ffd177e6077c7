/*
 * Generic result callback: typed data on success, a message string on failure.
 */
package com.renvoza.onewayvideo.interfaces;

public interface RequestCallback<T> {
    void onSuccess(T data);

    void onFailure(String errorMsg);
}
