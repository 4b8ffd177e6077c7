/*
 * Wraps the ZegoLiveRoom SDK and the queue SDK behind one lazily created shared instance, and
 * tracks initialization in ZGBaseState. The expected order of calls is setSDKContextEx, then
 * initZegoSDK, then loginQueueAndRoom once the init callback has set InitSuccessState. A queue
 * login queues a LoginBlock, fetches a token through TokenHelper and sends it to the queue. The
 * delegate's onUserLogin then pops the oldest block on the main thread, and on success the room
 * login follows. unInitZegoSDK, also run when init fails, logs out of and stops the queue and
 * clears its state.
 */
package com.renvoza.onewayvideo.zego;

import android.app.Application;

import com.renvoza.onewayvideo.OneWayVideoSdk;
import com.renvoza.onewayvideo.utils.ThreadUtil;
import com.renvoza.onewayvideo.zego.entity.BaseRet;
import com.renvoza.onewayvideo.zego.entity.QueueLoginRet;
import com.zego.queue.Queue;
import com.zego.queue.QueueDelegate;
import com.zego.queue.QueueHelper;
import com.zego.queue.QueueInfo;
import com.zego.queue.UserType;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.callback.IZegoCustomCommandCallback;
import com.zego.zegoliveroom.callback.IZegoInitSDKCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;
import com.zego.zegoliveroom.entity.ZegoUser;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 封装zego SDK和队列SDK的公共类，采用sharedInstance的单例方式
 * 提供初始化和反初始化的过程
 * <p>
 * 提供了setSDKContextEx这个接口，来供外部调用
 */
public class ZGCommonHelper {

    // 声明一个单例
    public static ZGCommonHelper zgCommonHelper;

    /**
     * Starts as WaitInitState. Only the initSDK callback moves it to success or failure, and
     * unInitZegoSDK sets it back.
     */
    private ZGBaseState zgBaseState = ZGBaseState.WaitInitState;

    public void setZGBaseState(ZGBaseState zgBaseState) {
        this.zgBaseState = zgBaseState;
    }

    public ZGBaseState getZGBaseState() {
        return this.zgBaseState;
    }

    // SDK初始化状态
    public enum ZGBaseState{
        // 前三个状态是根据initSDK这个接口的返回结果，来设置的
        // 初始状态
        WaitInitState,
        // 初始化成功
        InitSuccessState,
        // 初始化失败
        InitFailureState,
    }

    /**
     * Holds the latest loginQueue caller; onConnectState reports disconnects only to it, while
     * login results go through mLoginBlocks.
     */
    private ILoginQueueCallback loginQueueCallback;

    /**
     * The first call creates the instance, taking the lock only while the field is still null;
     * later calls return the same one.
     */
    public static ZGCommonHelper sharedInstance() {
        if (zgCommonHelper == null) {
            synchronized(ZGCommonHelper.class) {
                if (zgCommonHelper == null) {
                    zgCommonHelper = new ZGCommonHelper();
                }
            }
        }
        return zgCommonHelper;
    }

    private ZegoLiveRoom zegoLiveRoom = null;

    public ZegoLiveRoom getZegoLiveRoom() {
        return this.zegoLiveRoom;
    }

    private Queue mQueue;

    /**
     * The queue SDK calls these methods; onQueueList and onQueueUpdated do nothing.
     */
    private QueueDelegate mQueueDelegate = new QueueDelegate() {
        @Override
        public void onUserLogin(int error) {
            // A non-zero error is only logged here; the pending block still receives it, mapped by
            // QueueLoginRet.
            if (error != 0) {
                OneWayVideoSdk.log("登录队列失败，err:" + error);
            }

            ThreadUtil.runOnUiThread(() -> {
                // Blocks are taken first-in first-out, so each login result pairs with the oldest
                // waiting loginQueue call; a result with no waiting block is only logged.
                LoginBlock loginBlock = mLoginBlocks.poll();
                if (loginBlock != null) {
                    // Passes the token fetched most recently at the time this runnable runs.
                    loginBlock.onLogin(QueueLoginRet.createResultCodeByLoginQueueResult(error), currentToken);
                } else {
                    OneWayVideoSdk.log("异常情况: onUserLogin loginBlock == null");
                }
            });
        }

        @Override
        public void onQueueList(int errorCode, ArrayList<QueueInfo> queues) {

        }

        @Override
        public void onQueueUpdated(int type, int seq, QueueInfo queueInfo) {

        }

        @Override
        public void onConnectState(int event, int errorCode) {
            // 这里会出现一种情况，他主动告诉sdk 停止queue 也就是logoutQueue 或者是 logoutRoom。
            // 那所有处理，核心代码还是onConnectState 这个方法。 怎么告诉你呢。通过loginQueueCallback的队列的方式告诉你的
            switch (event) {

                // DISCONNECT has no break and falls into KICK_OUT, so both notify
                // onQueueDisconnect on the main thread. RECONNECT and TEMP_BROKEN are ignored, and
                // REENTER_QUEUE_FAILED is only logged.
                case ZegoQueueConnectEvent.DISCONNECT:

                    // 手动主动断开连接
                case ZegoQueueConnectEvent.KICK_OUT:
                    // Null until loginQueue has run, in which case disconnects go unreported.
                    if(null != loginQueueCallback) {
                        ThreadUtil.runOnUiThread(() -> loginQueueCallback.onQueueDisconnect());
                    }

                    break;
                case ZegoQueueConnectEvent.RECONNECT:
                    // SDK 在断开连接的一段时间内尝试重新连接
                    break;
                case ZegoQueueConnectEvent.TEMP_BROKEN:
                    // 因为网络原因导致断开连接，这时候SDK会自动尝试重新连接
                    break;
                case ZegoQueueConnectEvent.REENTER_QUEUE_FAILED:
                    OneWayVideoSdk.log("queue " +  "REENTER_QUEUE_FAILED");
                    break;
            }
        }
    };

