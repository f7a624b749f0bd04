package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.LPLiveGiftModel;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

public interface LiveShowVM {

    void requestSendLiveLike(int count);

    void requestLiveLikeCount();

    /**
     * The room's like total as the room server last gave it.
     */
    int getLiveLikeCount();

    Observable<Integer> getObservableOfLiveLikeCountChange();

    void requestSendGift(LPLiveGiftModel gift);

    /**
     * The gifts sent in the room, a batch per message.
     */
    Observable<List<LPLiveGiftModel>> getObservableOfSendGift();

    /**
     * The room's gift totals by gift id.
     */
    Map<Integer, LPLiveGiftModel> getGiftAll();

    Observable<Map<Integer, LPLiveGiftModel>> getObservableOfGiftChange();

    void destroy();
}
