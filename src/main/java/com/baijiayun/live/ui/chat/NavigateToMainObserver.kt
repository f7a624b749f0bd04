/*
 * Calls the fragment's initSuccess only when the observed value is true; false and null are
 * ignored.
 */
package com.baijiayun.live.ui.chat

import androidx.lifecycle.Observer

internal class NavigateToMainObserver(private val factory: NavigateToMainObserverFactory) : Observer<Boolean?> {
    override fun onChanged(value: Boolean?) {
        if (value == true) {
            factory.fragment.initSuccess()
        }
    }
}
