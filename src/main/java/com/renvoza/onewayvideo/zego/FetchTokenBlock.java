package com.renvoza.onewayvideo.zego;

/**
 * 这个回调设计好了通知获取到了token之后，可以做两件事:
 * <p>
 * token 缓存
 * <p>
 * 登陆zego routeSdk
 */

// 获取token之后，token获取到了需要 登陆zegoRouteSDK 或者缓存 token 这两者事情去做，
// 这两件事都可能有回调，所以这里需要设置一个回调接口
public interface FetchTokenBlock {
    /**
     * Called with the fetched token. ZGCommonHelper stores it and logs into the queue with it.
     */
    void fetchTokenBlock(String token);
}
