/*
 * Shows a row or column of page dots and animates which one is selected. Attributes are read into
 * a Config, and initialize turns that into pixel sizes, background resources and four animators:
 * an animated pair and a zero-duration pair for selecting and deselecting a dot. createIndicators
 * adds or removes child views to match the page count and snaps each dot to its final state with
 * the zero-duration pair. animatePageSelected then moves the selection with the animated pair.
 * mLastPosition is the state shared between the two, and the dots only exist once createIndicators
 * has run with more than one page.
 */
package com.baijiayun.liveshow.ui.view

import android.animation.Animator
import android.animation.AnimatorInflater
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.animation.Interpolator
import android.widget.LinearLayout

import com.baijiayun.liveshow.ui.R

open class CustomerIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {
    private var mIndicatorMargin = -1
    /**
     * Index of the selected dot; it stays -1 until createIndicators runs with at least two pages.
     */
    var mLastPosition = -1

    private var mIndicatorWidth = -1
    private var mIndicatorHeight = -1
    private var mAnimatorOut: Animator? = null
    private var mAnimatorIn: Animator? = null
    /**
     * Zero-duration copies of the out and in animators, used to apply their end values at once.
     */
    private var mImmediateAnimatorOut: Animator? = null
    private var mImmediateAnimatorIn: Animator? = null

    private var mIndicatorBackgroundResId = 0
    private var mIndicatorUnselectedBackgroundResId = 0
    private var mIndicatorCreatedListener: IndicatorCreatedListener? = null

    /**
     * A value of -1 means not set for size, margin, orientation and gravity; a reverse animator id
     * of 0 means the forward animator is played backwards.
     */
    private class Config {
        var width = -1
        var height = -1
        var margin = -1

        var animatorResId = R.animator.bjls_scale_with_alpha
        var animatorReverseResId = 0

        var backgroundResId = R.drawable.bjls_white_radius
        var unselectedBackgroundId = R.drawable.bjls_white_radius

        var orientation = -1
        var gravity = -1
    }

    init {
        val config = handleTypedArray(context, attrs)
        initialize(config)
        if (isInEditMode) {
            createIndicators(3, 1)
        }
    }

    /**
     * Without attrs or a context, the defaults above are used unchanged; the unselected drawable
     * falls back to the selected one when it is not given.
     */
    private fun handleTypedArray(context: Context?, attrs: AttributeSet?): Config {
        val config = Config()
        if (attrs == null || context == null) {
            return config
        }
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomerIndicator)
        config.width = typedArray.getDimensionPixelSize(R.styleable.CustomerIndicator_ci_width, -1)
        config.height = typedArray.getDimensionPixelSize(R.styleable.CustomerIndicator_ci_height, -1)
        config.margin = typedArray.getDimensionPixelSize(R.styleable.CustomerIndicator_ci_margin, -1)

        config.animatorResId = typedArray.getResourceId(R.styleable.CustomerIndicator_ci_animator, R.animator.bjls_scale_with_alpha)
        config.animatorReverseResId = typedArray.getResourceId(R.styleable.CustomerIndicator_ci_animator_reverse, 0)

        config.backgroundResId = typedArray.getResourceId(R.styleable.CustomerIndicator_ci_drawable, R.drawable.bjls_white_radius)
        config.unselectedBackgroundId = typedArray.getResourceId(R.styleable.CustomerIndicator_ci_drawable_unselected, config.backgroundResId)

