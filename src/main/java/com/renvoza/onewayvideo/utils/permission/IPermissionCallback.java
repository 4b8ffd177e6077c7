/*
 * Receives the outcome of a permission request: all granted, or not.
 */
package com.renvoza.onewayvideo.utils.permission;

public interface IPermissionCallback {

    /**
     * 被授予全部权限
     */
    void onGrantedAll();

    /**
     * 拒绝
     */
    void onDenied();
}
