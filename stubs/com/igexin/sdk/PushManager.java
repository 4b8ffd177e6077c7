/*
 * Stand-in for the Getui push SDK's PushManager (com.igexin.sdk, served by no registry). A plain
 * stand-in of a push service on one device: it keeps the push state (on/off, client id, tags, alias,
 * silent time) in the app's preferences and hands command results to the app's GTIntentService
 * through PushService. It talks to no push server.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private static final String VERSION = "standin-1.0";
    private static final int MAX_TAGS = 200;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("igexin_standin", Context.MODE_PRIVATE);
    }

    /** The first initialisation makes the client id and turns push on; later ones keep the state. */
    public void initialize(Context context) {
        String cid = getClientid(context);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("cid", cid).putBoolean("on", true).apply();
        }
        PushService.deliver(context, PushService.TYPE_CLIENT_ID, cid);
    }

    public String getVersion(Context context) {
        return VERSION;
    }

    public String getClientid(Context context) {
        return prefs(context).getString("cid", null);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("on", true).apply();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("on", false).apply();
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("on", false);
    }

    /** 0 when kept; 20006 for no tag or an empty one, 20001 for too many, 20004 before initialize. */
    public int setTag(Context context, Tag[] tags, String sn) {
        if (tags == null || tags.length == 0) {
            return 20006;
        }
        if (tags.length > MAX_TAGS) {
            return 20001;
        }
        StringBuilder names = new StringBuilder();
        for (Tag tag : tags) {
            if (tag == null || TextUtils.isEmpty(tag.getName())) {
                return 20006;
            }
            names.append(names.length() == 0 ? "" : ",").append(tag.getName());
        }
        if (getClientid(context) == null) {
            return 20004;
        }
        prefs(context).edit().putString("tags", names.toString()).apply();
        PushService.deliver(context, PushService.TYPE_COMMAND, new SetTagCmdMessage(sn, "0"));
        return 0;
    }

    /** beginHour 0 to 23 and duration 0 to 23 hours (0 ends the silent time). */
    public boolean setSilentTime(Context context, int beginHour, int duration) {
        if (beginHour < 0 || beginHour > 23 || duration < 0 || duration > 23) {
            return false;
        }
        prefs(context).edit().putInt("silentBegin", beginHour).putInt("silentDuration", duration).apply();
        return true;
    }

    /** Action ids 90001 to 90999 are the app's own. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        String cid = getClientid(context);
        if (cid == null || TextUtils.isEmpty(taskId) || TextUtils.isEmpty(messageId)
                || actionId < 90001 || actionId > 90999) {
            return false;
        }
        PushService.deliver(context, PushService.TYPE_COMMAND, new FeedbackCmdMessage(context.getPackageName(),
                taskId, String.valueOf(actionId), "0", cid, System.currentTimeMillis()));
        return true;
    }

    public boolean bindAlias(Context context, String alias) {
        if (getClientid(context) == null || TextUtils.isEmpty(alias)) {
            return false;
        }
        prefs(context).edit().putString("alias", alias).apply();
        PushService.deliver(context, PushService.TYPE_COMMAND, new BindAliasCmdMessage(newSn(), "0"));
        return true;
    }

    /** This device keeps one alias, so unbinding it for all devices or for this one both drop it here. */
    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (getClientid(context) == null || TextUtils.isEmpty(alias)) {
            return false;
        }
        if (alias.equals(prefs(context).getString("alias", null))) {
            prefs(context).edit().remove("alias").apply();
        }
        PushService.deliver(context, PushService.TYPE_COMMAND, new UnBindAliasCmdMessage(newSn(), "0"));
        return true;
    }

    private static String newSn() {
        return String.valueOf(System.currentTimeMillis());
    }
}