        config.orientation = typedArray.getInt(R.styleable.CustomerIndicator_liveshow_ci_orientation, -1)
        config.gravity = typedArray.getInt(R.styleable.CustomerIndicator_liveshow_ci_gravity, -1)
        typedArray.recycle()
        return config
    }

    private fun initialize(config: Config) {
        val density = resources.displayMetrics.density
        // Converts the 5 dp default to pixels, rounded to nearest: at density 2.75, 5 × 2.75 + 0.5
        // = 14.25, giving 14 px. Any negative width, height or margin uses this size.
        val defaultIndicatorSize = (DEFAULT_INDICATOR_WIDTH * density + 0.5f).toInt()
        mIndicatorWidth = if (config.width < 0) defaultIndicatorSize else config.width
        mIndicatorHeight = if (config.height < 0) defaultIndicatorSize else config.height
        mIndicatorMargin = if (config.margin < 0) defaultIndicatorSize else config.margin

        mAnimatorOut = createAnimatorOut(config)
        mImmediateAnimatorOut = createAnimatorOut(config)
        mImmediateAnimatorOut?.setDuration(0)

        mAnimatorIn = createAnimatorIn(config)
        mImmediateAnimatorIn = createAnimatorIn(config)
        mImmediateAnimatorIn?.setDuration(0)

        mIndicatorBackgroundResId = if (config.backgroundResId == 0) R.drawable.bjls_white_radius else config.backgroundResId
        mIndicatorUnselectedBackgroundResId = if (config.unselectedBackgroundId == 0) config.backgroundResId else config.unselectedBackgroundId

        // Any value other than VERTICAL, including the unset -1, gives a horizontal layout.
        setOrientation(if (config.orientation != VERTICAL) HORIZONTAL else VERTICAL)
        setGravity(if (config.gravity < 0) Gravity.CENTER else config.gravity)
    }

    private fun setIndicatorCreatedListener(indicatorCreatedListener: IndicatorCreatedListener?) {
        mIndicatorCreatedListener = indicatorCreatedListener
    }

    private fun createAnimatorOut(config: Config): Animator {
        return AnimatorInflater.loadAnimator(context, config.animatorResId)
    }

    /**
     * Without a reverse resource, the forward animator is inflated again and run through
     * ReverseInterpolator, so it plays from its end values back to its start.
     */
    private fun createAnimatorIn(config: Config): Animator {
        val animatorIn: Animator
        if (config.animatorReverseResId == 0) {
            animatorIn = AnimatorInflater.loadAnimator(context, config.animatorResId)
            animatorIn.interpolator = ReverseInterpolator()
        } else {
            animatorIn = AnimatorInflater.loadAnimator(context, config.animatorReverseResId)
        }
        return animatorIn
    }

    fun createIndicators(count: Int, currentPosition: Int) {
        // With zero or one page, no dots are shown: earlier ones are removed, and mLastPosition is
        // left unchanged.
        if (count <= 1) {
            removeAllViews()
            return
        }

        // end() jumps a running animator to its final values before it is cancelled, so no dot is
        // left halfway through a transition.
        if (mImmediateAnimatorOut != null && mImmediateAnimatorOut!!.isRunning) {
            mImmediateAnimatorOut!!.end()
            mImmediateAnimatorOut!!.cancel()
        }

        if (mImmediateAnimatorIn != null && mImmediateAnimatorIn!!.isRunning) {
            mImmediateAnimatorIn!!.end()
            mImmediateAnimatorIn!!.cancel()
        }

        // Existing children are reused: with 5 dots and count 3, indices 3 and 4 are removed; with
        // count 7, two more are added.
        val childrenCount = childCount
        if (count < childrenCount) {
            removeViews(count, childrenCount - count)
        } else if (count > childrenCount) {
            val addCount = count - childrenCount
            for (i in 0 until addCount) {
                addIndicator(orientation)
            }
        }

        var i = 0
        while (i < count) {
            val indicator = getChildAt(i)
            if (currentPosition == i) {
                indicator.setBackgroundResource(mIndicatorBackgroundResId)
                // start() followed at once by end() applies the animator's final values
                // immediately. The selected dot gets the out animator's end state, and every other
                // dot gets the in animator's end state.
                if (mImmediateAnimatorOut != null) {
                    mImmediateAnimatorOut!!.setTarget(indicator)
                    mImmediateAnimatorOut!!.start()
                    mImmediateAnimatorOut!!.end()
                }
            } else {
                indicator.setBackgroundResource(mIndicatorUnselectedBackgroundResId)
                if (mImmediateAnimatorIn != null) {
                    mImmediateAnimatorIn!!.setTarget(indicator)
                    mImmediateAnimatorIn!!.start()
                    mImmediateAnimatorIn!!.end()
                }
            }
            // The listener is called for each dot after its background and state are set.
            if (mIndicatorCreatedListener != null) {
                mIndicatorCreatedListener!!.onIndicatorCreated(indicator, i)
            }
            i++
        }
        // Recorded even when currentPosition is outside 0 until count, in which case no dot is
        // shown as selected.
        mLastPosition = currentPosition
    }

    private fun addIndicator(orientation: Int) {
        val indicator = View(context)
        val params = generateDefaultLayoutParams()
        params.width = mIndicatorWidth
        params.height = mIndicatorHeight
        // Margins go on both sides along the layout direction, so adjacent dots are two margins
        // apart: 10 dp with the default size.
        if (orientation == HORIZONTAL) {
            params.leftMargin = mIndicatorMargin
            params.rightMargin = mIndicatorMargin
        } else {
            params.topMargin = mIndicatorMargin
            params.bottomMargin = mIndicatorMargin
        }
        addView(indicator, params)
    }

    fun animatePageSelected(position: Int) {
        if (mLastPosition == position) {
            return
        }

        if (mAnimatorIn != null && mAnimatorIn!!.isRunning) {
            mAnimatorIn!!.end()
            mAnimatorIn!!.cancel()
        }
        if (mAnimatorOut != null && mAnimatorOut!!.isRunning) {
            mAnimatorOut!!.end()
            mAnimatorOut!!.cancel()
        }

        var currentIndicator: View?
        if (mLastPosition >= 0) {
            currentIndicator = getChildAt(mLastPosition)
            if (currentIndicator != null) {
                currentIndicator.setBackgroundResource(mIndicatorUnselectedBackgroundResId)
                if (mAnimatorIn != null) {
                    mAnimatorIn!!.setTarget(currentIndicator)
                }
                if (mAnimatorIn != null) {
                    mAnimatorIn!!.start()
                }
            }
        }

        currentIndicator = getChildAt(position)
        if (currentIndicator != null) {
            currentIndicator.setBackgroundResource(mIndicatorBackgroundResId)
            if (mAnimatorOut != null) {
                mAnimatorOut!!.setTarget(currentIndicator)
            }
            if (mAnimatorOut != null) {
                mAnimatorOut!!.start()
            }
        }
        // Stored even when no child exists at position, so a later call with the same position
        // returns early.
        mLastPosition = position
    }

    interface IndicatorCreatedListener {
        fun onIndicatorCreated(view: View, position: Int)
    }

    inner class ReverseInterpolator : Interpolator {
        override fun getInterpolation(value: Float): Float {
            // Maps the animation fraction backwards: 0 gives 1, 0.25 gives 0.75 and 1 gives 0.
            return Math.abs(1.0f - value)
        }
    }

    companion object {
        /**
         * Measured in dp; initialize converts it to pixels.
         */
        private const val DEFAULT_INDICATOR_WIDTH = 5
    }
}
