/*
 * When the message view reports progress, this asks the fragment's chatViewModel to translate the
 * message.
 */
package com.baijiayun.live.ui.chat

import com.baijiayun.live.ui.chat.widget.ChatMessageView
import com.baijiayun.livecore.models.imodels.IMessageModel

import java.util.regex.Pattern

internal class MessageProgressListener(private val adapter: ChatPadFragment.MessageAdapter,
                                       private val message: IMessageModel) : ChatMessageView.OnProgressListener {

    override fun onProgress() {
        // Any character in U+4E00–U+9FBF marks the text as Chinese, so it translates zh to en;
        // otherwise en to zh.
        val isChinese = Pattern.compile("[\\u4E00-\\u9FBF]+").matcher(message.content).find()
        val from = if (isChinese) "zh" else "en"
        val to = if (isChinese) "en" else "zh"
        // The key is userId followed by message.time.time, for example user 42 at 1000 gives
        // "421000".
        adapter.fragment.chatViewModel!!.translateMessage(
                adapter.fragment.getTranslateText(message.content),
                message.from.userId.toString() + message.time.time, from, to)
    }
}
