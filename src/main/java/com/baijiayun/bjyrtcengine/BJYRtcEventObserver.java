/*
 * Callbacks through which the RTC engine reports room, publish, subscribe, stream-state and
 * statistics events. Every method has an empty default body, so an implementation overrides only
 * the events it handles. The two nested stats classes are plain public-field holders, filled by
 * whoever reports them.
 */
package com.baijiayun.bjyrtcengine;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;

/**
 * The engine's events, with the remote users by their user id (stream statistics excepted,
 * which carry the RTC uid). An observer takes the events it needs.
 */
public interface BJYRtcEventObserver {

    /** 0 when the room is joined. */
    default void onJoinRoomResult(int result) {
    }

    default void onPublishResult(int sessionType, String uid) {
    }

    default void onUnpublishResult(int sessionType, String uid) {
    }

    default void onSubscribeResult(int sessionType, String uid, String error) {
    }

    default void onFirstFrameAvailable(String uid, int sessionType) {
    }

    default void onRemoteVideoAvailable(String uid, int sessionType) {
    }

    default void onRemoteAudioAvailable(String uid, int sessionType) {
    }

    default void onStreamConnectionChange(String uid, int sessionType, BJYRtcCommon.BJYStreamState state) {
    }

    default void onRemoteStreamStats(String uid, RemoteStreamStats stats) {
    }

    default void onLocalStreamStats(LocalStreamStats stats) {
    }

    /**
     * Figures for one remote stream. Its uid is the RTC uid string (user id times ten plus the
     * session type), which BRTCAdapter.pushRemoteStreamStats divides back into a user id; e.g.
     * "1230" becomes "123".
     */
    class RemoteStreamStats {
        public String uid;
        public BJYRtcCommon.BJYSessionType sessType;
        public int width;
        public int height;
        public int fps;
        public int receivedVideoBitrate;
        public int receivedAudioBitrate;
        public float receivedVideoLostRate;
    }

    /**
     * Outgoing figures of the local stream. BRTCAdapter.pushLocalStreamStats logs only the size,
     * the two sent bitrates and uploadLossRate from it.
     */
    class LocalStreamStats {
        public BJYRtcCommon.BJYSessionType sessionType;
        public int width;
        public int height;
        public int fpsSent;
        public int videoBitrateSent;
        public int audioBitrateSent;
        public float videoPacketsLostRateSent;
        public float uploadLossRate;
        public float downloadLossRate;
    }
}
