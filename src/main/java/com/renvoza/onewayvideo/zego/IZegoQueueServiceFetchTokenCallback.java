package com.renvoza.onewayvideo.zego;

// 提供拉取轮询Token的方法，一般客户需要在后台配置这个方法，SDK提供一个方法接口，提供这个Token拉取获取Token的方法，这里传入了一个FetchTokenBlock，SDK拿到这个fetchTokenBlock对象之后，它便当做外部拉取Token的模块。在你有获取到token的时候，这个时候再通过fetchTokenBlock这个对象来完成后续的登录。
public interface IZegoQueueServiceFetchTokenCallback {

    // 告诉客户拉取轮询Token
    void fetchLoginQueueToken(FetchTokenBlock fetchTokenBlock);
}
