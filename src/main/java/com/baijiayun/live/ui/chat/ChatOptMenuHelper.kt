/*
 * showOptMenu builds a popup on the anchor with three items, each using its string resource as
 * both id and title. The forbid and allow items call forbidChat with 300 and 0 and pass any
 * returned error to forbid, which shows it as a toast. The remove item asks the room to kick the
 * user out.
 */
package com.baijiayun.live.ui.chat

import android.content.Context
import android.view.View
import android.widget.PopupMenu
import android.widget.Toast
import com.baijiayun.live.ui.R
import com.baijiayun.live.ui.base.RouterViewModel
import com.baijiayun.livecore.models.LPUserModel

/**
 * The per-user actions of a teacher or assistant on another user: forbid or allow their chat, remove them.
 */
object ChatOptMenuHelper {

    fun showOptMenu(context: Context?, routerViewModel: RouterViewModel, anchor: View, user: LPUserModel, flag: Boolean) {
        val liveRoom = routerViewModel.liveRoom
        // No menu appears for a null context, for a current user who is not a teacher or
        // assistant, or when the target is the current user.
        if (context == null || !liveRoom.isTeacherOrAssistant || user.userId == liveRoom.currentUser.userId) return
        val popup = PopupMenu(context, anchor)
        popup.menu.add(0, R.string.live_chat_forbid, 0, R.string.live_chat_forbid).setOnMenuItemClickListener { forbid(context, liveRoom.forbidChat(user, 300)) }
        popup.menu.add(0, R.string.live_chat_unforbid, 0, R.string.live_chat_unforbid).setOnMenuItemClickListener { forbid(context, liveRoom.forbidChat(user, 0)) }
        popup.menu.add(0, R.string.live_chat_kick_out, 0, R.string.live_chat_kick_out).setOnMenuItemClickListener {
            liveRoom.requestKickOutUser(user.userId)
            true
        }
        popup.show()
    }

    /**
     * Returns true in every case, so the menu treats the click as handled.
     */
    private fun forbid(context: Context, error: com.baijiayun.livecore.context.LPError?): Boolean {
        if (error != null) Toast.makeText(context, error.message, Toast.LENGTH_SHORT).show()
        return true
    }
}
