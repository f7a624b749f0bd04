package com.baijiayun.livecore.wrapper;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.listener.OnWebrtcStreamStatsListener;
import com.baijiayun.livecore.models.LPLoginModel;
import com.baijiayun.livecore.wrapper.impl.LPPlayerImpl;
import com.baijiayun.livecore.wrapper.impl.LPRecorderImpl;

import java.util.HashMap;
import java.util.Map;

import io.reactivex.Observable;

/**
 * The audio and video of the room: the recorder, the player and their engine, in the RTC room of
 * the room, joined with the WebRTC token of the web API.
 */
public class LPAVManager implements BJYRtcEventObserver {

    private final LPSDKContext sdkContext;
    private final LPLivePlayer livePlayer;
    private final LPRecorderImpl recorder;
    private final LPPlayerImpl player;
    private final Map<Integer, OnWebrtcStreamStatsListener> statsListeners = new HashMap<>();
    private String joinedRoomId, joinedUserId;

    public LPAVManager(LPSDKContext lpsdkContext) {
        sdkContext = lpsdkContext;
        livePlayer = new LPLivePlayer(lpsdkContext.getContext());
        recorder = new LPRecorderImpl(lpsdkContext, livePlayer);
        player = new LPPlayerImpl(livePlayer);
        livePlayer.addObserver(this);
    }

    /**
     * Joins the room's RTC room unless it is in it as the logged-in user or the room has no WebRTC;
     * emits 0 when in. A new login joins again, and what was published goes out under its new id.
     */
    public Observable<Integer> joinRoom() {
        String roomId = String.valueOf(sdkContext.getRoomInfo().roomId), userId = sdkContext.getCurrentUser().userId;
        if (!isUseWebRTC() || roomId.equals(joinedRoomId) && userId.equals(joinedUserId)) {
            return Observable.just(0);
        }
        leaveRoom();
        String token = String.valueOf(sdkContext.getMasterInfo().webRTCInfo.get("token"));
        joinedUserId = userId;
        return livePlayer.joinRoom(roomId, userId, token)
                .doOnNext(result -> joinedRoomId = result == 0 ? roomId : null);
    }

    public void leaveRoom() {
        livePlayer.getAdapter().leaveRoom();
        recorder.onLeaveRoom();
        joinedRoomId = null;
    }

    public LPRecorder getRecorder() {
        return recorder;
    }

    public LPPlayer getPlayer() {
        return player;
    }

    public LPLivePlayer getLivePlayer() {
        return livePlayer;
    }

    public boolean isUseWebRTC() {
        LPLoginModel masterInfo = sdkContext.getMasterInfo();
        return masterInfo != null && masterInfo.webRTCInfo != null && masterInfo.webRTCInfo.get("token") != null;
    }

    /** The listener gets the statistics of the streams of that session type; null removes it. */
    public void setOnWebrtcStreamStats(int streamType, OnWebrtcStreamStatsListener listener) {
        statsListeners.put(streamType, listener);
    }

    public void setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType streamType) {
        livePlayer.getAdapter().setRemoteDefaultVideoStreamType(streamType);
    }

    @Override
    public void onLocalStreamStats(LocalStreamStats stats) {
        OnWebrtcStreamStatsListener listener = statsListeners.get(stats.sessionType.ordinal());
        if (listener != null) {
            listener.onLocalStreamStats(stats);
        }
    }

    @Override
    public void onRemoteStreamStats(String uid, RemoteStreamStats stats) {
        OnWebrtcStreamStatsListener listener = statsListeners.get(stats.sessType.ordinal());
        if (listener != null) {
            listener.onRemoteStreamStats(Enums.convertBRTCUidToBJYUid(Integer.parseInt(uid)), stats);
        }
    }
}
