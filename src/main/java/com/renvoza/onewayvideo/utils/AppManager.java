/*
 * Tracks the SDK's live activities in a static stack with the newest on top, and pairs each add or
 * finish with ThreadUtil handler registration. addActivity pushes non-null activities and
 * currentActivity peeks at the top. The finish methods remove entries and call finish() only on
 * activities that are not already finishing. finishAllActivity pops every entry, and exit finishes
 * them all and then ends the process.
 */
package com.renvoza.onewayvideo.utils;

import android.app.Activity;
import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.Stack;

public class AppManager {
    private static final Stack<Activity> ACTIVITY_STACK = new Stack<>();

    private AppManager() {

    }

    public static void addActivity(Activity activity) {
        if (activity != null) {
            ACTIVITY_STACK.push(activity);
        }
        ThreadUtil.registerHandler(activity);
    }

    @Nullable
    public static Activity currentActivity() {
        if (ACTIVITY_STACK.empty()) {
            return null;
        }
        return ACTIVITY_STACK.lastElement();
    }

    public static void finishCurrentActivity() {
        finishActivity(currentActivity());
    }

    public static void finishActivity(Activity activity) {
        if (activity != null) {
            // Removed before finish() is called, so when BaseActivity.finish calls back into this
            // method there is nothing left to remove, and isFinishing() stops a second finish().
            ACTIVITY_STACK.remove(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        ThreadUtil.unregisterHandler(activity);
    }

    public static void finishActivity(Class<? extends Activity> clazz) {
        // 遍历副本，finishActivity 会从栈中移除元素
        for (Activity activity : new ArrayList<>(ACTIVITY_STACK)) {
            // Only an exact class match is finished; instances of subclasses of clazz stay open.
            if (activity.getClass().equals(clazz)) {
                finishActivity(activity);
            }
        }
    }

    public static void finishAllActivity() {
        // The size is read once before popping; when a popped BaseActivity calls back into
        // finishActivity during finish(), remove finds nothing because the entry is already gone.
        for (int i = 0, size = ACTIVITY_STACK.size(); i < size; i++) {
            Activity activity = ACTIVITY_STACK.pop();
            if (activity != null) {
                activity.finish();
            }
        }
        if (!ACTIVITY_STACK.empty()) {
            ACTIVITY_STACK.clear();
        }
    }

    public static void exit() {
        try {
            finishAllActivity();
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(0);
        } catch (Exception ignored) {

        }
    }
}
