/*
 * Base for view models: subscribe adds its subscriptions to compositeDisposable, and onCleared
 * disposes them all.
 */
package com.baijiayun.liveshow.ui.base

import androidx.lifecycle.ViewModel
import io.reactivex.disposables.CompositeDisposable

abstract class BaseViewModel : ViewModel() {

    protected val compositeDisposable = CompositeDisposable()

    open fun subscribe() {
    }

    override fun onCleared() {
        compositeDisposable.dispose()
    }
}
