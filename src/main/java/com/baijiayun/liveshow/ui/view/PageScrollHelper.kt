/*
 * Once a scroll settles, rounds the offset to the nearest page. If the offset is not aligned, it
 * smooth-scrolls there, and the idle state that follows reports the page if it changed. The
 * listener is called only when currentPage changes.
 */
package com.baijiayun.liveshow.ui.view

import androidx.recyclerview.widget.RecyclerView
import kotlin.math.roundToInt

/**
 * Snaps a paged RecyclerView to the nearest page when its scroll stops, and tells of page changes.
 */
class PageScrollHelper {

    var currentPage = 0
        private set
    private var onPageChangeListener: ((Int) -> Unit)? = null

    fun setUpRecycleView(recyclerView: RecyclerView) {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val pageWidth = recyclerView.width - recyclerView.paddingLeft - recyclerView.paddingRight
                // A width of 0, as before layout, would otherwise divide by zero.
                if (newState != RecyclerView.SCROLL_STATE_IDLE || pageWidth <= 0) return
                val offset = recyclerView.computeHorizontalScrollOffset()
                // With a page width of 300, offset 420 rounds to page 1 and scrolls by -120, and
                // offset 480 rounds to page 2 and scrolls by +120.
                val page = (offset.toFloat() / pageWidth).roundToInt()
                if (page * pageWidth != offset) {
                    // That scroll ends in another idle state, where the offset is aligned and the
                    // else branch reports the page.
                    recyclerView.smoothScrollBy(page * pageWidth - offset, 0)
                } else if (page != currentPage) {
                    currentPage = page
                    onPageChangeListener?.invoke(page)
                }
            }
        })
    }

    fun setOnPageChangeListener(listener: (Int) -> Unit) {
        onPageChangeListener = listener
    }
}
