/*
 * Stand-in for the BRTC RTC SDK (outside code that cannot be had): an in-process RTC engine that
 * carries no media. Its rooms are a registry in this JVM, so the clients of one process that enter
 * the same room id see each other: a member that publishes its camera or microphone shows to the
 * others as a joined user with video / audio available, and a subscription to it connects at once.
 * Every callback is posted to the main looper; while in a room a statistics tick comes every two
 * seconds, worked out from the published resolution and what is subscribed.
 */
package org.brtc.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.brtc.sdk.model.output.BRTCRoomInfo;
import org.brtc.sdk.model.output.BRTCStatistics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class BRTC {

    public static final int ERR_INVALID_TOKEN = -3308;
    public static final int ERR_NOT_PUBLISHING = -3316;
    private static final long STATISTICS_INTERVAL_MS = 2000;
    private static final int FRAME_RATE = 15, AUDIO_BITRATE = 48;

    private static final Map<Context, BRTC> instances = new HashMap<>();
    private static final Map<String, List<BRTC>> rooms = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable statisticsTick = this::tick;
    /** Remote uid to the stream type subscribed. */
    private final Map<Integer, Integer> subscribed = new HashMap<>();
    private final Set<Integer> mutedAudio = new HashSet<>();
    private BRTCEventHandler eventHandler;
    private String roomId;
    private int userId;
    private boolean videoOn, audioOn, allAudioMuted, frontCamera = true;
    private int width = 320, height = 240, defaultStreamType = BRTCDef.BRTCVideoStreamTypeBig;

    /** The instance of the context, made on first use. */
    public static BRTC sharedInstance(Context context) {
        BRTC brtc = instances.get(context);
        if (brtc == null) {
            brtc = new BRTC();
            instances.put(context, brtc);
        }
        return brtc;
    }

    /** Releases the shared instances that are in no room. */
    public static void destroy() {
        instances.values().removeIf(brtc -> brtc.roomId == null);
    }

    public void setEventHandler(BRTCEventHandler eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Enters the room as the user, evicting an earlier member with the same uid; a missing token
     * is refused with ERR_INVALID_TOKEN.
     */
    public void enterRoom(String roomId, int userId, String token) {
        if (token == null || token.isEmpty()) {
            post(h -> h.onError(ERR_INVALID_TOKEN));
            return;
        }
        exitRoom();
        this.roomId = roomId;
        this.userId = userId;
        List<BRTC> members = rooms.computeIfAbsent(roomId, k -> new ArrayList<>());
        for (BRTC old : new ArrayList<>(members)) {
            if (old.userId == userId) {
                old.exitRoom();
                old.post(h -> h.onEvicted(roomId, BRTCDef.BRTCVideoStreamTypeBig));
            }
        }
        post(h -> h.onJoinedRoom(roomId, 0, new BRTCRoomInfo()));
        for (BRTC other : members) {
            other.announce(this, false, other.videoOn, other.audioOn);
            announce(other, false, videoOn, audioOn);
        }
        members.add(this);
        handler.postDelayed(statisticsTick, STATISTICS_INTERVAL_MS);
    }

    public void exitRoom() {
        if (roomId == null) {
            return;
        }
        publish(false, false);
        rooms.get(roomId).remove(this);
        roomId = null;
        subscribed.clear();
        handler.removeCallbacks(statisticsTick);
        post(h -> h.onLeaveRoom(BRTCDef.BRTCUserOfflineReason.Quit));
    }

    public void startLocalPreview(boolean frontCamera, View view) {
        this.frontCamera = frontCamera;
        publish(true, audioOn);
        post(h -> h.onSendFirstLocalVideoFrame(BRTCDef.BRTCVideoStreamTypeBig));
    }

    public void stopLocalPreview() {
        publish(false, audioOn);
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }

    public void startLocalAudio() {
        publish(videoOn, true);
        post(h -> h.onSendFirstLocalAudioFrame(BRTCDef.BRTCVideoStreamTypeBig));
    }

    public void stopLocalAudio() {
        publish(videoOn, false);
    }

    public void setVideoEncoderParam(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRemoteDefaultVideoStreamType(int streamType) {
        defaultStreamType = streamType;
    }

    /**
     * Subscribes to the video of a member who publishes it, in the default stream type; 0, or
     * ERR_NOT_PUBLISHING.
     */
    public int startRemoteView(int uid, View view) {
        post(h -> h.onStreamConnectionChange(uid, BRTCDef.BRTCStreamState.Connecting));
        BRTC remote = member(uid);
        if (remote == null || !remote.videoOn) {
            post(h -> h.onStreamConnectionChange(uid, BRTCDef.BRTCStreamState.Failed));
            return ERR_NOT_PUBLISHING;
        }
        int streamType = defaultStreamType;
        subscribed.put(uid, streamType);
        post(h -> h.onStreamConnectionChange(uid, BRTCDef.BRTCStreamState.Connected));
        post(h -> h.onFirstVideoFrameRendered(uid, streamType, 0));
        return 0;
    }

    public void stopRemoteView(int uid) {
        if (subscribed.remove(uid) != null) {
            post(h -> h.onStreamConnectionChange(uid, BRTCDef.BRTCStreamState.Closed));
        }
    }

    public void muteRemoteAudioStream(int uid, boolean mute) {
        if (mute) {
            mutedAudio.add(uid);
        } else {
            mutedAudio.remove(uid);
        }
    }

    public void muteAllRemoteAudioStreams(boolean mute) {
        allAudioMuted = mute;
    }

    private BRTC member(int uid) {
        for (BRTC other : rooms.get(roomId)) {
            if (other != this && other.userId == uid) {
                return other;
            }
        }
        return null;
    }

    private void publish(boolean video, boolean audio) {
        boolean wasOn = videoOn || audioOn, videoChanged = video != videoOn, audioChanged = audio != audioOn;
        videoOn = video;
        audioOn = audio;
        if (roomId != null) {
            for (BRTC other : rooms.get(roomId)) {
                if (other != this) {
                    announce(other, wasOn, videoChanged, audioChanged);
                }
            }
        }
    }

    /** Tells another member what changed in this member's streams. */
    private void announce(BRTC to, boolean wasOn, boolean videoChanged, boolean audioChanged) {
        String room = roomId;
        int uid = userId;
        boolean video = videoOn, audio = audioOn;
        if (!wasOn && (video || audio)) {
            to.post(h -> h.onUserJoined(room, uid));
        }
        if (videoChanged) {
            to.post(h -> h.onUserVideoAvailable(uid, video));
        }
        if (audioChanged) {
            to.post(h -> h.onUserAudioAvailable(uid, audio));
        }
        if (audioChanged && audio) {
            to.post(h -> h.onFirstRemoteAudioFrame(uid));
        }
        if (wasOn && !video && !audio) {
            to.subscribed.remove(uid);
            to.post(h -> h.onUserLeave(room, uid, BRTCDef.BRTCUserOfflineReason.Quit));
        }
    }

    private void tick() {
        BRTCStatistics statistics = new BRTCStatistics();
        if (videoOn || audioOn) {
            BRTCStatistics.BRTCLocalStatistics local = new BRTCStatistics.BRTCLocalStatistics();
            if (videoOn) {
                local.width = width;
                local.height = height;
                local.frameRate = FRAME_RATE;
                local.videoBitrate = width * height / 1000;
            }
            local.audioBitrate = audioOn ? AUDIO_BITRATE : 0;
            statistics.localArray.add(local);
        }
        for (BRTC remote : rooms.get(roomId)) {
            Integer streamType = subscribed.get(remote.userId);
            boolean audio = remote.audioOn && !allAudioMuted && !mutedAudio.contains(remote.userId);
            if (remote == this || streamType == null && !audio) {
                continue;
            }
            BRTCStatistics.BRTCRemoteStatistics stats = new BRTCStatistics.BRTCRemoteStatistics();
            stats.userId = String.valueOf(remote.userId);
            if (streamType != null && remote.videoOn) {
                int scale = streamType == BRTCDef.BRTCVideoStreamTypeSmall ? 2 : 1;
                stats.width = remote.width / scale;
                stats.height = remote.height / scale;
                stats.frameRate = FRAME_RATE;
                stats.videoBitrate = stats.width * stats.height / 1000;
            }
            stats.audioBitrate = audio ? AUDIO_BITRATE : 0;
            statistics.remoteArray.add(stats);
        }
        post(h -> h.onStatistics(statistics));
        handler.postDelayed(statisticsTick, STATISTICS_INTERVAL_MS);
    }

    private void post(Consumer<BRTCEventHandler> callback) {
        handler.post(() -> {
            if (eventHandler != null) {
                callback.accept(eventHandler);
            }
        });
    }
}
