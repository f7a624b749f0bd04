package com.baijiayun.livecore.wrapper.listener;

/**
 * What the player tells of the remote media it plays, by media id.
 */
public interface LPPlayerListener {

    /** The media's user publishes and can be played. */
    void onReadyToPlay(String mediaId);

    void onPlayVideoSuccess(String mediaId);

    void onPlayAudioSuccess(String mediaId);

    void onPlayClose(String mediaId);

    void onStreamConnectionChange(String mediaId, boolean isConnected);
}
