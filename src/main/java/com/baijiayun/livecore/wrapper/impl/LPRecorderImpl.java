/*
 * The wanted state is the publishing and attach flags plus the join state. update compares it with
 * what is actually on, starts or stops only the tracks that changed, then sends the new state to
 * the room server and emits camera changes. Every setter calls update, so publish, attach and join
 * may come in any order. Leaving the room clears the on-flags without an update, so the next join
 * publishes again.
 */
package com.baijiayun.livecore.wrapper.impl;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.BRTCAdapter;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.launch.LPEnterRoomNative;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.wrapper.LPLivePlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * Publishes the attached camera and microphone to the RTC room once it is joined, and tells the
 * room server ("media_publish_trigger") whenever what it publishes changes.
 */
public class LPRecorderImpl implements LPRecorder, BJYRtcEventObserver {

    /** Width and height of each LPResolutionType, in its order. */
    private static final int[][] SIZES = {{320, 240}, {640, 360}, {640, 480}, {1280, 720}, {1920, 1080}};

    private final LPSDKContext sdkContext;
    private final BRTCAdapter adapter;
    /**
     * No replay: subscribers get only camera changes made after they subscribe.
     */
    private final PublishSubject<Boolean> cameraOn = PublishSubject.create();
    private LPConstants.LPResolutionType definition = LPConstants.LPResolutionType.LOW;
    private LPCameraView preview;
    /**
     * videoOn and audioOn mirror what the engine was last told to run. The other flags hold what
     * was asked for.
     */
    private boolean joined, publishing, videoAttached, audioAttached, videoOn, audioOn, beautyFilter;

    public LPRecorderImpl(LPSDKContext sdkContext, LPLivePlayer livePlayer) {
        this.sdkContext = sdkContext;
        this.adapter = livePlayer.getAdapter();
        livePlayer.addObserver(this);
    }

    @Override
    public void onJoinRoomResult(int result) {
        // Any result other than 0 counts as not joined, so nothing is started.
        joined = result == 0;
        // The chosen resolution is applied again on each join.
        setResolution();
        update();
    }

    /** The RTC room is left: nothing is published until the next join. */
    public void onLeaveRoom() {
        // Publishing and the attach flags are kept. Only the on-flags are cleared, without an
        // update or a server message, so the next successful join sees a change and starts the
        // tracks again.
        joined = false;
        videoOn = false;
        audioOn = false;
    }

    @Override
    public LPConstants.LPResolutionType getVideoDefinition() {
        return definition;
    }

    @Override
    public LPConstants.LPResolutionType getMaxVideoDefinition() {
        LPEnterRoomNative.LPPartnerConfig config = sdkContext.getPartnerConfig();
        // HIGH is the maximum when no partner config or no configured maximum exists.
        return config == null || config.maxVideoDefinition == null ? LPConstants.LPResolutionType.HIGH : config.maxVideoDefinition;
    }

    @Override
    public LPError setCaptureVideoDefinition(LPConstants.LPResolutionType definition) {
        // Definitions are compared by enum order. A request above the maximum returns error -6 and
        // leaves the current definition unchanged.
        if (definition.ordinal() > getMaxVideoDefinition().ordinal()) {
            return LPError.getNewError(-6, "超出最高清晰度");
        }
        this.definition = definition;
        setResolution();
        return null;
    }

    private void setResolution() {
        // The ordinal indexes SIZES, so the enum order must match its rows. For example, ordinal 1
        // gives 640x360.
        int[] size = SIZES[definition.ordinal()];
        adapter.setVideoResolution(size[0], size[1]);
    }

    @Override
    public void setPreview(LPCameraView cameraView) {
        // The preview is used only the next time local video starts.
        preview = cameraView;
    }

    @Override
    public void publish() {
        publishing = true;
        update();
    }

    /** Stops publishing and detaches the camera and microphone. */
    @Override
    public void stopPublishing() {
        // Because the attach flags are cleared, a later publish sends nothing until attach is
        // called again.
        publishing = false;
        videoAttached = false;
        audioAttached = false;
        update();
    }

    @Override
    public boolean isPublishing() {
        return publishing;
    }

    @Override
    public void attachVideo() {
        videoAttached = true;
        update();
    }

    @Override
    public void detachVideo() {
        videoAttached = false;
        update();
    }

    @Override
    public void attachAudio() {
        audioAttached = true;
        update();
    }

    @Override
    public void detachAudio() {
        audioAttached = false;
        update();
    }

    @Override
    public void attachAVideo() {
        // Sets the audio flag without an update. The update in attachVideo then applies both at
        // once, so the server gets one message.
        audioAttached = true;
        attachVideo();
    }

    @Override
    public boolean isVideoAttached() {
        return videoAttached;
    }

    @Override
    public boolean isAudioAttached() {
        return audioAttached;
    }

    @Override
    public void switchCamera() {
        adapter.switchCamera();
    }

    @Override
    public void openBeautyFilter() {
        beautyFilter = true;
    }

    @Override
    public Observable<Boolean> getObservableOfCameraOn() {
        return cameraOn;
    }

    private void update() {
        // Each track needs a joined room, publishing on and its own attach flag.
        boolean video = joined && publishing && videoAttached, audio = joined && publishing && audioAttached;
        // With no change there is no engine call and no server message, so repeated calls send no
        // duplicate messages.
        if (video == videoOn && audio == audioOn) {
            return;
        }
        if (video != videoOn) {
            if (video) {
                adapter.startLocalVideo(preview);
            } else {
                adapter.stopLocalVideo();
            }
        }
        if (audio != audioOn) {
            if (audio) {
                adapter.startLocalAudio();
            } else {
                adapter.stopLocalAudio();
            }
        }
        // Computed before videoOn is overwritten below.
        boolean cameraChanged = video != videoOn;
        videoOn = video;
        audioOn = audio;
        LPMediaModel media = new LPMediaModel();
        media.user = sdkContext.getCurrentUser();
        // The media id is the user id, the same id the player uses for remote media.
        media.mediaId = media.user.userId;
        media.videoOn = video;
        media.audioOn = audio;
        JsonObject json = LPJsonUtils.toJsonObject(media);
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "media_publish_trigger");
        sdkContext.getRoomServer().sendRequest(json);
        // Emitted only when video changed. An audio-only change sends the server message but emits
        // nothing here.
        if (cameraChanged) {
            cameraOn.onNext(video);
        }
    }
}
