/*
 * Throttles Cordova actions by name: checkAction records when each name last passed and refuses a
 * repeat within one second.
 */
package com.renvoza.pro.plugins;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaPlugin;

public class CTBasePlugin extends CordovaPlugin {

    private final Map<String, Long> mActionTimeMillisMap = new HashMap<>();

    private final static long DIFF_TIME_MILLIS = 1000l;

    protected final boolean checkAction(String action) {
        Long lastTimeMillis = mActionTimeMillisMap.get(action);
        long currentTimeMillis = System.currentTimeMillis();
        if (lastTimeMillis == null) {
            lastTimeMillis = 0l;
        }
        // Strict test: a repeat 1000 ms later fails and one 1001 ms later passes; a rejected call
        // does not reset the timer.
        if (currentTimeMillis - lastTimeMillis > DIFF_TIME_MILLIS) {
            mActionTimeMillisMap.put(action, currentTimeMillis);
            return true;
        } else {
            return false;
        }
    }
}
