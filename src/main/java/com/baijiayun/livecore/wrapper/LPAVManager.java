package com.baijiayun.livecore.wrapper;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.listener.OnWebrtcStreamStatsListener;

/**
 * The audio and video of the room: the recorder, the player and their engine.
 */
public class LPAVManager {

    public LPAVManager(LPSDKContext lpsdkContext) {
    }

    public LPRecorder getRecorder() {
        throw new UnsupportedOperationException("[E] recorder");
    }

    public LPPlayer getPlayer() {
        throw new UnsupportedOperationException("[E] player");
    }

    public LPLivePlayer getLivePlayer() {
        throw new UnsupportedOperationException("[E] live player");
    }

    public boolean isUseWebRTC() {
        throw new UnsupportedOperationException("[E] WebRTC in use");
    }

    public void setOnWebrtcStreamStats(int streamType, OnWebrtcStreamStatsListener listener) {
        throw new UnsupportedOperationException("[E] stream stats");
    }

    public void setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType streamType) {
        throw new UnsupportedOperationException("[E] default remote stream type");
    }
}
