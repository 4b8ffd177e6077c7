// Stand-in for the Youtu SDK framework's logger (the SDK is not served by any registry):
// writes to android.util.Log and hands each line to an optional listener.
package com.tencent.youtu.sdkkitframework.common;

import android.util.Log;

public class YtLogger {
    public interface IYtLoggerListener {
        void log(String tag, String logWithDebugScript);
    }

    private static int logLevel = 4;
    private static IYtLoggerListener listener;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setLoggerListener(IYtLoggerListener l) {
        listener = l;
    }

    public static void d(String tag, Object msg) {
        write(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, Object msg) {
        write(Log.INFO, tag, msg);
    }

    public static void w(String tag, Object msg) {
        write(Log.WARN, tag, msg);
    }

    public static void e(String tag, Object msg) {
        write(Log.ERROR, tag, msg);
    }

    // Levels 1 (errors only) .. 4 (debug and above); lower priorities are dropped.
    private static void write(int priority, String tag, Object msg) {
        if (Log.ERROR - priority >= logLevel) {
            return;
        }
        String text = String.valueOf(msg);
        Log.println(priority, tag, text);
        IYtLoggerListener l = listener;
        if (l != null) {
            l.log(tag, text);
        }
    }
}
