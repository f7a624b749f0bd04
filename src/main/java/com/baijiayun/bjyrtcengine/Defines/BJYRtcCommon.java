package com.baijiayun.bjyrtcengine.Defines;

public class BJYRtcCommon {

    /**
     * The big (HIGH) or small (LOW) stream of a user who publishes both.
     */
    public enum DualStreamType {
        HIGH, LOW
    }
}