    /**
     * Exists only from initQueue until release; initQueue replaces it with an empty list, dropping
     * any pending blocks.
     */
    private LinkedList<LoginBlock> mLoginBlocks;

    // 是否提供提供拉取token
    private IZegoQueueServiceFetchTokenCallback mFetchTokenCallback;
    // 相当于 zegoLiveRoom 中的setSDKContextEx这个接口
    public void setSDKContextEx(Application application) {
        // Only the Application is supplied; the library path and log path are returned as null.
        ZegoLiveRoom.SDKContext sdkContext = new ZegoLiveRoom.SDKContext() {
            @Override
            public String getSoFullPath() {
                return null;
            }

            @Override
            public String getLogPath() {
                return null;
            }

            @Override
            public Application getAppContext() {
                return application;
            }
        };
        QueueHelper.init(sdkContext);
    }

    public boolean initZegoSDK(boolean testEnv, IZegoInitSDKCompletionCallback callback) {
        // 1.创建SDK实例
        if (this.zegoLiveRoom == null) {
            // Kept across calls; unInitZegoSDK nulls it, so the next init creates a fresh
            // instance.
            this.zegoLiveRoom = new ZegoLiveRoom();
        }
        // 2.初始化SDK
        // 当sdk为初始化成功状态的时候，不需要进行反复的调用
        if (this.getZGBaseState() == ZGBaseState.InitSuccessState) {
            OneWayVideoSdk.log("sdk已初始化, 无需重复初始化");
            // Already initialized: returns false without calling the callback. In WaitInitState or
            // InitFailureState the whole init runs again.
            return false;
        }
        // 2.1设置域名
        ZegoLiveRoom.setDomainName(ZegoDataCenter.DOMAIN_NAME,true);

        // 2.2.设置user信息
        ZegoLiveRoom.setUser(ZegoDataCenter.ZEGO_USER.userID, ZegoDataCenter.ZEGO_USER.userName);
        OneWayVideoSdk.log("设置用户信息 userID :" + ZegoDataCenter.ZEGO_USER.userID + ", userName :" + ZegoDataCenter.ZEGO_USER.userName);

        // The environment comes from the argument; ZegoDataCenter.TEST_ENV is not read here.
        ZegoLiveRoom.setTestEnv(testEnv);
        OneWayVideoSdk.log("设置sdk测试环境 testEnv :" + testEnv);

        // 2.3.初始化SDK
        boolean suc = this.zegoLiveRoom.initSDK(ZegoDataCenter.APP_ID, ZegoDataCenter.APP_SIGN, (int errorCode) -> {
            if (errorCode == 0) {
                this.setZGBaseState(ZGBaseState.InitSuccessState);
            }else {
                this.setZGBaseState(ZGBaseState.InitFailureState);
                this.unInitZegoSDK();
            }

            // 把初始化完成的这个结果通过外部传入的callback传出去
            if (callback != null) {
                callback.onInitSDK(errorCode);
            }
        });

        OneWayVideoSdk.log("初始化zegoSDK");

        // 2.4初始化队列sdk
        this.initQueue();

        return suc;
    }

    void initQueue() {
        // 创建获取实例
        this.mQueue = Queue.sharedQueue();
        mQueue.setQueueDelegate(mQueueDelegate);
        // Starts the queue as a customer user.
        this.mQueue.start(UserType.USER_TYPE_CUSTOMER);
        // 登录回调队列
        mLoginBlocks = new LinkedList<LoginBlock>();
        // Installs TokenHelper as the token source on every init, replacing any callback set
        // earlier through setFetchTokenCallback.
        this.setFetchTokenCallback((FetchTokenBlock fetchTokenBlock) -> TokenHelper.fetchQueueLoginToken(fetchTokenBlock));
    }


