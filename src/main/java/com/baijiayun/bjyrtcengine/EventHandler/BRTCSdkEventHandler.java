/*
 * Relays BRTC engine callbacks to a BJYRtcEventObserver and a BRTCAdapter, turning BRTC integer
 * uids into BJY uid strings and session types through Enums. Remote peers are tracked in a
 * concurrent map keyed by BRTC uid. That map is filled lazily by join, availability and
 * first-audio callbacks, and its audio/video attach flags decide whether statistics reach the
 * adapter. Leaving the room clears the map, destroys the shared BRTC instance and resets the join
 * flag. setLocalUserId must run before the first local frame callbacks, and an observer must be
 * set for most events to be forwarded.
 */
package com.baijiayun.bjyrtcengine.EventHandler;

import android.content.Context;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.BRTCAdapter;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcengine.Defines.BRTCPeer;
import com.baijiayun.bjyrtcsdk.Common.Enums;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;

import org.brtc.sdk.BRTC;
import org.brtc.sdk.BRTCDef;
import org.brtc.sdk.BRTCEventHandler;
import org.brtc.sdk.model.output.BRTCRoomInfo;
import org.brtc.sdk.model.output.BRTCStatistics;
import org.brtc.sdk.model.output.BRTCVolumeInfo;

/**
 * 将BRTC SDK事件转发给BJYRtcEventObserver的桥接层
 */
public class BRTCSdkEventHandler extends BRTCEventHandler {
    private static final String TAG         = "bjyrtc-BRTCEventHandler";
    /**
     * May stay null; most callbacks then skip forwarding, and some also skip their bookkeeping.
     */
    private        BJYRtcEventObserver mRtcEventObserver = null;
    /**
     * Receives freeze-check toggles and stats; onUserAudioAvailable reads its engine type without
     * a null check, so it must be non-null by then.
     */
    private        BRTCAdapter         mBRTCAdapter      = null;
    /**
     * Built only by setLocalUserId and read, without a null check, by the first-local-frame
     * callbacks.
     */
    private        BRTCPeer            mLocalUserPeer;

    /**
     * Keyed by the BRTC integer uid; entries are created on demand by several callbacks, so a peer
     * can exist before onUserJoined sees it.
     */
    private ConcurrentHashMap<Integer, BRTCPeer> mAllPeers = new ConcurrentHashMap<>();
    /**
     * Set only in onJoinedRoom when an observer is present, cleared in onLeaveRoom.
     */
    private boolean                             isJoined   = false;

    public BRTCSdkEventHandler(Context context, BRTCAdapter brtcAdapter) {
        this.mBRTCAdapter = brtcAdapter;
        // Takes the process-wide BRTC instance; only this constructor assigns the field, so once
        // onLeaveRoom nulls it, the mute path in onUserAudioAvailable is skipped for this
        // handler's lifetime.
        mBRTCEngine = BRTC.sharedInstance(context);
        LogUtil.i(TAG, "Ctor, BRTC instance:" + mBRTCEngine);
    }

    public void setRtcEngineObserver(BJYRtcEventObserver observer) {
        mRtcEventObserver = observer;
    }

    public void setLocalUserId(String userId) {
        LogUtil.i(TAG, "setLocalUserId: " + userId);
        // Integer.valueOf throws NumberFormatException for a non-numeric id; "1024" yields a peer
        // with uid 1024.
        this.mLocalUserPeer = new BRTCPeer(Integer.valueOf(userId));
    }

    public boolean getJoinRoomState(){
        return isJoined;
    }

    private BRTC                     mBRTCEngine;

    @Override
    public void onJoinedRoom(String roomId, int elapsed, BRTCRoomInfo roomInfo) {
        // Success is always reported as code 0; without an observer the join is not recorded and
        // getJoinRoomState stays false.
        if(mRtcEventObserver != null) {
            LogUtil.i(TAG, "onJoinedRoom, roomId: " + roomId);
            mRtcEventObserver.onJoinRoomResult(0);
            isJoined = true;
        }
    }

