/*
 * Turns the room server's callback listeners into an RxJava Observable. On each subscribe it
 * registers a listener for one message type, parses every JSON message of that type into clazz and
 * emits it. On dispose it removes that same listener again.
 */
package com.baijiayun.livecore.utils;

import com.baijiayun.livecore.network.LPWSServer;
import com.google.gson.JsonObject;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Emits each room-server message of one message_type, parsed into the given model, for as long
 * as the subscription lasts.
 */
public class LPWSResponseEmitter<T> implements ObservableOnSubscribe<T> {

    private final LPWSServer server;
    private final Class<T> clazz;
    private final String messageType;

    public LPWSResponseEmitter(LPWSServer server, Class<T> clazz, String messageType) {
        this.server = server;
        this.clazz = clazz;
        this.messageType = messageType;
    }

    @Override
    public void subscribe(ObservableEmitter<T> emitter) {
        LPWSServer.OnResponseListener listener = (JsonObject json) -> {
            // Once the subscriber has disposed, a message still in flight is dropped before it is
            // parsed.
            if (!emitter.isDisposed()) {
                emitter.onNext(LPJsonUtils.parseJsonObject(json, clazz));
            }
        };
        server.addResponseListener(messageType, listener);
        // The cancel action removes the exact listener instance added above. Each subscription
        // registers its own listener and takes only that one away.
        emitter.setCancellable(() -> server.removeResponseListener(messageType, listener));
    }
}
