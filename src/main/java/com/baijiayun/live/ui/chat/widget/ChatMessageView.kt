/*
 * Each long press builds a new popup from the listeners set at that moment, so a view reused for
 * another message shows that message's options. The pin or unpin title is chosen on each press
 * from containsThisMessage.
 */
package com.baijiayun.live.ui.chat.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.PopupMenu
import com.baijiayun.live.ui.R

/**
 * A chat message; a long press offers pin or unpin and translation, for the listeners that are set.
 */
class ChatMessageView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    var onStickyListener: OnStickyListener? = null
    var onProgressListener: OnProgressListener? = null

    init {
        setOnLongClickListener {
            val popup = PopupMenu(context, this)
            onStickyListener?.let { l ->
                val title = if (l.containsThisMessage()) R.string.live_chat_cancel_sticky else R.string.live_chat_sticky
                popup.menu.add(0, title, 0, title).setOnMenuItemClickListener { l.onSticky(); true }
            }
            onProgressListener?.let { l ->
                popup.menu.add(0, R.string.live_chat_translate, 0, R.string.live_chat_translate).setOnMenuItemClickListener { l.onProgress(); true }
            }
            if (popup.menu.size() > 0) popup.show()
            // Returning false when the menu is empty leaves the long press unconsumed.
            popup.menu.size() > 0
        }
    }

    interface OnProgressListener {
        fun onProgress()
    }

    interface OnStickyListener {
        fun containsThisMessage(): Boolean
        fun onSticky()
    }
}
