package com.baijiayun.liveuibase.loading

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.widget.ProgressBar

/**
 * A horizontal progress bar that draws its percentage over the bar.
 */
class ProgressBarWithNumber(context: Context, attrs: AttributeSet?) : ProgressBar(context, attrs) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        textAlign = Paint.Align.CENTER
        textSize = 12 * resources.displayMetrics.scaledDensity
    }

    /**
     * Colours come as "#RRGGBB" from the partner config; an empty or unreadable one keeps the
     * current colour.
     */
    fun setDescColor(color: String?) {
        parse(color)?.let {
            textPaint.color = it
            invalidate()
        }
    }

    fun setProgressBarColor(color: String?) {
        parse(color)?.let { progressTintList = ColorStateList.valueOf(it) }
    }

    private fun parse(color: String?): Int? =
        try {
            if (color.isNullOrEmpty()) null else Color.parseColor(color)
        } catch (e: IllegalArgumentException) {
            null
        }

    @Synchronized
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val y = height / 2f - (textPaint.descent() + textPaint.ascent()) / 2
        canvas.drawText("${progress * 100 / max.coerceAtLeast(1)}%", width / 2f, y, textPaint)
    }
}
