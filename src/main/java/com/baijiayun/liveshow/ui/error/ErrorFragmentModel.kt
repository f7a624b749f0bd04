/*
 * An activity-scoped holder that the error page reads. init sets the type, tech-support flag,
 * title and text, with defaults of REENTER, false, empty and null. checkUnique is passed on with
 * the re-entry request.
 */
package com.baijiayun.liveshow.ui.error

import androidx.lifecycle.ViewModel

/**
 * What the error page shows and what its button does.
 */
class ErrorFragmentModel : ViewModel() {

    var type = ErrorPadFragment.ErrorType.ERROR_HANDLE_REENTER
        private set
    var showTechSupport = false
        private set
    var title = ""
        private set
    var content: String? = null
        private set
    private var checkUnique = true

    fun init(type: ErrorPadFragment.ErrorType, showTechSupport: Boolean = false, title: String = "", content: String? = null) {
        this.type = type
        this.showTechSupport = showTechSupport
        this.title = title
        this.content = content
    }

    fun setCheckUnique(checkUnique: Boolean) {
        this.checkUnique = checkUnique
    }

    fun isCheckUnique() = checkUnique
}
