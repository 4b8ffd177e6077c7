// Stand-in for the Zego streaming SDK (not served by any registry): a plain stand-in, see README.
package com.zego.queue;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * The queue service: a user logs in with the token the app fetched for them. An empty token is
 * refused with the token error code; results come on the main thread.
 */
public class Queue {
    /** The service's code for a wrong login token. */
    static final int LOGIN_TOKEN_ERROR = 10000102;
    private static final Queue INSTANCE = new Queue();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private QueueDelegate delegate;
    private int userType = -1;

    public static Queue sharedQueue() {
        return INSTANCE;
    }

    public void setQueueDelegate(QueueDelegate delegate) {
        this.delegate = delegate;
    }

    public void start(int userType) {
        this.userType = userType;
    }

    public void userLogin(String token) {
        int error = userType < 0 || TextUtils.isEmpty(token) ? LOGIN_TOKEN_ERROR : 0;
        QueueDelegate target = delegate;
        mainHandler.post(() -> {
            if (target != null) {
                target.onUserLogin(error);
            }
        });
    }

    public void userLogout() {
    }

    public void stop() {
        userType = -1;
        delegate = null;
    }
}
