package com.renvoza.app;

import android.arch.lifecycle.Observer;
import android.os.Bundle;

import com.renvoza.getuisdk.GeTuiPushMessage;
import com.renvoza.getuisdk.GeTuiSdk;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
    /** The last message given a notification: a new observer is handed it again, and it is not posted twice. */
    private static GeTuiPushMessage notifiedMessage;
    private final Observer<GeTuiPushMessage> pushObserver = message -> {
        if (message != notifiedMessage) {
            notifiedMessage = message;
            GeTuiSdk.getInstance().showNotification(this, message.getParam());
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GeTuiSdk.getInstance().registerUrlObserver(pushObserver);
        loadUrl(launchUrl);
    }

    @Override
    public void onDestroy() {
        GeTuiSdk.getInstance().unregisterUrlObserver(pushObserver);
        super.onDestroy();
    }
}