    @Override
    public void onLeaveRoom(BRTCDef.BRTCUserOfflineReason reason) {
        LogUtil.i(TAG, "onLeaveRoom, reason: " + reason);
        if (mAllPeers != null) {
            mAllPeers.clear();
        }

        if(mBRTCEngine != null) {
            // Destroys the shared engine statically, after which this handler keeps no engine
            // reference.
            BRTC.destroy();
            mBRTCEngine = null;
        }
        isJoined = false;
    }

    @Override
    public void onUserJoined(String roomId, int uid) {
        super.onUserJoined(roomId, uid);
        // A repeat join for a known uid is ignored, including uids already added by availability
        // callbacks, in which case no publish result is sent from here.
        if (mAllPeers != null && !mAllPeers.containsKey(uid)) {
            BRTCPeer peer = new BRTCPeer(uid);
            mAllPeers.put(uid, peer);
            LogUtil.i(TAG, "onUserJoined, uid= " + uid + ", current peers count:" + mAllPeers.size());

            if (mRtcEventObserver != null) {
                // The BJY uid string and session type are both derived from the single BRTC
                // integer uid.
                String uidString = Enums.convertBRTCUidToBJYUid(uid);
                int sessionType = Enums.UserIdToSessionIntegar(uid);

                LogUtil.d(TAG,"[callback] onPublishResult, uid="+uidString+", sessType="+sessionType+", from onUserJoined");
                mRtcEventObserver.onPublishResult(sessionType, uidString);
            }
        }
    }

    @Override
    public void onUserLeave(String roomId, int uid, BRTCDef.BRTCUserOfflineReason reason) {
        String bjyUid = Enums.convertBRTCUidToBJYUid(uid);
        LogUtil.i(TAG, "onUserLeave, uid: " + uid + ", bjyUid: "+ bjyUid);
        int sessionType = Enums.UserIdToSessionIntegar(uid);
        if(mRtcEventObserver != null) {
            // The peer is removed only when an observer is set; otherwise its entry stays in the
            // map.
            mAllPeers.remove(uid);
            mRtcEventObserver.onUnpublishResult(sessionType,bjyUid);
        }
    }

    @Override
    public void onFirstVideoFrameRendered(int userId, int streamType, int state) {
        super.onFirstVideoFrameRendered(userId, streamType, state);
        int  sessionType = Enums.UserIdToSessionIntegar(userId);
        String uid = Enums.convertBRTCUidToBJYUid(userId);
        if (null != mBRTCAdapter) {
            // Starts freeze checking keyed by the BJY uid. The availability callbacks switch it
            // off when audio or video goes away.
            mBRTCAdapter.EnableCheckFreezed(true, uid);
        }

        LogUtil.i(TAG,"onFirstVideoFrameRendered, uid="+userId);
        if (mRtcEventObserver != null) {
            mRtcEventObserver.onFirstFrameAvailable(uid, sessionType);
        }
    }

    /**
     * Entry point keyed by BJY uid and session type, mapped back to the BRTC integer uid only to
     * look up the peer map. If the conversion or parse throws, it logs and returns before any
     * callback.
     */
    public void onRemoteVideoAvailable(String bjyUid, int sessionType) {
        int uid;
        try {
            uid = Integer.valueOf(Enums.convertToBRTCUid(bjyUid, sessionType));
        } catch (Exception e) {
            LogUtil.d(TAG, "uid convert error!!!");
            e.printStackTrace();
            return;
        }

        if(mRtcEventObserver!=null) {
            // The subscribe result is sent with a null third argument, before the video-available
            // notice.
            mRtcEventObserver.onSubscribeResult(sessionType,bjyUid,null);
            LogUtil.i(TAG,"onRemoteVideoAvailable, uid="+bjyUid);
            mRtcEventObserver.onRemoteVideoAvailable(bjyUid, sessionType);

            // Only a peer already known to the map also triggers a first-frame notice, so an
            // unknown uid gets the subscribe and availability callbacks alone.
            if(mAllPeers.containsKey(uid)) {
                mRtcEventObserver.onFirstFrameAvailable(bjyUid, sessionType);
            }
        }
    }

