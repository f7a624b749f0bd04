package com.baijiayun.live.ui.base

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baijiayun.livecore.context.LiveRoom

/**
 * Activity-scoped state the live-room panels share: the room, and true once the host reaches its
 * main screen with the room entered.
 */
class RouterViewModel : ViewModel() {
    lateinit var liveRoom: LiveRoom
    val actionNavigateToMain = MutableLiveData<Boolean>()
}
