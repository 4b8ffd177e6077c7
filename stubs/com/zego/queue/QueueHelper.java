// Stand-in for the Zego streaming SDK (not served by any registry): a plain stand-in, see README.
package com.zego.queue;

import android.app.Application;

import com.zego.zegoliveroom.ZegoLiveRoom;

/** Keeps the application the queue works in. */
public class QueueHelper {
    static Application sApplication;

    public static void init(ZegoLiveRoom.SDKContext context) {
        sApplication = context == null ? null : context.getAppContext();
    }
}
