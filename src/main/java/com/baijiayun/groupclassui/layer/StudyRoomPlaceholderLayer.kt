/*
 * Lays out maxSpeakers placeholder children in a grid, using the same cell size and partial-row
 * centering as the gallery layout of the study room. The seat count stays 0 until onRoomActive
 * reads it from the live room. Until then, measure and layout leave the children alone.
 */
package com.baijiayun.groupclassui.layer

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.baijiayun.groupclassui.util.LayoutUtils

class StudyRoomPlaceholderLayer : BaseLayer {

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int)
            : super(context, attributeSet, defStyle)

    private var maxSpeakers = 0

    override fun onRoomActive() {
        super.onRoomActive()
        // Children at indexes from 0 up to this count are measured and laid out, so the layer must
        // already hold that many.
        maxSpeakers = router.liveRoom.maxActiveUsers
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desireWidth = MeasureSpec.getSize(widthMeasureSpec)
        val desireHeight = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(desireWidth, desireHeight)
        // Before the room is active, the layer takes its full size but measures no children.
        if (maxSpeakers <= 0) return
        val maxNumPerLine = LayoutUtils.getMaxNumPerLine(maxSpeakers)
        val videoWidth = desireWidth / maxNumPerLine
        val videoHeight = desireHeight / LayoutUtils.getLineCount(maxSpeakers)
        val childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(videoWidth, MeasureSpec.EXACTLY)
        val childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(videoHeight, MeasureSpec.EXACTLY)
        for (i in 0 until maxSpeakers) {
            getChildAt(i).measure(childWidthMeasureSpec, childHeightMeasureSpec)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        for (i in 0 until maxSpeakers) {
            val child: View = getChildAt(i)
            val left: Int
            val top: Int
            val right: Int
            val bottom: Int
            val maxNumPerLine = LayoutUtils.getMaxNumPerLine(maxSpeakers)
            val currentPage = i / maxNumPerLine
            val videoHeight = (measuredHeight / Math.ceil(maxSpeakers.toDouble() / maxNumPerLine)).toInt()
            val paintWidth = maxNumPerLine * currentPage
            val itemWidth = measuredWidth / maxNumPerLine
            // centers a row that is not completely filled
            val emptyWidth = (if (maxNumPerLine < maxSpeakers - paintWidth) 0
            else maxNumPerLine - (maxSpeakers - paintWidth)) * itemWidth / 2

            // The column comes from i modulo the line length, so the offset adds directly. Unlike
            // the gallery layout of the study room, no one-pixel gaps are taken off the cells.
            left = itemWidth * (i % maxNumPerLine) + emptyWidth
            right = left + itemWidth
            top = videoHeight * currentPage
            bottom = top + videoHeight
            child.layout(left, top, right, bottom)
        }
    }
}
