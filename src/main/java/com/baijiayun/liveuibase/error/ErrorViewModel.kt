/*
 * Holds what the error panel shows and how its positive button behaves, with defaults that stay
 * until init replaces them.
 */
package com.baijiayun.liveuibase.error

import androidx.lifecycle.ViewModel

class ErrorViewModel : ViewModel() {
    var handlerWay: ErrorFragment.ErrorType = ErrorFragment.ErrorType.ERROR_HANDLE_CONFILICT
    lateinit var content: String
    var positiveText: String = "继续连接"
    var negativeText: String = "退出"

    /**
     * content has no default, so it must be set here before the layout reads it. Empty button
     * texts keep the current values.
     */
    fun init(handlerWay: ErrorFragment.ErrorType, content: String = "", positiveText: String = "", negativeText: String = "") {
        this.handlerWay = handlerWay
        this.content = content
        if (positiveText.isNotEmpty()) {
            this.positiveText = positiveText
        }
        if (negativeText.isNotEmpty()) {
            this.negativeText = negativeText
        }
    }
}
