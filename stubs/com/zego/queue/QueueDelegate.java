// Stand-in for the Zego streaming SDK (not served by any registry): a plain stand-in, see README.
package com.zego.queue;

import java.util.ArrayList;

public interface QueueDelegate {
    void onUserLogin(int errorCode);

    void onQueueList(int errorCode, ArrayList<QueueInfo> queues);

    void onQueueUpdated(int type, int seq, QueueInfo queue);

    void onConnectState(int event, int errorCode);
}
