package com.renvoza.getuisdk;

import com.igexin.sdk.PushService;

/**
 * 个推SDK核心服务
 */
public class GeTuiPushService extends PushService {
}
