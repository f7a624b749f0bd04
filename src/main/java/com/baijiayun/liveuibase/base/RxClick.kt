/*
 * Exposes a view's clicks as an Rx Observable and gives a main-thread check that reports a
 * violation through the observer's onError instead of throwing.
 */
package com.baijiayun.liveuibase.base

import android.os.Looper
import android.view.View
import io.reactivex.Observable
import io.reactivex.Observer

fun View.clicks(): Observable<Unit> {

    return ViewClickObservable(this)
}

fun checkMainThread(observer: Observer<*>): Boolean {
    if (Looper.myLooper() != Looper.getMainLooper()) {
        observer.onError(IllegalStateException("Expected to be called on the main thread but was " + Thread.currentThread().name))
        return false
    }
    return true
}
