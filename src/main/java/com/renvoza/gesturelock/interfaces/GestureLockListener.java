/*
 * Receives the stages of one gesture from the lock view: start, each change of touched cell
 * indices, completion and clearing.
 */
package com.renvoza.gesturelock.interfaces;

import java.util.List;

/**
 * 回调是否触屏，或者触屏路径变化
 */
public interface GestureLockListener {

    void onStarted();

    /**
     * 触摸点改变
     *
     * @param touchIndexList 触摸点
     */
    void onChanged(List<Integer> touchIndexList);

    void onCompleted(List<Integer> touchIndexList);

    void onCleared();
}
