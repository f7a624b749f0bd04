/*
 * subscribe joins three chat streams of the room's view model into local state. Each received
 * message is appended, each translation result is stored by id, and each pinned list replaces the
 * previous one. Every change then calls the matching callback. Translation and pin requests go
 * straight to the room, and their results arrive through the same streams. destroy disposes all
 * three subscriptions.
 */
package com.baijiayun.live.ui.chat

import com.baijiayun.livecore.models.imodels.IMessageModel
import com.baijiayun.livecore.viewmodels.ChatVM
import io.reactivex.disposables.CompositeDisposable

/**
 * The chat panel's messages, pinned messages and translations, kept from the room's chat view model.
 */
class ChatViewModel(private val chatVM: ChatVM) {
    val messages = ArrayList<IMessageModel>()
    var stickyMessages: List<IMessageModel> = emptyList()
    /** Translations by message key (sender id followed by the time in ms). */
    val translations = HashMap<String, String>()
    private val disposables = CompositeDisposable()

    fun subscribe(onMessagesChange: () -> Unit, onStickyChange: () -> Unit) {
        disposables.addAll(
                chatVM.observableOfReceiveMessage.subscribe {
                    // The list only grows; nothing here removes or trims messages.
                    messages.add(it)
                    onMessagesChange()
                },
                chatVM.observableOfMessageTranslateResult.subscribe {
                    // A later result for the same id replaces the earlier one.
                    translations[it.messageId] = it.result
                    onMessagesChange()
                },
                chatVM.observableOfStickyMessages.subscribe {
                    // Each emission replaces the whole pinned list.
                    stickyMessages = it
                    onStickyChange()
                })
    }

    fun translateMessage(content: String, messageId: String, fromLanguage: String, toLanguage: String) {
        chatVM.requestTranslateMessage(content, messageId, fromLanguage, toLanguage)
    }

    fun requestSticky(message: IMessageModel, sticky: Boolean) {
        chatVM.requestStickyMessage(message, sticky)
    }

    fun destroy() {
        // A disposed CompositeDisposable disposes anything added later, so a subscribe call after
        // this has no effect.
        disposables.dispose()
    }

    companion object {
        /**
         * Example: user id 42 and a time of 1000 ms give "421000".
         */
        fun key(message: IMessageModel) = message.from.userId.toString() + message.time.time
    }
}
