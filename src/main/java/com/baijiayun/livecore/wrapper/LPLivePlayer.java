/*
 * Creates one RTC adapter with itself as the engine's event observer and fans every engine event
 * out to the observers added to it. In the AV manager those observers are the recorder, the player
 * and the manager itself. Join results also pass through a subject, so joinRoom can return them as
 * an Observable. The log file is set before the adapter is built.
 */
package com.baijiayun.livecore.wrapper;

import android.content.Context;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.bjyrtcengine.BRTCAdapter;
import com.baijiayun.bjyrtcengine.Defines.BJYRtcCommon;
import com.baijiayun.bjyrtcsdk.Util.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The audio and video engine under the recorder and the player: the RTC engine, whose events it
 * hands to each observer added, and the AV log.
 */
public class LPLivePlayer implements BJYRtcEventObserver {

    private final BRTCAdapter adapter;
    private final File logFile;
    private final List<BJYRtcEventObserver> observers = new ArrayList<>();
    /**
     * A PublishSubject keeps no past values. Only subscribers present when onJoinRoomResult fires
     * receive a result.
     */
    private final PublishSubject<Integer> joinResult = PublishSubject.create();

    public LPLivePlayer(Context context) {
        // The log is written in the app's internal files directory and is set before the adapter
        // is created.
        logFile = new File(context.getFilesDir(), "bjy_av.log");
        LogUtil.setLogFile(logFile);
        adapter = new BRTCAdapter(context, this);
    }

    public BRTCAdapter getAdapter() {
        return adapter;
    }

    public String getLogFilePath() {
        return logFile.getAbsolutePath();
    }

    public void addObserver(BJYRtcEventObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(BJYRtcEventObserver observer) {
        observers.remove(observer);
    }

    /** Joins the RTC room on subscription; emits the join result. */
    public Observable<Integer> joinRoom(String roomId, String userId, String token) {
        // Each subscription calls adapter.joinRoom again. take(1) completes the stream after the
        // first result, so one subscription reports one join.
        return joinResult.take(1).doOnSubscribe(d -> adapter.joinRoom(roomId, userId, token));
    }

    private void each(Consumer<BJYRtcEventObserver> callback) {
        // Iterates a copy, so an observer may add or remove observers during its callback without
        // a ConcurrentModificationException.
        for (BJYRtcEventObserver observer : new ArrayList<>(observers)) {
            callback.accept(observer);
        }
    }

    @Override
    public void onJoinRoomResult(int result) {
        // The subject is fed first, so the joinRoom caller's stream sees the result before the
        // recorder and player observers do.
        joinResult.onNext(result);
        each(observer -> observer.onJoinRoomResult(result));
    }

    @Override
    public void onPublishResult(int sessionType, String uid) {
        each(observer -> observer.onPublishResult(sessionType, uid));
    }

    @Override
    public void onUnpublishResult(int sessionType, String uid) {
        each(observer -> observer.onUnpublishResult(sessionType, uid));
    }

    @Override
    public void onFirstFrameAvailable(String uid, int sessionType) {
        each(observer -> observer.onFirstFrameAvailable(uid, sessionType));
    }

    @Override
    public void onRemoteAudioAvailable(String uid, int sessionType) {
        each(observer -> observer.onRemoteAudioAvailable(uid, sessionType));
    }

    @Override
    public void onStreamConnectionChange(String uid, int sessionType, BJYRtcCommon.BJYStreamState state) {
        each(observer -> observer.onStreamConnectionChange(uid, sessionType, state));
    }

    @Override
    public void onRemoteStreamStats(String uid, RemoteStreamStats stats) {
        each(observer -> observer.onRemoteStreamStats(uid, stats));
    }

    @Override
    public void onLocalStreamStats(LocalStreamStats stats) {
        each(observer -> observer.onLocalStreamStats(stats));
    }
}
