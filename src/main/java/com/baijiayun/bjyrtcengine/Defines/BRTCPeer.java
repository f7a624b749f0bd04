/*
 * State kept for one remote RTC user, keyed by its int uid. It holds flags for whether the
 * publish-result and audio-available events were already fired for that user, and whether its
 * audio and video are attached.
 */
package com.baijiayun.bjyrtcengine.Defines;

/**
 * What is known of one remote RTC user.
 */
public class BRTCPeer {

    private final int uid;
    /**
     * All four flags start false and change only through their setters.
     */
    private boolean hasFiredPublishResult;
    private boolean hasFiredAudioAvailable;
    private boolean audioAttach;
    private boolean videoAttach;

    public BRTCPeer(int uid) {
        this.uid = uid;
    }

    public boolean hasFiredPublishResult() {
        return hasFiredPublishResult;
    }

    public void setHasFiredPublishResult(boolean hasFiredPublishResult) {
        this.hasFiredPublishResult = hasFiredPublishResult;
    }

    public void setHasFiredAudioAvailable(boolean hasFiredAudioAvailable) {
        this.hasFiredAudioAvailable = hasFiredAudioAvailable;
    }

    public boolean isAudioAttach() {
        return audioAttach;
    }

    public void setAudioAttach(boolean audioAttach) {
        this.audioAttach = audioAttach;
    }

    public boolean isVideoAttach() {
        return videoAttach;
    }

    public void setVideoAttach(boolean videoAttach) {
        this.videoAttach = videoAttach;
    }
}
