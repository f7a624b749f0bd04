/*
 * Backs the room chat with the room server. start() relays incoming "message" events to a
 * PublishSubject. It keeps the pinned-message list in a BehaviorSubject, fed by both pin pushes
 * and pin replies, and asks once for the current pins. Sends are JSON requests tagged with a
 * message type, and their effects come back as server messages rather than return values.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomStickyMessageModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

/**
 * The room's chat: a message sent is relayed by the room server to everyone in the room, the
 * sender included. Teachers and assistants pin messages for the room; translations are asked of
 * the server.
 */
public class LPChatViewModel extends LPBaseViewModel implements ChatVM {

    /**
     * A hot stream: a subscriber sees only the messages that arrive after it subscribes.
     */
    private final PublishSubject<IMessageModel> publishSubjectReceiveMessage = PublishSubject.create();
    /**
     * Replays the latest pinned list, so a screen opened later still gets it. It holds no value
     * until the first pin message arrives.
     */
    private final BehaviorSubject<List<IMessageModel>> behaviorSubjectStickyMessages = BehaviorSubject.create();

    public LPChatViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
        // The field initializers have run before this call, so both subjects already exist when
        // start() subscribes to them.
        start();
    }

    @Override
    public void start() {
        compositeDisposable.add(getLPSDKContext().getRoomServer().getObservable("message", LPMessageModel.class)
                .subscribe(publishSubjectReceiveMessage::onNext));
        LPWSServer server = getLPSDKContext().getRoomServer();
        // Pushes (message_sticky) and replies to the request below (message_sticky_res) share one
        // model and one handler. A null stickyList becomes an empty list and a non-null one is
        // copied. Subscribers therefore never get null, and each emission is its own list.
        compositeDisposable.add(server.getObservable("message_sticky", LPResRoomStickyMessageModel.class)
                .mergeWith(server.getObservable("message_sticky_res", LPResRoomStickyMessageModel.class))
                .subscribe(model -> behaviorSubjectStickyMessages.onNext(model.stickyList == null ? new ArrayList<>() : new ArrayList<>(model.stickyList))));
        // This is sent only after the subscriptions above are added, so the answer has a handler
        // to reach.
        server.sendRequest(request("message_sticky_req"));
    }

    /**
     * Builds a request holding only the message-type key; callers add their own fields to it.
     */
    private static JsonObject request(String type) {
        JsonObject json = new JsonObject();
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, type);
        return json;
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

    @Override
    public void requestStickyMessage(IMessageModel message, boolean sticky) {
        // The whole message is serialized under "message", with sticky true to pin and false to
        // unpin. A resulting list from the server arrives through the handlers in start().
        JsonObject json = request("message_sticky_trigger");
        json.add("message", LPJsonUtils.toJsonObject(message));
        json.addProperty("sticky", sticky);
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    @Override
    public Observable<List<IMessageModel>> getObservableOfStickyMessages() {
        return behaviorSubjectStickyMessages;
    }

    @Override
    public void requestTranslateMessage(String content, String messageId, String fromLanguage, String toLanguage) {
        // The reply comes as message_translate_res; message_id lets a caller match a translation
        // to the message it asked about.
        JsonObject json = request("message_translate_req");
        json.addProperty("content", content);
        json.addProperty("message_id", messageId);
        json.addProperty("from", fromLanguage);
        json.addProperty("to", toLanguage);
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    @Override
    public Observable<LPMessageTranslateModel> getObservableOfMessageTranslateResult() {
        // Returns a new server Observable on every call, outside compositeDisposable. The caller
        // owns its disposal, and destroy() does not end it.
        return getLPSDKContext().getRoomServer().getObservable("message_translate_res", LPMessageTranslateModel.class);
    }
}
