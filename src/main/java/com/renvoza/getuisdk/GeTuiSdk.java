package com.renvoza.getuisdk;

import android.app.Activity;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

/**
 * 个推SDK工具类
 */
@SuppressWarnings("unused")
public class GeTuiSdk {

     private static final String TAG = "TAG";

     /**
      * 单例模式
      * @return 实例对象
      */
     public static GeTuiSdk getInstance() {
          // The holder class is loaded on first call, so the instance is created lazily and once,
          // even across threads.
          return GeTuiSdkInstance.INSTANCE;
     }

     /**
      * postValue may be called from any thread. Observers run on the main thread, and several
      * posts before dispatch deliver only the last value.
      */
     private final MutableLiveData<GeTuiPushMessage> mMessageLiveData = new MutableLiveData<>();

     /**
      * 私有构造方法，防止外部调用
      */
     private GeTuiSdk() {
     }

     /**
      * 单例对象
      */
     private static class GeTuiSdkInstance {
          private static final GeTuiSdk INSTANCE = new GeTuiSdk();
     }

     /*----------------------------------------- 对外接口方法 -------------------------------------------*/

     /**
      * 初始化
      * @param context 全局上下文
      */
     public String initialize(Context context) {
          if (context == null) {
               // Only a null context is rejected. The success text below does not depend on what
               // PushManager.initialize does.
               return "个推SDK初始化失败，Context is null";
          }
          PushManager.getInstance().initialize(context);
          return "个推SDK初始化成功";
     }

     /**
      * 获取SDK版本号
      * @param context 全局上下文
      * @return 当前SDK版本号
      */
     public String getVersion(Context context) {
          return PushManager.getInstance().getVersion(context);
     }

     /**
      * 设置标签，如果标签用","分隔则会被拆分为多个标签
      * @param context 全局上下文
      * @param originalTagText 标签字符串，多个标签间用","分隔
      * @return 设置结果
      */
     public String setTag(Context context, String originalTagText) {
          // Uses the same "sn" default that the overload applies to an empty sn.
          return setTag(context, originalTagText, "sn");
     }

     /**
      * 设置标签，如果标签用","分隔则会被拆分为多个标签
      * @param context 全局上下文
      * @param originalTagText 标签字符串，多个标签间用","分隔
      * @param sn 自定义的SN编号
      * @return 设置结果
      */
     public String setTag(Context context, String originalTagText, String sn) {
          // 检查格式和个数
          if (TextUtils.isEmpty(originalTagText)) {
               // Unlike initialize, context must be non-null here because it is needed for the
               // message.
               return context.getString(R.string.tag_empty);
          }
          // split drops trailing empties and does not trim. "a,,b" gives three tags with an empty
          // middle one, "a, b" keeps " b", and "," gives an empty array.
          String[] tagTexts = originalTagText.split(",");
          int tagsLength = tagTexts.length;
          if (tagsLength == 0) {
               return context.getString(R.string.tag_empty);
          }
          Tag[] tags = new Tag[tagsLength];
          for (int i = 0; i < tagsLength; i++) {
               Tag tag = new Tag();
               tag.setName(tagTexts[i]);
               tags[i] = tag;
          }
          // 未指定SN时添加默认值
          sn = TextUtils.isEmpty(sn) ? "sn" : sn;
          // 设置SDK标签
          int code = PushManager.getInstance().setTag(context, tags, sn);
          // 根据返回值，处理不同结果
          switch (code) {
               case 0:
                    return context.getString(R.string.add_tag_success);

               case 20001:
                    return context.getString(R.string.add_tag_error_count);

               case 20002:
                    return context.getString(R.string.add_tag_error_frequency);

               case 20006:
                    return context.getString(R.string.add_tag_error_null);

               default:
                    return context.getString(R.string.add_tag_unknown_exception);
          }
     }

     /**
      * 设置静默时间（24小时制）
      * @param context 全局上下文
      * @param beginHour 静默开始时间
      * @param duration 持续时间
      */
     public boolean setSilentTime(Context context, int beginHour, int duration) {
          // Passed straight to PushManager. Ranges for beginHour and duration are not checked
          // here.
          return PushManager.getInstance().setSilentTime(context, beginHour, duration);
     }

     /**
      * 终止个推SDK的所有功能，业务不需要推送后调用
      * @param context 全局上下文
      */
     public String turnOffPush(Context context) {
          PushManager.getInstance().turnOffPush(context);
          return "推送已关闭";
     }

     /**
      * 重新启动SDK工作，业务需要推送后调用
      * @param context 全局上下文
      */
     public String turnOnPush(Context context) {
          PushManager.getInstance().turnOnPush(context);
          return "推送已开启";
     }

     /**
      * 获取当前推送状态，{@link #turnOnPush(Context)}或者{@link #turnOffPush(Context)}是否被调用过
      * @param context 全局上下文
      * @return 是否开启
      */
     public boolean isPushTurnedOn(Context context) {
          return PushManager.getInstance().isPushTurnedOn(context);
     }

     /**
      * 推送消息反馈
      * @param context 全局上下文
      * @param taskId 消息任务ID
      * @param messageId 消息ID
      * @param actionId 操作ID
      */
     public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
          return PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, actionId);
     }

     /**
      * 获取应用在个推SDK的标识
      * @param context 全局上下文
      * @return 标识ID
      */
     public String getClientId(Context context) {
          return PushManager.getInstance().getClientid(context);
     }

     /**
      * 绑定别名接口
      * @param context 全局上下文
      * @param alias 别名
      */
     public boolean bindAlias(Context context, String alias) {
          // The alias is logged at error level in every build.
          Log.e(TAG, "调用绑定别名接口， alias = " + alias);
          return PushManager.getInstance().bindAlias(context, alias);
     }

     /**
      * 解绑别名接口
      * @param context 全局上下文
      * @param alias 别名
      * @param isSelf false 表示此解绑关系解除所有设备-别名关系；true 表示此解绑关系仅解除当前设备-别名关系
      */
     public boolean unbindAlias(Context context, String alias, boolean isSelf) {
          Log.e(TAG, "调用解绑别名接口， alias = " + alias);
          return PushManager.getInstance().unBindAlias(context, alias, isSelf);
     }

     /*---------------------------------- 个推消息监听器管理 -----------------------------------*/

     /**
      * 注册url监听器
      * @param observer url监听器
      */
     public void registerUrlObserver(Observer<GeTuiPushMessage> observer) {
          // observeForever ignores lifecycles. The singleton holds the observer until
          // unregisterUrlObserver is called, and a new observer receives the latest message at
          // once if one exists.
          mMessageLiveData.observeForever(observer);
     }

     /**
      * 取消注册url监听器
      * @param observer url监听器
      */
     public void unregisterUrlObserver(Observer<GeTuiPushMessage> observer) {
          mMessageLiveData.removeObserver(observer);
     }

     /**
      * 显示一个推送消息通知
      * @param activity Activity对象
      * @param param 消息透传参数
      */
     public void showNotification(Activity activity, String param) {
          // The calling activity's own class becomes the tap target. activity must be non-null
          // because getClass runs before any null check.
          GeTuiNotificationManager.showNotification(activity, activity.getClass(), param);
     }

     /**
      * 接收到个推透传消息时，更新接收消息监听器
      * @param message 推送消息封装
      */
     public void updatePushMessage(GeTuiPushMessage message) {
          // Safe to call from the push service thread, since postValue hands off to the main
          // thread.
          mMessageLiveData.postValue(message);
     }
}
