/*
 * Opens the chat option menu for a message sender when the view is clicked. The context and
 * routerViewModel come from the adapter's fragment.
 */
package com.baijiayun.live.ui.chat

import android.view.View
import com.baijiayun.livecore.models.LPUserModel
import com.baijiayun.livecore.models.imodels.IUserModel

internal class ImageMessageOptMenuClickListener(private val adapter: ChatPadFragment.MessageAdapter, private val userModel: IUserModel) : View.OnClickListener {

    override fun onClick(v: View) {
        ChatOptMenuHelper.showOptMenu(adapter.fragment.context, adapter.fragment.routerViewModel, v, userModel as LPUserModel, true)
    }
}
