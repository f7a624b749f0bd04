package com.baijiayun.livecore.listener;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;

/**
 * The RTC statistics of one session type, each tick: the local stream's, and each remote
 * stream's by user id.
 */
public interface OnWebrtcStreamStatsListener {

    void onLocalStreamStats(BJYRtcEventObserver.LocalStreamStats stats);

    void onRemoteStreamStats(String userId, BJYRtcEventObserver.RemoteStreamStats stats);
}
