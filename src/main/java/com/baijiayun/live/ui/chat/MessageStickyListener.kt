/*
 * Toggles whether a message is pinned, asking the fragment's sticky list on every call instead of
 * keeping its own state.
 */
package com.baijiayun.live.ui.chat

import com.baijiayun.live.ui.chat.widget.ChatMessageView
import com.baijiayun.livecore.models.imodels.IMessageModel

internal class MessageStickyListener(private val adapter: ChatPadFragment.MessageAdapter,
                                     private val message: IMessageModel) : ChatMessageView.OnStickyListener {

    override fun containsThisMessage(): Boolean {
        return adapter.fragment.containsMessageInSticky(message)
    }

    override fun onSticky() {
        // A pinned message is unpinned and any other is added, so repeated taps alternate.
        if (adapter.fragment.containsMessageInSticky(message)) {
            adapter.fragment.cancelSticky(message)
        } else {
            adapter.fragment.addSticky(message)
        }
    }
}
