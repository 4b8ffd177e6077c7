/*
 * Posts work to the main thread. It uses a per-Activity main-looper Handler when the current
 * Activity from AppManager has registered one, and the app-wide APP_HANDLER otherwise.
 * registerHandler keeps at most one Handler per Activity in a synchronized map. unregisterHandler
 * drops that Activity's pending work and its map entry, so it pairs with registration over the
 * Activity's lifetime. Each post carries the current Activity as its token, which
 * removeCallbacksAndMessages(activity) can match.
 */
package com.renvoza.onewayvideo.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.os.HandlerCompat;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 线程工具类
 * <p>
 * Android线程封装类
 */
public class ThreadUtil {

    // Android 主线程Handler
    private static final Handler APP_HANDLER = new Handler(Looper.getMainLooper());

    // 当前界面Activity实例和对应主线程Handler使用哈希表进行存储
    private static final Map<Activity, Handler> HANDLER_MAP = Collections.synchronizedMap(new HashMap<>());

    /**
     * 注册主线程Handler
     */
    public static void registerHandler(Activity activity) {

        // 生命周期不正常时不进行注册
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // 若集合内不存在该Activity的Handler，则创建一个主线程Handler并存入集合
        Handler handler = HANDLER_MAP.get(activity);
        // Registering the same Activity twice keeps the first Handler.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
            HANDLER_MAP.put(activity, handler);
        }
    }

    /**
     * 反注册Handler
     */
    public static void unregisterHandler(Activity activity) {

        Handler handler = HANDLER_MAP.get(activity);

        // 如果是APP的主线程,传入当前界面的Activity将回调任务队列中绑定当前Activity的全部卸载
        if (handler == APP_HANDLER) {
            handler.removeCallbacksAndMessages(activity);
        } else if (handler != null) {
            // 如果是本线程创建的Handler则卸载全部的任务和回调
            handler.removeCallbacksAndMessages(null);
        }
        // Removal runs even for an Activity that was never registered, where it changes nothing.
        HANDLER_MAP.remove(activity);
    }

    /**
     * 运行主线程
     */
    public static void runOnUiThread(Runnable runnable) {
        // A zero delay still goes through postDelayed, so a call from the main thread is queued
        // rather than run inline.
        ThreadUtil.delayOnUiThread(runnable, 0);
    }

    /**
     * 设置延时在主线程运行
     */
    public static void delayOnUiThread(Runnable runnable, long delayMillis) {
        Handler handler = getMainLooperHandler();
        Activity activity = AppManager.currentActivity();

        // 如果调用的时候Handler所在线程是当前线程，则直接传入delayMillis执行
        if (Thread.currentThread() == handler.getLooper().getThread()) {
            // On the main thread the Handler takes the delay, so the caller returns at once.
            HandlerCompat.postDelayed(handler, runnable, activity, delayMillis);
        } else {
            // 否则线程睡眠一段时间后再执行
            try {
                // Off the main thread the calling thread itself blocks for delayMillis and then
                // posts with no delay; with runOnUiThread's zero delay it does not wait.
                Thread.sleep(delayMillis);
                HandlerCompat.postDelayed(handler, runnable, activity, 0);
            } catch (InterruptedException e) {
                // If the sleep is interrupted, the runnable is never posted.
                e.printStackTrace();
            }
        }
    }

    /**
     * 获得主线程Handler
     */
    private static Handler getMainLooperHandler() {
        // A null current Activity, or one never registered, finds no map entry and falls back to
        // APP_HANDLER.
        Activity activity = AppManager.currentActivity();
        Handler handler = HANDLER_MAP.get(activity);
        if (handler == null) {
            return APP_HANDLER;
        } else {
            return handler;
        }
    }
}