    // 反初始化SDK，并退出队列、释放队列资源
    public boolean unInitZegoSDK() {
        // Stays false when no SDK instance exists, and then the queue is neither logged out nor
        // released.
        boolean suc = false;
        if (this.zegoLiveRoom != null) {
            // 逆初始化
            this.setZGBaseState(ZGBaseState.WaitInitState);
            suc = this.zegoLiveRoom.unInitSDK();
            OneWayVideoSdk.log("释放zego SDK!");
            this.zegoLiveRoom = null;
            // Logout must come before release, which nulls mQueue.
            this.logoutQueue();
            this.release();
        }
        return suc;
    }

    /**
     * Returns false without calling back when init has not succeeded; true only means the queue
     * login has started. callback must not be null.
     */
    public boolean loginQueueAndRoom(final String roomID, final int role , final ILoginRoomCallback callback) {
        // 先登陆queue，成功后再登录房间
        if (this.getZGBaseState() != ZGBaseState.InitSuccessState) {
            OneWayVideoSdk.log("登录失败: 请先InitSdk");
            return false;
        }

        this.loginQueue(new ILoginQueueCallback() {
            @Override
            public void onLoginQueue(BaseRet resultCode, String token) {
                // The queue result is always forwarded first; only a successful one goes on to the
                // room login.
                callback.onLoginQueue(resultCode, token);
                if (resultCode.isSuccess()) {
                    // 1.登录房间
                    OneWayVideoSdk.log("开始登录房间");
                    zegoLiveRoom.setRoomConfig(false);

                    // The room login's error code and stream list go to the caller unchanged.
                    zegoLiveRoom.loginRoom(roomID, role,(int errorCode,
                                                                        ZegoStreamInfo[] zegoStreamInfos) ->
                            callback.onLoginCompletion(errorCode,
                                    zegoStreamInfos));
                }
            }

            @Override
            public void onQueueDisconnect() {
                callback.onQueueDisconnect();
            }
        });
        return true;
    }

    /**
     * Returns false when there is no SDK instance.
     */
    public boolean logoutRoom() {
        if (this.zegoLiveRoom != null) {
            OneWayVideoSdk.log("退出房间");
            return this.zegoLiveRoom.logoutRoom();
        }else {
            return false;
        }
    }

    // 发送自定义消息给单个用户
    public void sendCustomInfoToSingleUser(String userId, String userName, String content, IZegoCustomCommandCallback callback) {
        // A one-element array addresses exactly one user. zegoLiveRoom must already exist from
        // initZegoSDK, and callback must not be null.
        ZegoUser[] zegoUsers = new ZegoUser[1];
        ZegoUser user = new ZegoUser();
        user.userID = userId;
        user.userName = userName;
        zegoUsers[0] = user;
        this.zegoLiveRoom.sendCustomCommand(zegoUsers, content, new IZegoCustomCommandCallback() {
            @Override
            public void onSendCustomCommand(int errorCode, String roomId) {
                callback.onSendCustomCommand(errorCode, roomId);
            }
        });
    }

    public void sendCustomInfoToAllUser(String content, IZegoCustomCommandCallback callback) {
        // TODO 实现发送给所有的人的功能
    }

    // 拿到token之后做一些外部回调
    public void setFetchTokenCallback(IZegoQueueServiceFetchTokenCallback fetchTokenCallback) {
        this.mFetchTokenCallback = fetchTokenCallback;
    }

    private void fetchTokenAndLoginQueue() {
        // With a token source, login waits for the token and then posts userLogin to the main
        // thread. Without one, it logs in at once with no fetched token.
        if (this.mFetchTokenCallback != null) {
            // 有这个callback的时候，就走callback，否则，就走默认的逻辑
            this.mFetchTokenCallback.fetchLoginQueueToken((String token) -> {
                // Stored so onUserLogin can hand it back to the waiting block.
                this.currentToken = token;
                ThreadUtil.runOnUiThread(()-> this.mQueue.userLogin(token));
            });
        }else {
            this.mQueue.userLogin("");
        }
    }

    /**
     * Null until the first token is fetched.
     */
    private String currentToken;

    // 登录队列，本类中自己使用设置的回调 ILoginQueueCallback
    private void loginQueue(ILoginQueueCallback callback) {
        // Each call replaces the disconnect listener of the previous one.
        this.loginQueueCallback = callback;
        // The block is queued before the fetch so that onUserLogin can find it.
        this.mLoginBlocks.offer((BaseRet baseRet, String token) -> callback.onLoginQueue(baseRet, token));
        this.fetchTokenAndLoginQueue();
    }

    private void logoutQueue() {
        if (this.mQueue != null) {
            // Does nothing before initQueue or after release.
            this.mQueue.userLogout();
        }
    }

    private void release() {
        if (this.mQueue != null) {
            this.mQueue.stop();
        }
        // After this, pending blocks and the token source are gone; loginQueueAndRoom also refuses
        // until initZegoSDK runs again.
        this.mFetchTokenCallback = null;
        this.mLoginBlocks = null;
        this.mQueue = null;
    }
}
