/*
 * When the large picture view closes, the message that the originating sticky item opened is
 * unpinned.
 */
package com.baijiayun.live.ui.chat

import com.baijiayun.live.ui.chat.preview.ChatPictureViewFragment

internal class ChatStickyPicCancelListener(private val listener: ChatStickyItemListener) : ChatPictureViewFragment.IOnBigPicCancel {
    override fun onCancel() {
        listener.fragment.cancelSticky(listener.messageModel)
    }

}
