/*
 * Defines the room chat: sending, receiving, pinning and translating messages. Each result arrives
 * on an Observable rather than as a return value.
 */
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;

import java.util.List;

import io.reactivex.Observable;

public interface ChatVM {

    void sendMessage(String content);

    Observable<IMessageModel> getObservableOfReceiveMessage();

    /**
     * sticky true asks to pin the message and false to unpin it; any updated list arrives on
     * getObservableOfStickyMessages().
     */
    void requestStickyMessage(IMessageModel message, boolean sticky);

    /**
     * The room's pinned messages, newest first; the current list on subscribe.
     */
    Observable<List<IMessageModel>> getObservableOfStickyMessages();

    void requestTranslateMessage(String content, String messageId, String fromLanguage, String toLanguage);

    Observable<LPMessageTranslateModel> getObservableOfMessageTranslateResult();

    void destroy();
}
