/*
 * Keeps the room's live like total and gift totals in step with the room server. start runs from
 * the constructor. It subscribes to the like, like-count, gift and gift-total messages and then
 * asks for the gift totals. Each message updates the stored state before it is pushed to the
 * matching subject, so a subscriber can read the getters in its callback and see the new values.
 * The request methods only send messages; the stored state changes only when a matching message
 * arrives.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPLiveGiftModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomLiveShowModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.viewmodels.LiveShowVM;
import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The live show's likes and gifts: the room server keeps the room's like total and gift totals
 * and tells every client of each like and gift.
 */
public class LPLiveShowViewModel extends LPBaseViewModel implements LiveShowVM {

    /**
     * Last total from a like or like-count message; 0 until one arrives.
     */
    private int liveLikeCount;
    /**
     * Replaced whole by onGiftAll; a LinkedHashMap, so iteration keeps the order in which putAll
     * added the entries.
     */
    private final Map<Integer, LPLiveGiftModel> giftAll = new LinkedHashMap<>();
    private final PublishSubject<Integer> publishSubjectLiveLikeCount = PublishSubject.create();
    private final PublishSubject<List<LPLiveGiftModel>> publishSubjectSendGift = PublishSubject.create();
    private final PublishSubject<Map<Integer, LPLiveGiftModel>> publishSubjectGiftChange = PublishSubject.create();

    public LPLiveShowViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
        start();
    }

    @Override
    public void start() {
        LPWSServer roomServer = getLPSDKContext().getRoomServer();
        // Both messages carry a full total, so each one overwrites the count instead of adding to
        // it.
        compositeDisposable.add(Observable.merge(roomServer.getObservable("live_like", LPResRoomLiveShowModel.class),
                roomServer.getObservable("live_like_count_res", LPResRoomLiveShowModel.class))
                .subscribe(model -> {
                    liveLikeCount = model.total;
                    publishSubjectLiveLikeCount.onNext(model.total);
                }));
        compositeDisposable.add(roomServer.getObservable("live_gift", LPResRoomLiveShowModel.class)
                .subscribe(model -> {
                    // Totals are updated before the gift list goes out, so a gift subscriber
                    // reading getGiftAll sees the totals from the same message.
                    onGiftAll(model);
                    if (model.giftList != null) {
                        publishSubjectSendGift.onNext(model.giftList);
                    }
                }));
        compositeDisposable.add(roomServer.getObservable("live_gift_all_res", LPResRoomLiveShowModel.class)
                .subscribe(this::onGiftAll));
        // Sent only after the gift-total subscription is in place, so the reply has a handler.
        roomServer.sendRequest(newRequest("live_gift_all_req"));
    }

    private void onGiftAll(LPResRoomLiveShowModel model) {
        // A message without totals leaves the previous map untouched.
        if (model.giftAll == null) {
            return;
        }
        giftAll.clear();
        giftAll.putAll(model.giftAll);
        // Publishes the same map instance every time, so a reference a subscriber holds keeps
        // changing with later messages.
        publishSubjectGiftChange.onNext(giftAll);
    }

    private static JsonObject newRequest(String messageType) {
        JsonObject json = new JsonObject();
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, messageType);
        return json;
    }

    @Override
    public void requestSendLiveLike(int count) {
        JsonObject json = newRequest("live_like_trigger");
        // count goes to the server as is; liveLikeCount is not touched here and changes only when
        // a like or like-count message arrives.
        json.addProperty("count", count);
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    @Override
    public void requestLiveLikeCount() {
        getLPSDKContext().getRoomServer().sendRequest(newRequest("live_like_count_req"));
    }

    @Override
    public int getLiveLikeCount() {
        return liveLikeCount;
    }

    @Override
    public Observable<Integer> getObservableOfLiveLikeCountChange() {
        return publishSubjectLiveLikeCount;
    }

    @Override
    public void requestSendGift(LPLiveGiftModel gift) {
        // A null gift sends nothing.
        if (gift == null) {
            return;
        }
        JsonObject json = newRequest("live_gift_trigger");
        // The gift is serialized with the shared Gson under the gift key.
        json.add("gift", LPJsonUtils.gson.toJsonTree(gift));
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    @Override
    public Observable<List<LPLiveGiftModel>> getObservableOfSendGift() {
        return publishSubjectSendGift;
    }

    @Override
    public Map<Integer, LPLiveGiftModel> getGiftAll() {
        // Returns the live map, not a copy, so each totals message clears and refills it.
        return giftAll;
    }

    @Override
    public Observable<Map<Integer, LPLiveGiftModel>> getObservableOfGiftChange() {
        return publishSubjectGiftChange;
    }
}
