/*
 * Adds a heart view to a RelativeLayout parent, aligned to its end, and floats it along a path
 * while it fades and shrinks, then removes it. Each of the first MAX_PATH_COUNTS calls builds a
 * new path with createPath and caches it. Later calls reuse a random cached path. From Lollipop
 * on, property animators run together in an AnimatorSet. Older releases use the nested
 * FloatAnimation, which applies the path matrix on each frame. Both branches add one to mCounter
 * when an animation starts, subtract one when it ends, and post the view's removal to the
 * main-thread handler.
 */
package com.baijiayun.liveshow.ui.toolbox.like

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Path
import android.graphics.PathMeasure
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.view.animation.Transformation
import android.widget.RelativeLayout

import java.util.HashMap
import java.util.Random
import java.util.concurrent.atomic.AtomicInteger

class TCPathAnimator(config: TCAbstractPathAnimator.Config?) : TCAbstractPathAnimator(config!!) {

    companion object {
        private val TAG = "TCPathAnimator"
        private val MAX_PATH_COUNTS = 10
    }

    /**
     * Counts running float animations: start callbacks add one and end callbacks subtract one. The
     * counter is also passed to createPath.
     */
    internal val mCounter = AtomicInteger(0)
    internal val mHandler = Handler(Looper.getMainLooper())
    /**
     * Keys run from 1 to MAX_PATH_COUNTS and are filled in call order by the first ten calls to
     * start.
     */
    private var mPathVec = HashMap<Int, Path?>()
    private val mRandom = Random()
    /**
     * Grows on every call and is never reset, so once it passes MAX_PATH_COUNTS all later calls
     * take the reuse branch.
     */
    private var mCurrentPathCounts = 0

    override fun start(child: View, parent: ViewGroup, marginEnd: Int) {
        val params = RelativeLayout.LayoutParams(mConfig.heartWidth,
                mConfig.heartHeight)
        //设置对齐的规则
        params.addRule(RelativeLayout.ALIGN_PARENT_END)
        //设置末端离父布局的距离
        params.marginEnd = marginEnd
        parent.addView(child, params)
        var path: Path?
        if (++mCurrentPathCounts > MAX_PATH_COUNTS) {
            // nextInt() % 10 lies in -9..9, abs gives 0..9, and +1 gives 1..10, which matches the
            // keys written. For example, -37 % 10 = -7, which gives index 8.
            val index = Math.abs(mRandom.nextInt() % MAX_PATH_COUNTS) + 1
            path = mPathVec[index]
        } else {
            path = createPath(mCounter, parent, 2)
            mPathVec[mCurrentPathCounts] = path
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With two property names and a Path, each point's x value drives translationX and its
            // y value drives translationY.
            val translationAnim = ObjectAnimator.ofFloat(child, "translationX", "translationY", path)
            // The rotation is picked once per heart and stays fixed for the whole flight.
            child.rotation = randomRotation()
            // Keyframes are evenly spaced, so alpha drops from 1 to 0.2 by mid-flight and reaches
            // 0 at the end.
            val alphaAnim = ObjectAnimator.ofFloat(child, "alpha", 1.0f, 0.2f, 0.0f)
            val scaleXAnim = ObjectAnimator.ofFloat(child, "scaleX", 1.0f, 0.8f, 0.6f, 0.4f)
            val scaleYAnim = ObjectAnimator.ofFloat(child, "scaleY", 1.0f, 0.8f, 0.6f, 0.4f)
            scaleXAnim.interpolator = DecelerateInterpolator()
            scaleYAnim.interpolator = DecelerateInterpolator()
            val set = AnimatorSet()
            set.addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animation: Animator) {
                    // Removal is posted to the main looper so the parent is not changed inside the
                    // animator callback.
                    mHandler.post { parent.removeView(child) }
                    mCounter.addAndGet(-1)
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {
                    mCounter.incrementAndGet()
                }
            })
            set.playTogether(translationAnim, alphaAnim, scaleXAnim, scaleYAnim)
            set.duration = mConfig.animDuration.toLong()
            set.interpolator = LinearInterpolator()
            set.start()
        } else {
            // Fallback for releases before Lollipop, which use a view Animation instead of
            // property animators.
            val floatAnimation = FloatAnimation(path, randomRotation(), parent, child)
            floatAnimation.duration = mConfig.animDuration.toLong()
            floatAnimation.interpolator = LinearInterpolator()
            floatAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationEnd(animation: Animation) {
                    mHandler.post { parent.removeView(child) }
                    mCounter.addAndGet(-1)
                }

                override fun onAnimationRepeat(animation: Animation) {
                }

                override fun onAnimationStart(animation: Animation) {
                    mCounter.incrementAndGet()
                }
            })
            child.startAnimation(floatAnimation)
        }

    }

    /**
     * View animation that maps interpolated progress 0..1 to a distance along the path, using the
     * path length measured once at construction.
     */
    class FloatAnimation(path: Path?, rotation: Float, parent: View?, child: View?) : Animation() {
        private val mPm: PathMeasure = PathMeasure(path, false)
        private val mDistance: Float = mPm.length
        private val mView: View? = child
        private val mRotation: Float = rotation

        init {
            // Puts the parent on a hardware layer while hearts animate. The non-null assertion
            // throws if no parent is given.
            parent!!.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        override fun applyTransformation(factor: Float, transformation: Transformation) {
            val matrix = transformation.matrix
            // Only the position is written into the matrix, so the view is translated without
            // tangent rotation. Factor 0.5 places it at half the path length.
            mPm.getMatrix(factor * mDistance, matrix, PathMeasure.POSITION_MATRIX_FLAG)
            mView!!.rotation = mRotation
            // A cubic falloff: factor 0.5 gives 1 - 0.125*0.6 = 0.925, and factor 1 gives 0.4, the
            // same end scale as the Lollipop branch.
            val scale = 1.0f - factor * factor * factor * 0.6f
            Log.d(TAG, "$scale***${mRotation * factor}***$factor")
            mView.scaleX = scale
            mView.scaleY = scale

            // Alpha fades linearly from 1 to 0 over the animation.
            transformation.alpha = 1.0f - factor
        }
    }
}
