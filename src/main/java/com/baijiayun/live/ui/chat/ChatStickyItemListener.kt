/*
 * Connects one pinned chat item in a StickyItemLinearLayout to ChatPadFragment. Text rendering,
 * taps and unpinning all go to the fragment for the bound messageModel.
 */
package com.baijiayun.live.ui.chat

import android.text.SpannableStringBuilder
import android.widget.TextView

import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.LPMessageModel

internal class ChatStickyItemListener(val fragment: ChatPadFragment, val messageModel: LPMessageModel, val index: Int) : StickyItemLinearLayout.StickyItemListener {

    override fun onGetMixText(src: CharSequence, textView: TextView): SpannableStringBuilder {
        return fragment.getMixText(src.toString(), textView)
    }

    override fun onContentClick() {
        // Both branches depend on isDetail, so at most one runs. In detail mode, tapping an image
        // message opens the large picture. Outside detail mode, tapping item 0 calls
        // setChatStickyState(true).
        if (fragment.isDetail && messageModel.type == LPConstants.MessageType.Image) {
            fragment.showBigChatPic(messageModel.url, ChatStickyPicCancelListener(this))
        }
        if (index == 0 && !fragment.isDetail) {
            fragment.setChatStickyState(true)
        }
    }

    override fun onCancelSticky() {
        fragment.cancelSticky(messageModel)
    }
}
