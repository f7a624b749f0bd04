/*
 * Stand-in for the BRTC RTC SDK (outside code that cannot be had): the callbacks a BRTC instance
 * makes, all on the main looper. See BRTC.java.
 */
package org.brtc.sdk;

import org.brtc.sdk.model.output.BRTCRoomInfo;
import org.brtc.sdk.model.output.BRTCStatistics;
import org.brtc.sdk.model.output.BRTCVolumeInfo;

import java.util.ArrayList;

public abstract class BRTCEventHandler {

    public void onJoinedRoom(String roomId, int elapsed, BRTCRoomInfo roomInfo) {
    }

    public void onLeaveRoom(BRTCDef.BRTCUserOfflineReason reason) {
    }

    public void onUserJoined(String roomId, int uid) {
    }

    public void onUserLeave(String roomId, int uid, BRTCDef.BRTCUserOfflineReason reason) {
    }

    public void onFirstVideoFrameRendered(int uid, int streamType, int state) {
    }

    public void onSendFirstLocalAudioFrame(int streamType) {
    }

    public void onSendFirstLocalVideoFrame(int streamType) {
    }

    public void onFirstRemoteAudioFrame(int uid) {
    }

    public void firstRemoteAudioFrameDecoded(int uid) {
    }

    public void firstRemoteVideoFrameDecoded(int uid, int streamType, int width) {
    }

    public void onUserAudioAvailable(int uid, boolean available) {
    }

    public void onUserVideoAvailable(int uid, boolean available) {
    }

    public void onUserSubStreamAvailable(int uid, boolean available) {
    }

    public void onError(int errorCode) {
    }

    public void onConnectionChangedToState(int state) {
    }

    public void onStatistics(BRTCStatistics statistics) {
    }

    public void onEvicted(String roomId, int streamType) {
    }

    public void onRoomClosed(String roomId) {
    }

    public void onUserVoiceVolume(ArrayList<BRTCVolumeInfo> userVolumes, int totalVolume) {
    }

    public void onStreamConnectionChange(int uid, BRTCDef.BRTCStreamState state) {
    }
}
