/*
 * Collects the room's chat messages into a list that the chat panel reads by position and count.
 * Messages come from chatVM's receive stream on the main thread, and notifyDataSetChange is posted
 * after each one. subscribe needs routerViewModel.liveRoom to be set, and its subscription lasts
 * until onCleared.
 */
package com.baijiayun.liveshow.ui.chat

import androidx.lifecycle.MutableLiveData
import com.baijiayun.livecore.models.imodels.IMessageModel
import com.baijiayun.liveshow.ui.base.BaseViewModel
import com.baijiayun.liveshow.ui.base.RouterViewModel
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * The room's chat messages for the chat panel, with the kind of the last one received and how
 * many others' messages arrived unseen.
 */
class ChatViewModel(private val routerViewModel: RouterViewModel) : BaseViewModel() {

    enum class MsgType { Me, None }

    private val messages = ArrayList<IMessageModel>()
    val notifyDataSetChange = MutableLiveData<Unit>()
    val notifyItemInsert = MutableLiveData<Int>()
    /**
     * Nothing here sets this back to None, so once the user sends a message it stays Me until the
     * reader resets it.
     */
    var receiveMsgType = MsgType.None
    /**
     * Counts only messages from others: three such messages raise it from 0 to 3 until the reader
     * resets it.
     */
    var receivedNewMsgNum = 0
    val count: Int
        get() = messages.size

    fun getMessage(position: Int) = messages[position]

    override fun subscribe() {
        compositeDisposable.add(routerViewModel.liveRoom.chatVM.observableOfReceiveMessage
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { message ->
                    messages.add(message)
                    // Compares by userId, so a message counts as the user's own whenever its
                    // sender's id equals the current user's.
                    if (message.from.userId == routerViewModel.liveRoom.currentUser.userId) {
                        receiveMsgType = MsgType.Me
                    } else {
                        receivedNewMsgNum += 1
                    }
                    notifyDataSetChange.value = Unit
                })
    }
}
