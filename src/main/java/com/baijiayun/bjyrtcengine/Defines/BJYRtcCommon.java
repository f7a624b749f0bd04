package com.baijiayun.bjyrtcengine.Defines;

public class BJYRtcCommon {

    /**
     * The big (HIGH) or small (LOW) stream of a user who publishes both.
     */
    public enum DualStreamType {
        HIGH, LOW
    }

    public enum BJYEngineType {
        BJY_ENGINE_TYPE_BRTC_TRTC
    }

    /**
     * The session of a stream; its ordinal is the session type in the RTC uid.
     */
    public enum BJYSessionType {
        BJY_SESSION_CAMERA_MASTER
    }

    public enum BJYStreamState {
        INITED, CONNECTING, FAILED, DISCONNECTED, CONNECTED, CLOSED
    }
}
