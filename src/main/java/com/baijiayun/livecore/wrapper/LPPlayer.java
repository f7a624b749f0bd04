package com.baijiayun.livecore.wrapper;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;

/**
 * The player of the remote streams, by media id.
 */
public interface LPPlayer {

    void playVideo(String mediaId, LPVideoView videoView, LPConstants.VideoDefinition definition);

    void playAudio(String mediaId);

    /** Stops the media's video and audio. */
    void playAVClose(String mediaId);

    void addPlayerListener(LPPlayerListener listener);

    void removePlayerListener(LPPlayerListener listener);

    void mute();

    void unMute();

    void setPlayTcpWitIjk(boolean playTcpWithIjk);
}
