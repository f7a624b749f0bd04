/*
 * Lets a ViewModelProvider build view models from a supplied lambda.
 */
package com.baijiayun.liveuibase.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class BaseViewModelFactory<T>(val creator: () -> T) : ViewModelProvider.Factory {
    override fun <T : ViewModel?> create(modelClass: Class<T>): T {

        // modelClass is ignored, and the cast is unchecked.
        return creator() as T
    }
}
