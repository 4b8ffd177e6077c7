/*
 * Stand-in for the Getui push SDK's GTIntentService (com.igexin.sdk, served by no registry): the
 * app's subclass receives the client id, pass-through messages and command results that PushService
 * and PushManager deliver, on the main thread.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

import java.io.Serializable;

/**
 * Only onReceiveClientId, onReceiveMessageData and onReceiveCommandResult are ever called in this
 * stub; the Getui SDK also reports the service pid, the online state, and notification arrivals
 * and clicks.
 */
public abstract class GTIntentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Serializable data = intent.getSerializableExtra(PushService.EXTRA_DATA);
            switch (intent.getIntExtra(PushService.EXTRA_TYPE, 0)) {
                case PushService.TYPE_CLIENT_ID:
                    onReceiveClientId(this, (String) data);
                    break;
                case PushService.TYPE_TRANSMIT:
                    onReceiveMessageData(this, (GTTransmitMessage) data);
                    break;
                case PushService.TYPE_COMMAND:
                    onReceiveCommandResult(this, (GTCmdMessage) data);
                    break;
                default:
                    break;
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public abstract void onReceiveServicePid(Context context, int pid);

    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
    }

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    public abstract void onNotificationMessageArrived(Context context, GTNotificationMessage msg);

    public abstract void onNotificationMessageClicked(Context context, GTNotificationMessage msg);
}
