// Stand-in for the Zego streaming SDK (not served by any registry): a plain stand-in, see README.
package com.zego.zegoliveroom.callback;

import com.zego.zegoliveroom.entity.AuxData;
import com.zego.zegoliveroom.entity.ZegoPublishStreamQuality;

import java.util.HashMap;

public interface IZegoLivePublisherCallback {
    void onPublishStateUpdate(int errorCode, String streamId, HashMap<String, Object> streamInfo);

    void onJoinLiveRequest(int seq, String requestId, String fromUserId, String fromUserName);

    void onPublishQualityUpdate(String streamId, ZegoPublishStreamQuality quality);

    AuxData onAuxCallback(int dataLen);

    void onCaptureVideoSizeChangedTo(int width, int height);

    void onMixStreamConfigUpdate(int seq, String mixStreamId, HashMap<String, Object> streamInfo);

    void onCaptureVideoFirstFrame();
}
