/*
 * Receives push SDK callbacks in a service. A transmitted message that is not a repeat gets a
 * feedback call, and its payload, decoded as text, is posted to a main-thread Handler. The Handler
 * wraps the text in a GeTuiPushMessage and hands it to the GeTuiSdk singleton. Command results go
 * to CommandResultMessage, and the other callbacks only log. The Handler exists from onCreate
 * until onDestroy.
 */
package com.renvoza.getuisdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public class GeTuiIntentService extends GTIntentService {

    private static final String TAG = "TAG";
    /**
     * Created in onCreate and nulled in onDestroy; onReceiveMessageData uses it between the two.
     */
    private Handler mHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        // Bound to the main looper, so payload handling and updatePushMessage run on the main
        // thread whichever thread delivered the message.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                Object object = msg.obj;
                if (object == null) {
                    return;
                }
                Log.e(TAG, "payloadData -> " + object);
                GeTuiPushMessage pushMessage = new GeTuiPushMessage(object.toString(), false);
                GeTuiSdk.getInstance().updatePushMessage(pushMessage);
            }
        };
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Removing every callback and message drops any payload that was queued but not yet
            // handled.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
    
    @Override
    public void onReceiveServicePid(Context context, int pid) {
        Log.e(TAG, "onReceiveServicePid -> " + pid);
    }

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        super.onReceiveMessageData(context, msg);
        if (msg == null) {
            return;
        }
        // A repeated delivery stops here, before any feedback is sent or payload posted, so it
        // produces neither a second feedback call nor a second payload.
        if (msg.isRepeatMessage()) {
            return;
        }
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        
        // feedback
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        // The returned flag is only logged; the payload is posted whether the feedback call
        // succeeded or not.
        Log.e(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));
        
        byte[] payload = msg.getPayload();
        if (payload != null) {
            // new String decodes with the platform default charset, which is UTF-8 on Android; a
            // null payload posts nothing.
            Message message = mHandler.obtainMessage(0, new String(payload));
            mHandler.sendMessage(message);
        }
    }
    
    @Override
    public void onReceiveClientId(Context context, String clientid) {
        Log.e(TAG, "onReceiveClientId -> clientId = " + clientid);
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        Log.e(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        // The service itself is passed as the Context, so the result strings resolve against its
        // resources.
        CommandResultMessage.handleResult(this, cmdMessage);
    }

    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {
        handleNotification("onNotificationMessageArrived", msg);
    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {
        handleNotification("onNotificationMessageClicked", msg);
    }

    /**
     * Both notification callbacks share this log line, told apart by the type prefix.
     */
    private void handleNotification(String type, GTNotificationMessage msg) {
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();
        String title = msg.getTitle();
        String content = msg.getContent();
        Log.e(TAG, type + " -> appId = " + appid + ", taskId = "
                + taskid + ", messageId = " + messageid + ", packageName = "
                + pkg + ", clientId = " + cid + ", title = "
                + title + ", content = " + content);
    }
}
