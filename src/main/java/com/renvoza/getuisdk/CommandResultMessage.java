/*
 * Turns command results from the push SDK into log lines. handleResult picks a handler from the
 * action value together with the message's runtime type. The tag and alias handlers map the result
 * code string to a string resource and log it with the serial number. The feedback handler logs
 * the receipt fields as received. Nothing is returned, and a message that matches no branch is
 * dropped without a log.
 */
package com.renvoza.getuisdk;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.message.BindAliasCmdMessage;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.igexin.sdk.message.UnBindAliasCmdMessage;

class CommandResultMessage {
    
    private static final String TAG = "TAG";
    
    /**
     * The private constructor keeps the class to its static helpers.
     */
    private CommandResultMessage() {
    }
    
    static void handleResult(Context context, GTCmdMessage commandMsg) {
        if (commandMsg == null) {
            return;
        }
        // Each branch needs both the action value and the matching subclass, so a message whose
        // type disagrees with its action falls through unlogged.
        int action = commandMsg.getAction();
        if (action == 10009 && commandMsg instanceof SetTagCmdMessage) {
            // 设置标签结果
            setTagResult(context, (SetTagCmdMessage) commandMsg);
        } else if (action == 10010 && commandMsg instanceof BindAliasCmdMessage) {
            // 绑定别名结果
            bindAliasResult(context, (BindAliasCmdMessage) commandMsg);
        } else if (action == 10011 && commandMsg instanceof UnBindAliasCmdMessage) {
            // 解绑别名结果
            unbindAliasResult(context, (UnBindAliasCmdMessage) commandMsg);
        } else if (action == 10006 && commandMsg instanceof FeedbackCmdMessage) {
            // 第三方回执结果
            feedbackResult((FeedbackCmdMessage) commandMsg);
        }
    }
    
    // 设置标签结果
    private static void setTagResult(Context context, SetTagCmdMessage setTagCmdMsg) {
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();
        
        int textRes = getSetTagResultTextRes(code);
        // Logged at error level whatever the outcome, success included; context must be able to
        // resolve this module's string resources.
        Log.e(TAG, "setTagResult sn = " + sn + ", code = " + code + ", text = " + context.getString(textRes));
    }
    
    /**
     * Parses the code as a decimal integer. A null or non-numeric code throws
     * NumberFormatException and lands on the same unknown-exception text as an unlisted number.
     * For example, "20003" picks add_tag_error_repeat and "0" picks add_tag_success.
     */
    private static int getSetTagResultTextRes(String code) {
        try {
            switch (Integer.parseInt(code)) {
                case 0:
                    return R.string.add_tag_success;
                case 20001:
                    return R.string.add_tag_error_count;
                case 20002:
                    return R.string.add_tag_error_frequency;
                case 20003:
                    return R.string.add_tag_error_repeat;
                case 20004:
                    return R.string.add_tag_error_unbind;
                case 20006:
                    return R.string.add_tag_error_null;
                case 20008:
                    return R.string.add_tag_error_not_online;
                case 20009:
                    return R.string.add_tag_error_black_list;
                case 20010:
                    return R.string.add_tag_error_exceed;
                default:
                    return R.string.add_tag_unknown_exception;
            }
        } catch (NumberFormatException exception) {
            return R.string.add_tag_unknown_exception;
        }
    }
    
    // 绑定别名结果
    private static void bindAliasResult(Context context, BindAliasCmdMessage bindAliasCmdMessage) {
        String sn = bindAliasCmdMessage.getSn();
        String code = bindAliasCmdMessage.getCode();

        int textRes = getBindAliasResultTextRes(code);
        Log.e(TAG, "bindAliasResult sn = " + sn + ", code = " + code + ", text = " + context.getString(textRes));
    }
    
    /**
     * Same shape as the tag lookup: listed codes map to their alias strings, and unlisted, null or
     * non-numeric codes fall back to bind_alias_unknown_exception.
     */
    private static int getBindAliasResultTextRes(String code) {
        try {
            switch (Integer.parseInt(code)) {
                case 30008:
                    return R.string.bind_alias_error_sn_invalid;
                case 30007:
                    return R.string.bind_alias_error_alias_invalid;
                case 30006:
                    return R.string.bind_alias_error_connect_lost;
                case 30005:
                    return R.string.bind_alias_error_cid_lost;
                case 30003:
                    return R.string.bind_alias_error_request_filter;
                case 30002:
                    return R.string.bind_alias_error_param_error;
                case 30001:
                    return R.string.bind_alias_error_frequency;
                case 0:
                    return R.string.bind_alias_success;
                default:
                    return R.string.bind_alias_unknown_exception;
            }
        } catch (NumberFormatException exception) {
            return R.string.bind_alias_unknown_exception;
        }
    }
    
    // 解绑别名结果
    private static void unbindAliasResult(Context context, UnBindAliasCmdMessage unBindAliasCmdMessage) {
        String sn = unBindAliasCmdMessage.getSn();
        String code = unBindAliasCmdMessage.getCode();
        
        int textRes = getUnbindAliasResultTextRes(code);
        Log.e(TAG, "unbindAliasResult sn = " + sn + ", code = " + code + ", text = " + context.getString(textRes));
    }
    
    /**
     * Covers the same codes as getBindAliasResultTextRes, each returning its unbind counterpart;
     * for example, "30005" gives unbind_alias_error_cid_lost.
     */
    private static int getUnbindAliasResultTextRes(String code) {
        try {
            switch (Integer.parseInt(code)) {
                case 30008:
                    return R.string.unbind_alias_error_sn_invalid;
                case 30007:
                    return R.string.unbind_alias_error_alias_invalid;
                case 30006:
                    return R.string.unbind_alias_error_connect_lost;
                case 30005:
                    return R.string.unbind_alias_error_cid_lost;
                case 30003:
                    return R.string.unbind_alias_error_request_filter;
                case 30002:
                    return R.string.unbind_alias_error_param_error;
                case 30001:
                    return R.string.unbind_alias_error_frequency;
                case 0:
                    return R.string.unbind_alias_success;
                default:
                    return R.string.unbind_alias_unknown_exception;
            }
        } catch (NumberFormatException exception) {
            return R.string.unbind_alias_unknown_exception;
        }
    }
    
    /**
     * Needs no Context because no resource is looked up; it logs at debug level, while the other
     * results use error level.
     */
    private static void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionId = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        String cid = feedbackCmdMsg.getClientId();
        String timeStamp = String.valueOf(feedbackCmdMsg.getTimeStamp());
        
        Log.d(TAG, "feedbackResult ->" +
                " appId = " + appid +
                ", taskId = " + taskid +
                ", actionId = " + actionId +
                ", result = " + result +
                ", cid = " + cid +
                ", timestamp = " + timeStamp);
    }
}
