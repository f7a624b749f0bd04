/*
 * Records which media ids the app asked to play and which ones the engine has reported as shown or
 * available. A success is reported to listeners only once both sides agree, whichever side comes
 * first. The player registers with the live player to get engine events. playAVClose and an
 * unpublish clear an id's state, so a later replay reports again.
 */
package com.baijiayun.livecore.wrapper.impl;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.BRTCAdapter;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.wrapper.LPLivePlayer;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Plays the remote users' media from the RTC room; the media id is the user id.
 */
public class LPPlayerImpl implements LPPlayer, BJYRtcEventObserver {

    private final BRTCAdapter adapter;
    private final List<LPPlayerListener> listeners = new ArrayList<>();
    /**
     * Ids requested through playVideo and not yet closed.
     */
    private final Set<String> videos = new HashSet<>();
    /**
     * Requested ids whose first frame has been reported. Removing an id on close lets the next
     * play report success again.
     */
    private final Set<String> videosShown = new HashSet<>();
    /**
     * Ids requested through playAudio and not yet closed.
     */
    private final Set<String> audios = new HashSet<>();
    /**
     * Ids whose remote audio the engine announced, whether or not they were requested. Kept until
     * that user unpublishes.
     */
    private final Set<String> audiosAvailable = new HashSet<>();
    private boolean playTcpWithIjk;

    public LPPlayerImpl(LPLivePlayer livePlayer) {
        this.adapter = livePlayer.getAdapter();
        livePlayer.addObserver(this);
    }

    @Override
    public void playVideo(String mediaId, LPVideoView videoView, LPConstants.VideoDefinition definition) {
        videos.add(mediaId);
        adapter.playVideo(mediaId, videoView);
    }

    @Override
    public void playAudio(String mediaId) {
        audios.add(mediaId);
        // Unmutes that remote audio. If the engine already announced it, success is reported here.
        // Otherwise onRemoteAudioAvailable reports it later.
        adapter.muteRemoteAudio(mediaId, false);
        if (audiosAvailable.contains(mediaId)) {
            for (LPPlayerListener listener : listeners) {
                listener.onPlayAudioSuccess(mediaId);
            }
        }
    }

    @Override
    public void playAVClose(String mediaId) {
        // The non-short-circuit | clears both sets. For an id only in videos, audios.remove gives
        // false and videos.remove gives true, so playing is true.
        boolean playing = audios.remove(mediaId) | videos.remove(mediaId);
        videosShown.remove(mediaId);
        // The engine is always told to stop and mute, but onPlayClose is sent only if the id had
        // been requested.
        adapter.stopVideo(mediaId);
        adapter.muteRemoteAudio(mediaId, true);
        if (playing) {
            for (LPPlayerListener listener : listeners) {
                listener.onPlayClose(mediaId);
            }
        }
    }

    @Override
    public void addPlayerListener(LPPlayerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removePlayerListener(LPPlayerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void mute() {
        adapter.muteAllRemoteAudio(true);
    }

    @Override
    public void unMute() {
        adapter.muteAllRemoteAudio(false);
    }

    @Override
    public void setPlayTcpWitIjk(boolean playTcpWithIjk) {
        this.playTcpWithIjk = playTcpWithIjk;
    }

    /**
     * Each publish in the room tells listeners the user is ready, whether or not it was requested.
     */
    @Override
    public void onPublishResult(int sessionType, String uid) {
        for (LPPlayerListener listener : listeners) {
            listener.onReadyToPlay(uid);
        }
    }

    @Override
    public void onUnpublishResult(int sessionType, String uid) {
        // The availability is dropped so a later playAudio waits for a new announcement. A
        // requested id is closed, which also sends onPlayClose.
        audiosAvailable.remove(uid);
        if (videos.contains(uid) || audios.contains(uid)) {
            playAVClose(uid);
        }
    }

    @Override
    public void onFirstFrameAvailable(String uid, int sessionType) {
        // add returns false for a repeated frame event, so success is reported once per play.
        if (videos.contains(uid) && videosShown.add(uid)) {
            // a played video is ready once its first frame shows, also when it was published before
            for (LPPlayerListener listener : listeners) {
                listener.onReadyToPlay(uid);
                listener.onPlayVideoSuccess(uid);
            }
        }
    }

    @Override
    public void onRemoteAudioAvailable(String uid, int sessionType) {
        // Availability is recorded even when not requested, so a later playAudio can report at
        // once. A repeated announcement reports nothing.
        if (audiosAvailable.add(uid) && audios.contains(uid)) {
            for (LPPlayerListener listener : listeners) {
                listener.onPlayAudioSuccess(uid);
            }
        }
    }

    @Override
    public void onStreamConnectionChange(String uid, int sessionType, BJYRtcCommon.BJYStreamState state) {
        for (LPPlayerListener listener : listeners) {
            // Any state other than CONNECTED is reported as disconnected.
            listener.onStreamConnectionChange(uid, state == BJYRtcCommon.BJYStreamState.CONNECTED);
        }
    }
}
