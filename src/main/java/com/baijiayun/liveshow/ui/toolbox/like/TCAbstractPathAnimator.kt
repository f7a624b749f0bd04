package com.baijiayun.liveshow.ui.toolbox.like

import android.graphics.Path
import android.view.View
import android.view.ViewGroup
import java.util.Random
import java.util.concurrent.atomic.AtomicInteger

/**
 * Floats a heart up its parent along a random curve.
 */
abstract class TCAbstractPathAnimator(protected val mConfig: Config) {

    private val random = Random()

    class Config {
        var heartWidth = 0
        var heartHeight = 0
        var animDuration = 0
    }

    abstract fun start(child: View, parent: ViewGroup, marginEnd: Int)

    /**
     * From the parent's bottom to its top, swaying to the start side; the more hearts in flight,
     * the wider the sway, up to factor heart widths.
     */
    fun createPath(counter: AtomicInteger, view: View, factor: Int): Path {
        val height = (view.height - mConfig.heartHeight).toFloat()
        val sway = mConfig.heartWidth.toFloat() * (1 + counter.get() % factor)
        val path = Path()
        path.moveTo(0f, height)
        path.cubicTo(-sway * random.nextFloat(), height * 2 / 3, -sway * random.nextFloat(), height / 3, -sway * random.nextFloat() / 2, 0f)
        return path
    }

    /**
     * Between -15 and 15 degrees.
     */
    fun randomRotation(): Float = random.nextFloat() * 30 - 15
}
