/*
 * Callbacks for loading a room: the ready room, a failure, or progress as a step out of a total.
 */
package com.baijiayun.liveuibase.loading

import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.context.LiveRoom

interface OnLoadingCompleteListener {
    fun onLoadingComplete(liveRoom: LiveRoom)
    fun onLoadingError(e: LPError)
    fun onLoadingSteps(step: Int, total: Int)
}
