/*
 * Turns integer login-queue results into QueueLoginRet objects that hold a message for each code.
 * Codes 0 to 7 are small result codes, and the eight-digit codes cover parameter, cache,
 * data-format, token, session and signature errors. createResultCodeByLoginQueueResult keeps the
 * given code and attaches its message, so the isSuccess inherited from BaseRet is true only for
 * SUCCESS.
 */
package com.renvoza.onewayvideo.zego.entity;

/**
 * @noinspection unused
 */
public class QueueLoginRet extends BaseRet {
    /**
     * SUCCESS has to stay 0, because BaseRet.isSuccess tests for the literal 0 rather than this
     * constant.
     */
    public final static int SUCCESS = 0;
    public final static int SOCKET_CONNECT_ERROR = 1;
    public final static int SOCKET_RECONNECT_ERROR = 2;
    public final static int LOGIN_REQUEST_ERROR = 3;
    public final static int LOGIN_TIMEOUT_ERROR = 4;
    public final static int HEART_BEAT_TIMEOUT_ERROR = 5;
    public final static int NETWORK_BROKEN_ERROR = 6;
    public final static int DISPATCH_ERROR = 7;

    /**
     * 输入参数错误
     */
    public final static int INPUT_PARAMS_ERROR = 10000002;
    /**
     * 输入参数长度限制
     */
    public final static int INPUT_PARAMS_LENGTH_LIMIT = 10000003;
    /**
     * 缓存错误
     */
    public final static int GOCACHE_ERROR = 10000004;
    /**
     * 数据格式
     */
    public final static int DATA_FORMAT_ERROR = 10000101;
    /**
     * 登录token错误
     */
    public final static int LOGIN_TOKEN_ERROR = 10000102;
    /**
     * 登录token过期
     */
    public final static int LOGIN_TOKEN_EXPIRED = 10000103;
    /**
     * 用户没有session_id
     */
    public final static int NO_USER_SESSION_ID = 10001001;
    /**
     * 用户状态错误
     */
    public final static int USER_STATE_ERROR = 10001002;
    /**
     * 用户session_id错误
     */
    public final static int USER_SESSION_ID_WRONG = 10001003;
    /**
     * 用户session_key过期
     */
    public final static int USER_SESSION_KEY_EXPIRE = 10001004;
    /**
     * 获取用户错误
     */
    public final static int USER_GET_ERROR = 10001005;
    /**
     * 用户创建session_id错误
     */
    public final static int USER_CREATE_SESSION_ID_ERROR = 10001006;
    /**
     * 未找到用户session_id
     */
    public final static int NOT_FIND_USER_SESSION_ID = 10001007;
    /**
     * 用户签名错误
     */
    public final static int USER_SIGNATURE_ERROR = 10001008;

    /**
     * Public, so callers can build a result with any code and their own message without going
     * through the lookup below.
     */
    public QueueLoginRet(int code, String msg) {
        super(code, msg);
    }

    /**
     * Unknown codes are not rejected. For example, 99 reaches the default branch, keeps code 99,
     * gets the generic message and reports isSuccess false. The declared return type is BaseRet,
     * but the object is always a QueueLoginRet.
     */
    public static BaseRet createResultCodeByLoginQueueResult(int loginQueueResult) {
        String msg;
        // All the constants must stay distinct, or this switch stops compiling on a duplicate case
        // label. A newly added constant needs its own case here, or it falls through to the
        // default message.
        switch (loginQueueResult) {
            case SUCCESS:
                msg = "成功";
                break;
            case SOCKET_CONNECT_ERROR:
                msg = "网络连接错误";
                break;
            case SOCKET_RECONNECT_ERROR:
                msg = "网络重连错误";
                break;
            case LOGIN_REQUEST_ERROR:
                msg = "登录请求错误";
                break;
            case LOGIN_TIMEOUT_ERROR:
                msg = "登录超时错误";
                break;
            case HEART_BEAT_TIMEOUT_ERROR:
                msg = "心跳超时错误";
                break;
            case NETWORK_BROKEN_ERROR:
                msg = "网络中断错误";
                break;
            case DISPATCH_ERROR:
                msg = "调度错误";
                break;
            case INPUT_PARAMS_ERROR:
                msg = "传入参数错误";
                break;
            case INPUT_PARAMS_LENGTH_LIMIT:
                msg = "传入参数长度限制";
                break;
            case GOCACHE_ERROR:
                msg = "缓存错误";
                break;
            case DATA_FORMAT_ERROR:
                msg = "数据格式错误";
                break;
            case LOGIN_TOKEN_ERROR:
                msg = "登录token错误";
                break;
            case LOGIN_TOKEN_EXPIRED:
                msg = "登录token过期";
                break;
            case NO_USER_SESSION_ID:
                msg = "用户没有session_id";
                break;
            case USER_STATE_ERROR:
                msg = "用户状态错误";
                break;
            case USER_SESSION_ID_WRONG:
                msg = "用户session_id错误";
                break;
            case USER_SESSION_KEY_EXPIRE:
                msg = "用户session_key过期";
                break;
            case USER_GET_ERROR:
                msg = "获取用户错误";
                break;
            case USER_CREATE_SESSION_ID_ERROR:
                msg = "用户创建session_id错误";
                break;
            case NOT_FIND_USER_SESSION_ID:
                msg = "未找到用户session_id";
                break;
            case USER_SIGNATURE_ERROR:
                msg = "用户签名错误";
                break;
            default:
                msg = "未定义错误";
                break;
        }
        return new QueueLoginRet(loginQueueResult, msg);
    }
}