    @Override
    public void onSendFirstLocalAudioFrame(int streamType) {
        LogUtil.d(TAG,"onSendFirstLocalAudioFrame Success!");
        if(mRtcEventObserver != null) {
            // Only the local peer's flag is set; no observer callback is made here.
            if(!mLocalUserPeer.hasFiredPublishResult()) {
                mLocalUserPeer.setHasFiredPublishResult(true);
            }
        }
    }

    @Override
    public void onSendFirstLocalVideoFrame(int streamType) {
        // The value logged as uid is the stream type.
        LogUtil.d(TAG,"onSendFirstLocalVideoFrame, uid="+streamType);
        if(mRtcEventObserver != null) {
            if(!mLocalUserPeer.hasFiredPublishResult()) {
                mLocalUserPeer.setHasFiredPublishResult(true);
            }
        }
    }

    @Override
    public void onFirstRemoteAudioFrame(int userId) {
        super.onFirstRemoteAudioFrame(userId);
        if(mRtcEventObserver != null) {
            BRTCPeer peer;
            // Creates the peer on demand so a first audio frame from a uid not yet joined is still
            // tracked.
            if(mAllPeers.containsKey(userId)) {
                peer = mAllPeers.get(userId);
            } else {
                peer = new BRTCPeer(userId);
                mAllPeers.put(userId, peer);
            }

            String bjyUid = Enums.convertBRTCUidToBJYUid(userId);
            int sessionType = Enums.UserIdToSessionIntegar(userId);

            LogUtil.d(TAG,"[callback] onRemoteAudioAvailable, uid="+bjyUid+", sessType="+sessionType+", from onFirstRemoteAudioFrame");
            // Only the peer flag changes; the observer's remote-audio callback is made from
            // onUserAudioAvailable.
            peer.setHasFiredAudioAvailable(true);
        }
    }

    @Override
    public void firstRemoteAudioFrameDecoded(int uid) {
        super.firstRemoteAudioFrameDecoded(uid);
        // Logging only; no state changes.
        LogUtil.i(TAG, "firstRemoteAudioFrameDecoded, uid="+uid);
    }

    @Override
    public void firstRemoteVideoFrameDecoded(int uid, int streamType, int width) {
        // Forwarded to the base handler with no local handling.
        super.firstRemoteVideoFrameDecoded(uid, streamType, width);
    }

    @Override
    public void onUserAudioAvailable(int uid, boolean available) {
        int sessionType = Enums.UserIdToSessionIntegar(uid);
        String bjyUid = Enums.convertBRTCUidToBJYUid(uid);
        // Round-trips to a BRTC uid string for the later mute call, which parses it back to an
        // int.
        String brtcUid = Enums.convertToBRTCUid(bjyUid, sessionType);

        BRTCPeer peer;
        if(mAllPeers.containsKey(uid)) {
            peer = mAllPeers.get(uid);
        } else {
            peer = new BRTCPeer(uid);
            mAllPeers.put(uid, peer);
        }

        // The peer was fetched or just inserted above, so this is null only if another thread
        // removed it between the check and the get.
        if(peer != null) {
            // The attach flag decides whether onStatistics pushes this peer's stats to the
            // adapter.
            peer.setAudioAttach(available);
        }

        LogUtil.d(TAG,"onUserAudioAvailable(uid:" + bjyUid + ", sessType: "+sessionType + ", available: "+available+"), current peers count: "+mAllPeers.size());

        // Only turns freeze checking off; turning it on happens in onFirstVideoFrameRendered.
        if(!available) {
            if (null != mBRTCAdapter) {
                mBRTCAdapter.EnableCheckFreezed(available, bjyUid);
            }
        }

        if(mRtcEventObserver != null ) {
            if(available) {
                peer.setHasFiredPublishResult(true);
                // Remote audio is announced only on becoming available; loss of audio is reflected
                // only in the peer flag and freeze check.
                mRtcEventObserver.onRemoteAudioAvailable(bjyUid, sessionType);
            }
        }

        // For the TRTC engine type the remote audio stream is muted while unavailable and unmuted
        // when it returns, e.g. available=false mutes that uid.
        if(mBRTCAdapter.getEngineType() == BJYRtcCommon.BJYEngineType.BJY_ENGINE_TYPE_BRTC_TRTC) {
            if(mBRTCEngine != null) {
                mBRTCEngine.muteRemoteAudioStream(Integer.parseInt(brtcUid), !available);

            }
        }
    }

