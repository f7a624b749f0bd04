/*
 * Shows a note dialog with the negative button and checkbox hidden, optionally running a countdown
 * reported to countDownListener. hasTimer, counter, positiveTextWidth and countDownListener are
 * read once in onViewCreated to size the positive button and start the timer, so they must be set
 * first.
 */
package com.baijiayun.groupclassui.dialog

import android.os.Bundle
import android.view.View

import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.widget.StateTextView
import com.baijiayun.livecore.listener.OnCountDownListener
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.utils.DisplayUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.concurrent.TimeUnit

/**
 * 倒计时提示框，默认值为5s
 */
class TimerNoteDialog : NoteDialog() {

    init {
        setHideNegativeButton(true)
        setHideCheckBox(true)
    }

    var hasTimer = false

    /**
     * -1 means no explicit width: the button is then 140dp wide with a timer and 120dp without.
     */
    var positiveTextWidth = -1

    /**
     * Countdown length in seconds.
     */
    var counter: Long = 5


    var countDownListener: OnCountDownListener? = null

    private var disposableOfTimer: Disposable? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (positiveTextWidth != -1) {
            requireView().findViewById<StateTextView>(R.id.tvPositive).width = positiveTextWidth

        } else {
            if (hasTimer) {
                requireView().findViewById<StateTextView>(R.id.tvPositive)
                    .width = DisplayUtils.dip2px(view.context, 140f)
            } else {
                requireView().findViewById<StateTextView>(R.id.tvPositive)
                    .width = DisplayUtils.dip2px(view.context, 120f)
            }
        }

        if (hasTimer) {
            // interval emits 0 at once and then one value per second; take(counter + 1) keeps
            // 0..counter, so counter 5 gives 6 ticks over 5 seconds. Each tick goes to
            // onTimeCountDown with counter as the total, and the last one also fires onTimeOut.
            disposableOfTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .take(counter + 1)
                .subscribe(Consumer {
                    if (countDownListener != null) {
                        countDownListener!!.onTimeCountDown(it.toInt(), counter.toInt())
                    }
                    if (it == counter) {

                        if (countDownListener != null) {
                            countDownListener!!.onTimeOut()
                        }
                    }
                })
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing stops ticks that have not yet reached the listener.
        LPRxUtils.dispose(disposableOfTimer)

    }
}
