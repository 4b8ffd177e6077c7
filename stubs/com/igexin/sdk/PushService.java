/*
 * Stand-in for the Getui push SDK's PushService (com.igexin.sdk, served by no registry). It is the
 * push channel of the stand-in: a message delivered to it as an Intent (EXTRA_PAYLOAD, EXTRA_TASK_ID,
 * EXTRA_MESSAGE_ID) is handed, while push is initialised and on, to the GTIntentService subclass that
 * the app's manifest declares, as a GTTransmitMessage; a message id seen before is marked as repeat.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

public class PushService extends Service {
    public static final String EXTRA_PAYLOAD = "payload";
    public static final String EXTRA_TASK_ID = "taskid";
    public static final String EXTRA_MESSAGE_ID = "messageid";
    static final String EXTRA_TYPE = "gt_type";
    static final String EXTRA_DATA = "gt_data";
    static final int TYPE_CLIENT_ID = 1;
    static final int TYPE_TRANSMIT = 2;
    static final int TYPE_COMMAND = 3;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PushManager manager = PushManager.getInstance();
        if (intent != null && intent.hasExtra(EXTRA_MESSAGE_ID) && manager.getClientid(this) != null
                && manager.isPushTurnedOn(this)) {
            String messageId = intent.getStringExtra(EXTRA_MESSAGE_ID);
            SharedPreferences prefs = PushManager.prefs(this);
            Set<String> seen = new HashSet<>(prefs.getStringSet("seen", new HashSet<>()));
            boolean repeat = !seen.add(messageId);
            prefs.edit().putStringSet("seen", seen).apply();
            String payload = intent.getStringExtra(EXTRA_PAYLOAD);
            deliver(this, TYPE_TRANSMIT, new GTTransmitMessage(intent.getStringExtra(EXTRA_TASK_ID), messageId,
                    payload == null ? null : payload.getBytes(StandardCharsets.UTF_8), repeat));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Starts the app's GTIntentService subclass with one callback's data. */
    static void deliver(Context context, int type, Serializable data) {
        Class<?> target = intentService(context);
        if (target != null) {
            context.startService(new Intent(context, target).putExtra(EXTRA_TYPE, type).putExtra(EXTRA_DATA, data));
        }
    }

    private static Class<?> intentService(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES);
            for (ServiceInfo service : info.services == null ? new ServiceInfo[0] : info.services) {
                try {
                    Class<?> type = Class.forName(service.name);
                    if (GTIntentService.class.isAssignableFrom(type)) {
                        return type;
                    }
                } catch (ClassNotFoundException ignored) {
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return null;
    }
}
