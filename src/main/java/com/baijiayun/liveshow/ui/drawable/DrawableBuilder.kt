/*
 * A fluent builder around one GradientDrawable. The colour, corner and type setters change the
 * drawable at once. The gradient and stroke settings wait in fields until build. build returns the
 * same drawable object each time, so repeated builds share one instance.
 */
package com.baijiayun.liveshow.ui.drawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

/**
 * Builds a GradientDrawable: a solid or gradient fill, corners and a stroke.
 */
class DrawableBuilder {
    private val drawable = GradientDrawable()
    private var strokeWidth = 0
    private var strokeColor = 0
    private var gradient = false
    private var gradientColors: IntArray? = null

    fun solidColor(color: Int) = apply { drawable.setColor(color) }

    fun cornerRadius(radius: Int) = apply { drawable.cornerRadius = radius.toFloat() }

    fun gradientType(type: Int) = apply { drawable.gradientType = type }

    /**
     * Fills with the gradient colours, left to right, when on.
     */
    fun gradient(gradient: Boolean) = apply { this.gradient = gradient }

    fun gradientColors(start: Int, end: Int, center: Int?) = apply {
        // With a centre the array is start, centre, end; without one it is start, end.
        gradientColors = if (center == null) intArrayOf(start, end) else intArrayOf(start, center, end)
    }

    fun strokeColor(color: Int) = apply { strokeColor = color }

    fun strokeWidth(width: Int) = apply { strokeWidth = width }

    fun build(): Drawable {
        // When gradient is on, the colour array replaces any solid colour set earlier, with
        // colours running left to right.
        if (gradient) {
            drawable.orientation = GradientDrawable.Orientation.LEFT_RIGHT
            drawable.colors = gradientColors
        }
        // The stroke is applied on every build, using width 0 and colour 0 unless they were set.
        drawable.setStroke(strokeWidth, strokeColor)
        return drawable
    }
}
