package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.google.gson.JsonObject;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The room's chat: a message sent is relayed by the room server to everyone in the room, the
 * sender included.
 */
public class LPChatViewModel extends LPBaseViewModel implements ChatVM {

    private final PublishSubject<IMessageModel> publishSubjectReceiveMessage = PublishSubject.create();

    public LPChatViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
        start();
    }

    @Override
    public void start() {
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservable("message", LPMessageModel.class)
                .subscribe(publishSubjectReceiveMessage::onNext));
    }

    @Override
    public void sendMessage(String content) {
        JsonObject json = new JsonObject();
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "message_trigger");
        json.addProperty("content", content);
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    @Override
    public Observable<IMessageModel> getObservableOfReceiveMessage() {
        return publishSubjectReceiveMessage;
    }
}
