/*
 * Builds and posts a system notification for a push payload. showNotification registers a channel
 * on Android O and later, then createNotificationBuilder fills in a builder, attaching a
 * PendingIntent from createPendingIntent that reopens the given Activity with the raw payload, and
 * using NotificationMessage.parse to turn the JSON payload into a title and text. One
 * seconds-based request code serves as both the PendingIntent request code and the notification
 * tag, while the notification ID stays fixed. If the payload does not parse, the notification is
 * still posted, with no title or text.
 */
package com.renvoza.getuisdk;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息通知管理类
 */
public class GeTuiNotificationManager {

    /**
     * 通知ID
     */
    private static final int NOTIFICATION_ID = 1024;
    /**
     * 通知渠道id
     */
    private static final String NOTIFICATION_CHANNEL_ID = "ct_app_enterprise";
    /**
     * 通知渠道名称
     */
    private static final String NOTIFICATION_CHANNEL_NAME = "重要消息";
    /**
     * 通知渠道描述
     */
    private static final String NOTIFICATION_CHANNEL_DESCRIPTION = "用于接收示例通重要的推送消息";

    /**
     * 显示一个通知
     * @param context 上下文
     * @param clazz 点击通知后需要启动的页面
     * @param param 透传参数
     * @param <T> Point Activity
     */
    public static <T extends Activity> void showNotification(Context context, Class<T> clazz, String param) {
        // A null context returns before any work, so nothing is posted.
        if (context == null) return;
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from API 26, so on older devices no channel is
        // registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // 创建通知渠道
            createNotificationChannel(notificationManager);
        }
        // requestCode字段
        final int requestCode = (int) (System.currentTimeMillis() / 1000);

        // requestCode is the current epoch time in whole seconds, so 5999 ms gives 5; it keys the
        // PendingIntent and, as text, the notification tag.
        NotificationCompat.Builder builder = createNotificationBuilder(context, requestCode, clazz, param);
        // Because NOTIFICATION_ID is fixed at 1024, the tag tells notifications apart: calls in
        // different seconds stack, but two calls in the same second share tag and ID, so the later
        // one replaces the earlier.
        String tag = String.valueOf(requestCode);
        NotificationManagerCompat.from(context).notify(tag, NOTIFICATION_ID, builder.build());
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void createNotificationChannel(NotificationManager notificationManager) {
        // The channel is built with IMPORTANCE_HIGH, but setImportance below lowers it to
        // IMPORTANCE_DEFAULT before registration, so DEFAULT is what the system receives.
        NotificationChannel channel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, NOTIFICATION_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(NOTIFICATION_CHANNEL_DESCRIPTION);
        channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);
    }

    private static <T extends Activity> NotificationCompat.Builder createNotificationBuilder(Context context, int requestCode, Class<T> clazz, String param) {
        // Auto-cancel removes the notification when it is tapped; a small icon must be set before
        // posting, and the channel ID matches the one createNotificationChannel registers.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setAutoCancel(true)
                .setWhen(System.currentTimeMillis())
                .setShowWhen(true)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setSmallIcon(R.mipmap.ic_launcher);

        builder.setContentIntent(createPendingIntent(context, requestCode, clazz, param));

        // A null result (empty payload, bad JSON, unknown type or missing field) leaves the title
        // and text unset.
        NotificationMessage messageBean = NotificationMessage.parse(param);
        if (messageBean != null) {
            builder.setContentTitle(messageBean.getTitle());
            builder.setContentText(messageBean.getContent());
        }
        return builder;
    }

    private static <T extends Activity> PendingIntent createPendingIntent(Context context, int requestCode, Class<T> clazz, String param) {
        Intent intent = new Intent(context, clazz);
        // NEW_TASK lets the intent start from a non-Activity context; CLEAR_TOP reuses an existing
        // instance of clazz by clearing the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("param", param);
        intent.putExtra("isSystem", true);

        // FLAG_UPDATE_CURRENT makes a PendingIntent with the same request code and an equal intent
        // take the newest extras; FLAG_IMMUTABLE is added from API 23, where it exists, so
        // receivers cannot alter the intent.
        int flag = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flag |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flag);
    }

    /**
     * Maps the payload's integer type field to fixed title and text, filling in values from the
     * payload for types 1 and 2.
     */
    private static class NotificationMessage {
        private static final int TYPE_XYQS = 0;
        private static final int TYPE_CZTZ = 1;
        private static final int TYPE_KHTZ = 2;

        private final String title;
        private final String content;

        private NotificationMessage(String title, String content) {
            this.title = title;
            this.content = content;
        }

        public String getTitle() {
            return title;
        }

        public String getContent() {
            return content;
        }

        /**
         * 解析组装通知消息
         * @param param 透传参数
         * @return {@link NotificationMessage}
         */
        public static NotificationMessage parse(String param) {
            // An empty or null payload yields null. Invalid JSON, or a type that is missing or
            // cannot be read as an int, lands in the catch and also yields null, as does any type
            // other than 0, 1 or 2 falling out of the switch.
            if (TextUtils.isEmpty(param)) return null;
            try {
                JSONObject jsonObject = new JSONObject(param);
                // 获取消息的类型
                int type = jsonObject.getInt("type");
                switch (type) {
                    case TYPE_XYQS:
                        // 协议签署
                        return createXyqsMessage();
                    case TYPE_CZTZ:
                        // 出资通知
                        return createCztzMessage(jsonObject);
                    case TYPE_KHTZ:
                        // 开户通知
                        return createKhtzMessage(jsonObject);
                }
            } catch (JSONException ignored) {
            }
            return null;
        }

        private static NotificationMessage createXyqsMessage() {
            String title = "协议签署";
            String content = "您有一份协议需要签署，点此查看详情>>";
            return new NotificationMessage(title, content);
        }

        private static NotificationMessage createCztzMessage(JSONObject jsonObject) {
            try {
                // For example, {"type":1,"amount":"500"} puts 500 into the text. getString also
                // turns a numeric amount into text, and a missing amount returns null.
                String amount = jsonObject.getString("amount");
                String title = "出资通知";
                String content = "您有一笔" + amount + "元的金额待出资，点此查看详情>>";
                return new NotificationMessage(title, content);
            } catch (JSONException ignored) {
            }
            return null;
        }

        private static final String FORMAT_KHTZ_SUCCESS = "尊敬的%s先生/女士，您在示例证券的账户已开立成功。点击了解详情>>";
        private static final String FORMAT_KHTZ_FAILURE = "尊敬的%s先生/女士，您在示例证券提交的开户申请未通过，请尽快重新提交。点击了解详情>>";
        private static NotificationMessage createKhtzMessage(JSONObject jsonObject) {
            try {
                String subType = jsonObject.getString("subType");

                String title;
                String format;
                // subType is matched without regard to case, so open_account_success also selects
                // the success wording; any other value returns null before name is read.
                if ("OPEN_ACCOUNT_SUCCESS".equalsIgnoreCase(subType)) {
                    // 开户成功
                    title = "开户成功";
                    format = FORMAT_KHTZ_SUCCESS;
                } else if ("OPEN_ACCOUNT_FAILURE".equalsIgnoreCase(subType)) {
                    // 开户失败
                    title = "开户失败";
                    format = FORMAT_KHTZ_FAILURE;
                } else {
                    return null;
                }

                // name fills the %s slot, so name "X" puts X into the greeting; a missing name
                // throws and returns null.
                String name = jsonObject.getString("name");
                String content = String.format(Locale.getDefault(), format, name);

                return new NotificationMessage(title, content);
            } catch (JSONException ignored) {
            }
            return null;
        }
    }
}
