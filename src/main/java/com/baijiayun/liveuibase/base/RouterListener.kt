/*
 * Lifecycle-aware host contract that provides the live room, shared answer-type and roll-call
 * state, and dismissal callbacks for the answerer, roll call and red packet.
 */
package com.baijiayun.liveuibase.base

import androidx.lifecycle.LifecycleOwner
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.liveuibase.toolbox.rollcall.RollCallStatus

interface RouterListener : LifecycleOwner {
    val liveRoom: LiveRoom
    var answerCustomerType:List<String>
    var rollCallStatus : RollCallStatus
    fun onDismissAnswerer()
    fun onDismissRollCall()
    fun onDismissRedPacketPublish()
}