    @Override
    public void onUserVideoAvailable(int uid, boolean available) {
        int sessionType = Enums.UserIdToSessionIntegar(uid);
        String bjyUid = Enums.convertBRTCUidToBJYUid(uid);

        BRTCPeer peer;
        if(mAllPeers.containsKey(uid)) {
            peer = mAllPeers.get(uid);
        } else {
            peer = new BRTCPeer(uid);
            mAllPeers.put(uid, peer);
        }

        if(peer != null) {
            // Same pattern as audio: the video attach flag feeds the stats gating in onStatistics.
            peer.setVideoAttach(available);
        }

        LogUtil.d(TAG,"onUserVideoAvailable(uid:" + bjyUid + ", sessType: "+sessionType + ", available: "+available+"), current peers count: "+mAllPeers.size());

        if(!available)
        {
            if (null != mBRTCAdapter) {
                mBRTCAdapter.EnableCheckFreezed(available, bjyUid);
            }
        }

        // Video becoming available sends a publish result, so a user can get one from onUserJoined
        // and another here.
        if(mRtcEventObserver != null) {
            if(available) {
                LogUtil.d(TAG,"[callback] onPublishResult, uid="+bjyUid+", sessType="+sessionType+", from onUserVideoAvailable");
                peer.setHasFiredPublishResult(true);
                mRtcEventObserver.onPublishResult(sessionType, bjyUid);
            }
        }
    }

    @Override
    public void onUserSubStreamAvailable(int uid, boolean available) {
        // Forwarded to the base handler with no local handling.
        super.onUserSubStreamAvailable(uid, available);
    }

    @Override
    public void onError(int errorCode) {
        super.onError(errorCode);
        // Errors are only logged and passed to the base handler; the observer is not told.
        LogUtil.i(TAG,"onError: "+errorCode);
    }

    @Override
    public void onConnectionChangedToState(int state) {
        // Forwarded to the base handler with no local handling.
        super.onConnectionChangedToState(state);
    }

