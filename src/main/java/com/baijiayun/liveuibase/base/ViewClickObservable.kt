/*
 * Turns clicks on one view into an RxJava stream. Subscribing installs a listener that also serves
 * as the observer's disposable, and disposing removes it from the view.
 */
package com.baijiayun.liveuibase.base

import android.view.View
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.android.MainThreadDisposable

/**
 * Emits Unit on each click of the view while subscribed.
 */
class ViewClickObservable(private val view: View) : Observable<Unit>() {

    override fun subscribeActual(observer: Observer<in Unit>) {
        if (!checkMainThread(observer)) {
            return
        }
        val listener = Listener(view, observer)
        // The disposable is handed over before the listener is installed, so the observer can
        // dispose before any click arrives.
        observer.onSubscribe(listener)
        view.setOnClickListener(listener)
    }

    private class Listener(private val view: View, private val observer: Observer<in Unit>) : MainThreadDisposable(), View.OnClickListener {
        override fun onClick(v: View) {
            if (!isDisposed) {
                observer.onNext(Unit)
            }
        }

        override fun onDispose() {
            view.setOnClickListener(null)
        }
    }
}
