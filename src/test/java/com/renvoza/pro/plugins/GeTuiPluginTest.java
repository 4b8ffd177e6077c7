/*
 * Checks the push plugin and the services behind it under Robolectric. The plugin's actions answer
 * text that the tests search. Results from the push SDK arrive as started services instead: the
 * test takes each one, checks that it is GeTuiIntentService, runs it by hand and reads what it
 * logs under the tag TAG. GeTuiNotificationManager turns a message's JSON payload into a
 * notification whose title and text depend on the message type. Clearing the started services
 * keeps an earlier start from being taken by mistake.
 */
package com.renvoza.pro.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;
import com.renvoza.app.CordovaHost;
import com.renvoza.app.MainActivity;
import com.renvoza.getuisdk.GeTuiIntentService;
import com.renvoza.getuisdk.GeTuiNotificationManager;
import com.renvoza.getuisdk.GeTuiPushService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;


@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.renvoza.pro.plugins") // the repeat guard then reads the clock the test moves
public class GeTuiPluginTest {
    private CordovaHost host;
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        host = new CordovaHost();
    }

    private String call(String action, String args) {
        return host.callPastGuard("GeTuiPlugin", action, args);
    }

    /** Runs the next service the app started (the stand-in's channel into GeTuiIntentService). */
    private Intent runNextService() {
        // A null here, when nothing was started, fails on getComponent, so the caller must have
        // caused a start.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(GeTuiIntentService.class.getName(), intent.getComponent().getClassName());
        run(GeTuiIntentService.class, intent);
        return intent;
    }

    private static <T extends Service> void run(Class<T> type, Intent intent) {
        // Runs onCreate, then one onStartCommand with flags 0 and start id 1, so the service
        // handles exactly that intent.
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    @Test
    public void initializeGivesAClientIdAndVersion() {
        assertTrue(call("initialize", "[]").contains("个推SDK初始化成功"));
        runNextService();
        // The client id logged by the intent service must match the one PushManager reports.
        assertTrue(ShadowLog.getLogsForTag("TAG").toString().contains("clientId = " + PushManager.getInstance().getClientid(app)));
        assertTrue(call("getClientId", "[]").contains("[\"" + PushManager.getInstance().getClientid(app) + "\"]"));
        assertTrue(call("getVersion", "[]").contains("[\"" + PushManager.getInstance().getVersion(app) + "\"]"));
    }

    @Test
    public void pushCanBeTurnedOffAndOn() {
        call("initialize", "[]");
        assertTrue(call("turnOffPush", "[]").contains("推送已关闭"));
        // isPushTurnedOn answers a one-element JSON array that follows the last turnOff or turnOn
        // call.
        assertTrue(call("isPushTurnedOn", "[]").contains("[false]"));
        assertTrue(call("turnOnPush", "[]").contains("推送已开启"));
        assertTrue(call("isPushTurnedOn", "[]").contains("[true]"));
    }

    @Test
    public void setTagAnswersTheResultTextAndTheCommandResultReachesItsText() {
        call("initialize", "[]");
        // Clears the service that initialize started, so that runNextService takes the one setTag
        // causes.
        shadowOf(app).clearStartedServices();
        assertTrue(call("setTag", "[\"a,b\"]").contains("设置标签成功"));
        runNextService();
        assertTrue(ShadowLog.getLogsForTag("TAG").toString().contains("setTagResult sn = sn, code = 0, text = 设置标签成功"));
        // An empty tag and a missing argument give two different error texts.
        assertTrue(call("setTag", "[\"\"]").contains("标签不能为空"));
        assertTrue(call("setTag", "[]").contains("输入参数错误"));
    }

    @Test
    public void setSilentTimeChecksItsRanges() {
        call("initialize", "[]");
        assertTrue(call("setSilentTime", "[22, 8]").contains("静默时间设置成功"));
        // Hour 25 is out of range and fails. A missing second value is a parameter error instead.
        assertTrue(call("setSilentTime", "[25, 8]").contains("静默时间设置失败"));
        assertTrue(call("setSilentTime", "[22]").contains("输入参数错误"));
    }

    @Test
    public void aliasAndFeedbackCommandsAreSent() {
        call("initialize", "[]");
        assertTrue(call("bindAlias", "[\"u1\"]").contains("[true]"));
        assertTrue(call("unbindAllAlias", "[\"u1\"]").contains("[true]"));
        assertTrue(call("unbindSelfAlias", "[\"u1\"]").contains("[true]"));
        // sendFeedbackMessage takes a task id, a message id and an action number, here 90001.
        assertTrue(call("sendFeedbackMessage", "[\"t1\", \"m1\", 90001]").contains("[true]"));
        assertTrue(call("bindAlias", "[]").contains("输入参数错误"));
    }

    @Test
    public void aPushedMessageReachesTheServiceTheObserverAndANotification() {
        call("initialize", "[]");
        shadowOf(app).clearStartedServices();
        // The message id is what marks the second run further down as a repeat.
        Intent push = new Intent(app, GeTuiPushService.class)
                .putExtra(PushService.EXTRA_PAYLOAD, "{\"type\":1,\"amount\":1000}")
                .putExtra(PushService.EXTRA_TASK_ID, "t1")
                .putExtra(PushService.EXTRA_MESSAGE_ID, "m1");
        notifications().cancelAll();
        run(GeTuiPushService.class, push);
        runNextService(); // the message
        runNextService(); // the feedback's command result
        assertTrue(ShadowLog.getLogsForTag("TAG").toString().contains("actionId = 90001, result = 0"));
        // The notification is posted only once the host's queued work has run.
        host.idle();
        assertEquals("出资通知", title(latestNotification()));
        notifications().cancelAll();
        new CordovaHost().idle(); // the launcher opened again: the same message is not posted again
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());

        shadowOf(app).clearStartedServices();
        // On the repeat only one intent service is started, so after running it nothing is left to
        // take.
        run(GeTuiPushService.class, push); // the same message id again is a repeat: dropped
        runNextService();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void notificationTextsFollowTheMessageType() {
        assertNotification("协议签署", "您有一份协议需要签署，点此查看详情>>", "{\"type\":0}");
        assertNotification("出资通知", "您有一笔1000元的金额待出资，点此查看详情>>", "{\"type\":1,\"amount\":1000}");
        assertNotification("开户成功", "尊敬的张三先生/女士，您在示例证券的账户已开立成功。点击了解详情>>",
                "{\"type\":2,\"subType\":\"open_account_success\",\"name\":\"张三\"}");
        assertNotification("开户失败", "尊敬的张三先生/女士，您在示例证券提交的开户申请未通过，请尽快重新提交。点击了解详情>>",
                "{\"type\":2,\"subType\":\"OPEN_ACCOUNT_FAILURE\",\"name\":\"张三\"}");
        // An unknown subtype, a type 1 payload without amount, type 3 and non-JSON text still post
        // a notification, but one with neither title nor text. The two subtypes recognised here
        // are given once in lower case and once in upper case.
        assertNotification(null, null, "{\"type\":2,\"subType\":\"OTHER\",\"name\":\"张三\"}");
        assertNotification(null, null, "{\"type\":1}");
        assertNotification(null, null, "{\"type\":3}");
        assertNotification(null, null, "not json");
    }

    private void assertNotification(String title, String text, String param) {
        notifications().cancelAll();
        GeTuiNotificationManager.showNotification(app, MainActivity.class, param);
        Notification notification = latestNotification();
        assertEquals(title, title(notification));
        CharSequence content = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        assertEquals(text, content == null ? null : content.toString());
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification latestNotification() {
        java.util.List<Notification> all = shadowOf(notifications()).getAllNotifications();
        // Throws when nothing was posted, so every case checked here must post a notification.
        return all.get(all.size() - 1);
    }

    private static String title(Notification notification) {
        CharSequence title = notification.extras.getCharSequence(Notification.EXTRA_TITLE);
        return title == null ? null : title.toString();
    }
}
