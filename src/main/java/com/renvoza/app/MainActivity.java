package com.renvoza.app;

import android.arch.lifecycle.Observer;
import android.os.Bundle;

import com.renvoza.getuisdk.GeTuiPushMessage;
import com.renvoza.getuisdk.GeTuiSdk;

import org.apache.cordova.CordovaActivity;

public class MainActivity extends CordovaActivity {
    private final Observer<GeTuiPushMessage> pushObserver = message -> GeTuiSdk.getInstance().showNotification(this, message.getParam());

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