    @Override
    public void onStatistics(BRTCStatistics statistics) {
        ArrayList<BRTCStatistics.BRTCLocalStatistics> localArray = statistics.localArray;
        ArrayList<BRTCStatistics.BRTCRemoteStatistics> remoteArray = statistics.remoteArray;
        for(BRTCStatistics.BRTCRemoteStatistics rs : remoteArray) {
            String userId = rs.userId;
            // Integer.valueOf throws if a remote userId is not numeric, which ends the whole
            // statistics pass.
            BRTCPeer remotePeer = mAllPeers.get(Integer.valueOf(rs.userId));
            BJYRtcEventObserver.RemoteStreamStats remoteStreamStats = new BJYRtcEventObserver.RemoteStreamStats();
            remoteStreamStats.uid = userId;
            remoteStreamStats.fps = rs.frameRate;
            remoteStreamStats.height = rs.height;
            remoteStreamStats.receivedVideoBitrate = rs.videoBitrate;
            remoteStreamStats.receivedAudioBitrate = rs.audioBitrate;
            remoteStreamStats.width =rs.width;
            // Every remote entry is tagged as the master camera session, whatever stream it came
            // from.
            remoteStreamStats.sessType = BJYRtcCommon.BJYSessionType.BJY_SESSION_CAMERA_MASTER;
            remoteStreamStats.receivedVideoLostRate = rs.finalLoss;

            if(mRtcEventObserver != null) {
                mRtcEventObserver.onRemoteStreamStats(userId, remoteStreamStats);
            }
            if(mBRTCAdapter!= null) {
                // Stats go to the observer for every remote entry but to the adapter only for
                // peers in the map.
                if(remotePeer!= null) {
                    mBRTCAdapter.pushRemoteStreamStats(userId, remoteStreamStats, remotePeer.isVideoAttach(), remotePeer.isAudioAttach());
                }
            }

        }

        for(BRTCStatistics.BRTCLocalStatistics ls : localArray) {
            BJYRtcEventObserver.LocalStreamStats localStreamStats = new BJYRtcEventObserver.LocalStreamStats();

            localStreamStats.audioBitrateSent = ls.audioBitrate;
            localStreamStats.videoBitrateSent = ls.videoBitrate;

            localStreamStats.fpsSent = ls.frameRate;
            localStreamStats.width = ls.width;
            localStreamStats.height = ls.height;
            localStreamStats.sessionType = BJYRtcCommon.BJYSessionType.BJY_SESSION_CAMERA_MASTER;
            // The room-wide uplink and downlink loss from the statistics object are copied into
            // every local entry; upLoss fills two fields.
            localStreamStats.videoPacketsLostRateSent = statistics.upLoss;
            localStreamStats.uploadLossRate = statistics.upLoss;
            localStreamStats.downloadLossRate = statistics.downLoss;
            // Local stats go to the adapter before the observer, the reverse of the remote loop.
            if(mBRTCAdapter!= null) {
                mBRTCAdapter.pushLocalStreamStats(localStreamStats);
            }
            if(mRtcEventObserver != null) {
                mRtcEventObserver.onLocalStreamStats(localStreamStats);
            }
        }
    }

    @Override
    public void onEvicted(String roomId, int streamType) {
        // Forwarded to the base handler with no local handling.
        super.onEvicted(roomId, streamType);
    }

    @Override
    public void onRoomClosed(String roomId) {
        // Forwarded to the base handler with no local handling.
        super.onRoomClosed(roomId);
    }

    @Override
    public void onUserVoiceVolume(ArrayList<BRTCVolumeInfo> userVolumes, int totalVolume) {
        // Volume data is passed to the base handler only and is not forwarded to the observer.
        super.onUserVoiceVolume(userVolumes, totalVolume);
    }

    @Override
    public void onStreamConnectionChange(int uid, BRTCDef.BRTCStreamState state) {
        if(mRtcEventObserver != null)
        {
            String userId = Enums.convertBRTCUidToBJYUid(uid);
            int sessionType = Enums.UserIdToSessionIntegar(uid);

            // States without a case below keep this INITED default; the six listed BRTC states map
            // one-to-one.
            BJYRtcCommon.BJYStreamState streamState = BJYRtcCommon.BJYStreamState.INITED;
            switch (state) {
                case Inited:
                    streamState = BJYRtcCommon.BJYStreamState.INITED;
                    break;
                case Connecting:
                    streamState = BJYRtcCommon.BJYStreamState.CONNECTING;
                    break;
                case Failed:
                    streamState = BJYRtcCommon.BJYStreamState.FAILED;
                    break;
                case Disconnected:
                    streamState = BJYRtcCommon.BJYStreamState.DISCONNECTED;
                    break;
                case Connected:
                    streamState = BJYRtcCommon.BJYStreamState.CONNECTED;
                    break;
                case Closed:
                    streamState = BJYRtcCommon.BJYStreamState.CLOSED;
                    break;
            }
            mRtcEventObserver.onStreamConnectionChange(userId, sessionType, streamState);
        }
        // Logged whether or not an observer is set.
        LogUtil.i(TAG,"onStreamConnectionChange userId: " + uid + " state: " + state);
    }

}
