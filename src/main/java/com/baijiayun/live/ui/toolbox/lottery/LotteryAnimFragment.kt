/*
 * Plays a lottery egg sequence inside a fragment: the egg drops from above the screen, then
 * shrinks while a countdown reads 3, 2, 1, 0, then a burst image grows and fades before the
 * registered listener is told of dismissal. Each stage starts the next one from an animator end
 * callback or a timer tick, so the order is fall, then shrink with the timer, then burst. The
 * animators and the timer subscription are kept in fields so that destroy, run from onDestroyView,
 * can stop whichever stage is active.
 */
package com.baijiayun.live.ui.toolbox.lottery

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import com.baijiayun.live.ui.R
import com.baijiayun.live.ui.base.BasePadFragment
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.livecore.utils.LPRxUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class LotteryAnimFragment: BasePadFragment() {
    private var fallAnim: ObjectAnimator? = null
    internal var scaleAnimSet: AnimatorSet? = null
    internal var boomAnimSet: AnimatorSet? = null
    private var timerDispose: Disposable? = null
    /**
     * Stays null until setAnimListener is called, and the dismissal callback is skipped while it
     * is null.
     */
    private var listener: AnimListener? = null

    override fun getLayoutId(): Int = R.layout.bjy_layout_lottery_view

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        startAnim()
    }

    private fun startAnim() {
        requireView().findViewById<ImageView>(R.id.ivEgg).visibility = View.VISIBLE
        requireView().findViewById<ImageView>(R.id.ivEgg).setImageResource(R.drawable.bjy_ic_egg_fall)
        // The egg starts a full screen height above its resting place and lands at offset 0 in 400
        // ms; on a 1920-pixel-tall screen it moves from -1920f to 0f.
        fallAnim = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.ivEgg), "translationY", -DisplayUtils.getScreenHeightPixels(context).toFloat(), 0f)
        fallAnim?.interpolator = DecelerateInterpolator()
        fallAnim?.duration = 400
        fallAnim?.start()
        fallAnim?.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {
                requireView().findViewById<ImageView>(R.id.ivEgg).setImageResource(R.drawable.bjy_ic_egg_countdown)
                requireView().findViewById<TextView>(R.id.tvCountDown).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.tvCountDown).text = 3.toString()
                // Drops any earlier countdown subscription before startTimer stores a new one.
                LPRxUtils.dispose(timerDispose)

                val zoomOutX = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.ivEgg), "scaleX", 1f, 0.8f)
                val zoomOutY = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.ivEgg), "scaleY", 1f, 0.8f)
                scaleAnimSet = AnimatorSet()
                scaleAnimSet?.playTogether(zoomOutX, zoomOutY)
                // The egg shrinks to 80% over two seconds, running alongside the first two
                // countdown ticks.
                scaleAnimSet?.duration = 2000
                scaleAnimSet?.interpolator = LinearInterpolator()
                scaleAnimSet?.start()
                startTimer()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }

        })

    }

    private fun startTimer() {
        // The interval emits 0, 1, 2 at one-second spacing. The results are moved to the main
        // thread because the handler changes views.
        timerDispose = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Maps ticks 0, 1 and 2 to the labels 2, 1 and 0, which continue the 3 shown
                    // when the fall ended.
                    requireView().findViewById<TextView>(R.id.tvCountDown).text = (2 - it).toString()
                    // On the third tick, the subscription is disposed so that no more ticks
                    // arrive. The egg and countdown are then swapped for the burst image.
                    if (it == 2L) {
                        LPRxUtils.dispose(timerDispose)
                        val zoomInX = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.ivEggBoom), "scaleX", 0.9f, 1f)
                        val zoomInY = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.ivEggBoom), "scaleY", 0.9f, 1f)
                        val alpha = ObjectAnimator.ofFloat(requireView().findViewById<ImageView>(R.id.ivEggBoom), "alpha", 1f, 0.3f)

                        boomAnimSet = AnimatorSet()
                        boomAnimSet?.playTogether(zoomInX, zoomInY, alpha)
                        // The burst grows from 90% to full size and fades to 30% alpha over 300
                        // ms.
                        boomAnimSet?.duration = 300
                        boomAnimSet?.interpolator = LinearInterpolator()
                        boomAnimSet?.start()
                        requireView().findViewById<ImageView>(R.id.ivEggBoom).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.tvCountDown).visibility = View.INVISIBLE
                        requireView().findViewById<ImageView>(R.id.ivEgg).visibility = View.INVISIBLE
                        // Stops the shrink if it is still running when the burst replaces the egg.
                        scaleAnimSet?.cancel()
                        boomAnimSet?.addListener(object : Animator.AnimatorListener {
                            override fun onAnimationStart(animation: Animator) {
                            }

                            // A cancel is followed by an end, so the end alone hides the burst
                            // and reports dismissal, once however the burst finishes.
                            override fun onAnimationEnd(animation: Animator) {
                                requireView().findViewById<ImageView>(R.id.ivEggBoom).visibility = View.GONE
                                listener?.onAnimDismiss()
                            }

                            override fun onAnimationCancel(animation: Animator) {
                            }

                            override fun onAnimationRepeat(animation: Animator) {

                            }

                        })
                    }
                }
    }

    /**
     * Stops every stage in turn. The timer goes first. Next comes the fall, whose listeners are
     * removed so it cannot start the shrink. Both sets are stopped last. The owner can also call
     * this directly.
     */
    fun destroy() {
        LPRxUtils.dispose(timerDispose)
        fallAnim?.removeAllListeners()
        fallAnim?.cancel()
        scaleAnimSet?.cancel()
        boomAnimSet?.cancel()
        boomAnimSet?.removeAllListeners()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        destroy()
    }

    /**
     * Only one listener is held, so a later call replaces the earlier one.
     */
    fun setAnimListener(listener: AnimListener) {
        this.listener = listener
    }

    interface AnimListener {
        fun onAnimDismiss()
    }
}
