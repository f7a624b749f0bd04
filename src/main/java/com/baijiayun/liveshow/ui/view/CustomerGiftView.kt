/*
 * Plays a reward pop-up animation on a FrameLayout: a light image in the inflated layout spins
 * while the whole view grows from zero, and a delayed runnable shrinks it back after two seconds.
 * startAnim drives the sequence and first cancels any running animators and the pending runnable,
 * so repeated calls restart from the beginning. The three animator fields are shared by startAnim,
 * the runnable and the teardown. When the shrink ends, it stops the rotation and drops the
 * scale-in set. Detaching from the window cancels everything and hides the view.
 */
package com.baijiayun.liveshow.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView

import com.baijiayun.liveshow.ui.R

/**
 * 打赏动画
 */
class CustomerGiftView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private var userName: String = ""
    private var rotationAnimator: ObjectAnimator? = null
    private var scaleInAnimatorSet: AnimatorSet? = null
    private var scaleOutAnimatorSet: AnimatorSet? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.bjls_group_layout_award, this)
        // ViewGroups skip their own draw pass by default; this turns it back on so the
        // invalidate() in setUserName leads to a redraw.
        setWillNotDraw(false)
    }

    fun setUserName(userName: String) {
        this.userName = userName
        invalidate()
    }

    fun setImageResource(resId: Int) {
        findViewById<ImageView>(R.id.ivGift).setImageResource(resId)
    }

    fun startAnim() {
        cancelAnim()
        // The light turns from 0 to 360 degrees over 2.6 s, and REVERSE makes it turn back the
        // other way on each repeat; it never ends by itself and is stopped only by the scale-out
        // end, cancelAnim or destroyAnim.
        rotationAnimator = ObjectAnimator.ofFloat(findViewById<ImageView>(R.id.ivLight), "rotation", 0f, 360f)?.apply {
            duration = 2600
            repeatCount = ObjectAnimator.INFINITE
            repeatMode = ObjectAnimator.REVERSE
            start()
        }
        scaleInAnimatorSet = AnimatorSet()
        scaleInAnimatorSet?.apply {
            duration = 300
            interpolator = DecelerateInterpolator()
            // Keyframes 0, 0.8 and 1 over 300 ms with deceleration make the view grow from nothing
            // to full size.
            playTogether(ObjectAnimator.ofFloat(this@CustomerGiftView, "scaleX", 0f, 0.8f, 1f), ObjectAnimator.ofFloat(this@CustomerGiftView, "scaleY", 0f, 0.8f, 1f))
            start()
        }
        // The shrink starts 2000 ms after startAnim, so the view stays at full size for about 1.7
        // s once the 300 ms scale-in is done.
        postDelayed(animatorRunnable, 2000)
    }

    /**
     * Only stops the animators and the pending shrink; the fields keep their objects so startAnim
     * can replace them.
     */
    private fun cancelAnim() {
        scaleOutAnimatorSet?.cancel()
        scaleInAnimatorSet?.cancel()
        rotationAnimator?.cancel()
        removeCallbacks(animatorRunnable)
    }

    /**
     * Unlike cancelAnim, this also removes listeners, clears the fields and hides the view; only
     * onDetachedFromWindow calls it.
     */
    private fun destroyAnim() {
        scaleOutAnimatorSet?.cancel()
        scaleOutAnimatorSet?.removeAllListeners()
        scaleOutAnimatorSet = null
        scaleInAnimatorSet?.cancel()
        scaleInAnimatorSet?.removeAllListeners()
        scaleInAnimatorSet = null
        rotationAnimator?.cancel()
        rotationAnimator?.removeAllListeners()
        rotationAnimator = null
        removeCallbacks(animatorRunnable)
        this.visibility = GONE
    }

    private val animatorRunnable = object : Runnable {
        override fun run() {
            scaleOutAnimatorSet = AnimatorSet()
            val scaleXAnim = ObjectAnimator.ofFloat(this@CustomerGiftView, "scaleX", 1f, 0f)
            val scaleYAnim = ObjectAnimator.ofFloat(this@CustomerGiftView, "scaleY", 1f, 0f)
            scaleOutAnimatorSet?.apply {
                duration = 300
                interpolator = DecelerateInterpolator()
                play(scaleXAnim).with(scaleYAnim)
                // After this runs the view is left at scale 0; the scale-out set itself stays in
                // its field until the next cancelAnim or destroyAnim.
                addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super.onAnimationEnd(animation)
                        rotationAnimator?.cancel()
                        rotationAnimator = null
                        scaleInAnimatorSet?.cancel()
                        scaleInAnimatorSet?.removeAllListeners()
                        scaleInAnimatorSet = null
                    }
                })
                start()
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        destroyAnim()
    }
}
