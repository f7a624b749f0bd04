/*
 * Shows a study-room "hang" screen with a counter of seconds since it opened. When it opens, it
 * asks through the router's event subjects to turn off audio and video if they are attached. The
 * caller must set router and endHangListener before the view is created. Only the end button leads
 * out, because cancelling is disabled. The timer is started in onViewCreated and disposed in
 * onDestroyView.
 */
package com.baijiayun.groupclassui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.base.BaseDialogFragment
import com.baijiayun.groupclassui.global.EventCode
import com.baijiayun.groupclassui.global.IRouter
import com.baijiayun.groupclassui.util.InteractiveUtils
import com.baijiayun.groupclassui.util.convertTime
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.livecore.wrapper.LPRecorder
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * <p>
 * 自习室挂起Dialog
 */
class StudyHangDialog : BaseDialogFragment() {

    /**
     * Receives the dialog's root view, not the button. The dialog does not dismiss itself on this
     * click, so closing it is left to the listener.
     */
    var endHangListener: View.OnClickListener? = null
    /**
     * Read only once in onViewCreated, so a router set after that point sends no detach requests.
     */
    var router: IRouter? = null

    private var standardTimer: Disposable? = null

    override fun getLayout(): Int {
        return R.layout.bjysc_dialog_study_hang
    }

    override fun initView(view: View) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tvEndHang).background = DrawableBuilder()
                .solidColor(ContextCompat.getColor(view.context, R.color.base_warning_color))
                .cornerRadius(view.context.resources.getDimensionPixelSize(R.dimen.base_common_bg_radius)).build()

        startTimer()

        // Publishes false on AttachAudio or AttachVideo only if that stream is currently attached,
        // so nothing is sent for a stream that is already off.
        router?.let {
            if (it.liveRoom.getRecorder().isAudioAttached) {
                it.getPublishSubjectByKey(EventCode.AttachAudio).onNext(false)
            }

            if (it.liveRoom.getRecorder().isVideoAttached) {
                it.getPublishSubjectByKey(EventCode.AttachVideo).onNext(false)
            }
        }
        view.findViewById<TextView>(R.id.tvEndHang).setOnClickListener {
            endHangListener?.onClick(view)
        }
    }

    private fun startTimer() {
        // Drops any earlier timer so repeated calls do not run two counters on the same text view.
        LPRxUtils.dispose(standardTimer)
        // interval with zero initial delay emits 0 at once, then 1, 2, … each second. Each value
        // is the number of elapsed seconds passed to convertTime; for example, after 75 seconds
        // convertTime gets 75.
        standardTimer = Observable.interval(0, 1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // view!! relies on onDestroyView disposing the timer before the view is
                    // released.
                    view!!.findViewById<TextView>(R.id.tvHangDuration).text = convertTime(it)
                }
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        // Both outside taps and the back key are ignored, so tvEndHang is the only way out.
        dialog?.setCancelable(false)
        view?.apply {
            InteractiveUtils.setRoundCorner(this, DisplayUtils.dip2px(context!!, 4f))
        }
    }

    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        super.setWindowParams(windowParams)
        // The height is 300/376 of the screen height, and the width keeps a 440:300 ratio to it.
        // For a 1080 px screen: 1080·300/376 = 861.7 → 861, then 861·440/300 = 1262.8 → 1262.
        windowParams.height = (DisplayUtils.getScreenHeightPixels(context) * 300f / 376).toInt()
        windowParams.width = (windowParams.height * 440f / 300).toInt()
        windowParams.gravity = Gravity.CENTER
    }

    override fun onDestroyView() {
        super.onDestroyView()

        LPRxUtils.dispose(standardTimer)
    }

}
