/*
 * Wraps the BRTC SDK for one local user. joinRoom turns the user id plus the camera session into
 * an RTC uid, makes a fresh event handler bound to the observer, and enters the room through the
 * shared BRTC instance. Later media and remote calls reach that instance and translate user ids
 * the same way. leaveRoom detaches the observer and drops the instance, so the null-checked calls
 * turn into no-ops. The two push methods take stream statistics and only log them, with remote
 * freezes logged just for users enabled through EnableCheckFreezed.
 */
package com.baijiayun.bjyrtcengine;

import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.EventHandler.BRTCSdkEventHandler;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import org.brtc.sdk.BRTC;
import org.brtc.sdk.BRTCDef;

import java.util.HashSet;
import java.util.Set;

/**
 * The RTC engine over the BRTC SDK: one user's join, publish and subscriptions, by user id. Each
 * join takes a new event handler, which hands the SDK's events to the observer.
 */
public class BRTCAdapter {

    private static final String TAG = "bjyrtc-BRTCAdapter";
    /**
     * Ordinal of the camera-master session, used as the session digit of every RTC uid this
     * adapter builds. Since it is the first constant, the ordinal is 0; e.g. user id "123" becomes
     * RTC uid 1230.
     */
    private static final int CAMERA = BJYRtcCommon.BJYSessionType.BJY_SESSION_CAMERA_MASTER.ordinal();

    /** The adapter's own context, so that each adapter has its own shared BRTC instance. */
    private final Context context;
    private final BJYRtcEventObserver observer;
    /**
     * Holds user ids, not RTC uids. pushRemoteStreamStats converts the stats uid back to a user id
     * before looking it up here.
     */
    private final Set<String> freezeCheckUids = new HashSet<>();
    private BRTC brtc;
    private BRTCSdkEventHandler eventHandler;
    /**
     * Kept in a field so that a type chosen before joinRoom still reaches the SDK: joinRoom
     * applies it to the instance on each join.
     */
    private int remoteDefaultStreamType = BRTCDef.BRTCVideoStreamTypeBig;

    public BRTCAdapter(Context context, BJYRtcEventObserver observer) {
        this.context = new ContextWrapper(context);
        this.observer = observer;
    }

    public void joinRoom(String roomId, String userId, String token) {
        // A non-numeric user id throws NumberFormatException here, before any handler or SDK state
        // is set up; e.g. "42" gives "420".
        String uid = Enums.convertToBRTCUid(userId, CAMERA);
        // A new handler is made for each join, so a handler whose observer leaveRoom cleared is
        // never reused.
        eventHandler = new BRTCSdkEventHandler(context, this);
        eventHandler.setRtcEngineObserver(observer);
        eventHandler.setLocalUserId(uid);
        brtc = BRTC.sharedInstance(context);
        brtc.setEventHandler(eventHandler);
        brtc.setRemoteDefaultVideoStreamType(remoteDefaultStreamType);
        brtc.enterRoom(roomId, Integer.parseInt(uid), token);
    }

    public void leaveRoom() {
        // Does nothing before a join or after the room was already left. eventHandler is non-null
        // whenever brtc is, because joinRoom sets both.
        if (brtc != null) {
            // The SDK's callbacks still on their way reach no observer once the room is left.
            eventHandler.setRtcEngineObserver(null);
            brtc.exitRoom();
            // Clearing the field makes later leaveRoom, switchCamera and setVideoResolution calls
            // no-ops. The media and remote calls without a null check expect a joined room.
            brtc = null;
        }
    }

    public void startLocalVideo(View preview) {
        brtc.startLocalPreview(true, preview);
    }

    public void stopLocalVideo() {
        brtc.stopLocalPreview();
    }

    public void startLocalAudio() {
        brtc.startLocalAudio();
    }

    public void stopLocalAudio() {
        brtc.stopLocalAudio();
    }

    public void switchCamera() {
        if (brtc != null) {
            brtc.switchCamera();
        }
    }

    public void setVideoResolution(int width, int height) {
        if (brtc != null) {
            brtc.setVideoEncoderParam(width, height);
        }
    }

    /** Subscribes to a user's video; once subscribed the handler tells the observer. */
    public void playVideo(String userId, View view) {
        // A return of 0 from startRemoteView is success. Only then is the available event raised,
        // with the user id and the camera session, through the handler rather than straight to the
        // observer.
        if (brtc.startRemoteView(brtcUid(userId), view) == 0) {
            eventHandler.onRemoteVideoAvailable(userId, CAMERA);
        }
    }

    public void stopVideo(String userId) {
        brtc.stopRemoteView(brtcUid(userId));
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        brtc.muteRemoteAudioStream(brtcUid(userId), mute);
    }

    public void muteAllRemoteAudio(boolean mute) {
        brtc.muteAllRemoteAudioStreams(mute);
    }

    public void setRemoteDefaultVideoStreamType(BJYRtcCommon.DualStreamType streamType) {
        // Any value other than LOW, null included, maps to the big stream.
        remoteDefaultStreamType = streamType == BJYRtcCommon.DualStreamType.LOW
                ? BRTCDef.BRTCVideoStreamTypeSmall : BRTCDef.BRTCVideoStreamTypeBig;
        // Before a join only the field changes; joinRoom applies it later.
        if (brtc != null) {
            brtc.setRemoteDefaultVideoStreamType(remoteDefaultStreamType);
        }
    }

    /**
     * Same mapping as joinRoom, so each remote user is addressed by their camera stream; e.g. "7"
     * becomes 70.
     */
    private static int brtcUid(String userId) {
        return Integer.parseInt(Enums.convertToBRTCUid(userId, CAMERA));
    }

    public BJYRtcCommon.BJYEngineType getEngineType() {
        return BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BRTC_TRTC;
    }

    /** Watches a user's video for freezes (frames stopping while it is attached). */
    public void EnableCheckFreezed(boolean enable, String uid) {
        // Set semantics apply: repeated enables keep one entry, and disabling an id that is not
        // watched does nothing.
        if (enable) {
            freezeCheckUids.add(uid);
        } else {
            freezeCheckUids.remove(uid);
        }
    }

    public void pushRemoteStreamStats(String uid, BJYRtcEventObserver.RemoteStreamStats stats, boolean videoAttach, boolean audioAttach) {
        // Integer division by ten drops the session digit; e.g. "1230" becomes "123", matching the
        // ids EnableCheckFreezed stores.
        String userId = Enums.convertBRTCUidToBJYUid(Integer.parseInt(uid));
        // A freeze is logged only while video is attached, fps is 0 and the user is watched.
        // Nothing reaches the observer.
        if (videoAttach && stats.fps == 0 && freezeCheckUids.contains(userId)) {
            LogUtil.i(TAG, "video freezed, uid=" + userId);
        }
    }

    /**
     * Only logs the local figures at debug level; the observer is not called.
     */
    public void pushLocalStreamStats(BJYRtcEventObserver.LocalStreamStats stats) {
        LogUtil.d(TAG, "local stats " + stats.width + "x" + stats.height + ", video " + stats.videoBitrateSent
                + " kbps, audio " + stats.audioBitrateSent + " kbps, up loss " + stats.uploadLossRate);
    }
}
