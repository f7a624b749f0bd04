/*
 * Zero-argument function that returns a new NavigateToMainObserver on each invoke. The observer
 * gets this factory, which gives it the fragment.
 */
package com.baijiayun.live.ui.chat

import androidx.lifecycle.Observer

import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

internal class NavigateToMainObserverFactory(val fragment: ChatPadFragment) : Lambda<Observer<Boolean?>>(0), Function0<Observer<Boolean?>> {

    override fun invoke(): Observer<Boolean?> {
        return NavigateToMainObserver(this)
    }
}
