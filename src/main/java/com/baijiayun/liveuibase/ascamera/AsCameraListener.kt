package com.baijiayun.liveuibase.ascamera

import com.baijiayun.livecore.context.LPError

/**
 * What the error panel asks of the "phone as camera" screen.
 */
interface AsCameraListener {
    val errorSuggestion: String?
    var showTechSupport: Boolean
    fun reEnterRoom(checkUnique: Boolean, isReEnter: Boolean)
    fun isReconnect(): Boolean
    fun dismissErrorDlg()
    fun showError(lpError: LPError?)
}
