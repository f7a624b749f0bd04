/*
 * Pages sit side by side, each as wide as the view minus its horizontal padding, and offsetX is
 * the horizontal scroll in pixels. Every layout and every scroll scraps all views and rebuilds
 * only those whose cell overlaps the view. The scraps left over are then recycled.
 */
package com.baijiayun.liveshow.ui.view

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays items out in pages side by side, each page rows by columns, row by row.
 */
class HorizontalPageLayoutManager(private val rows: Int, private val columns: Int) : RecyclerView.LayoutManager() {

    private var offsetX = 0
    private var totalWidth = 0

    override fun generateDefaultLayoutParams() = RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally() = true

    /**
     * This is ceiling division. With rows 2 and columns 4, 9 items give (9+7)/8 = 2 pages, and 0
     * items give 0.
     */
    fun getPageCount(itemCount: Int) = (itemCount + rows * columns - 1) / (rows * columns)

    private fun pageWidth() = width - paddingLeft - paddingRight

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        totalWidth = getPageCount(itemCount) * pageWidth()
        // Keeps the offset in range after the item count or size changes. Two pages of 300 give a
        // total of 600, so the offset stays within 0 to 300.
        offsetX = offsetX.coerceIn(0, maxOf(0, totalWidth - pageWidth()))
        layoutVisible(recycler)
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // Returns the distance actually scrolled. At offset 250 with a maximum of 300, a dx of 100
        // consumes only 50, which tells RecyclerView the edge was reached.
        val offset = (offsetX + dx).coerceIn(0, maxOf(0, totalWidth - pageWidth()))
        val consumed = offset - offsetX
        offsetX = offset
        layoutVisible(recycler)
        return consumed
    }

    private fun layoutVisible(recycler: RecyclerView.Recycler) {
        detachAndScrapAttachedViews(recycler)
        // Integer division; leftover pixels at the page's end stay empty.
        val itemWidth = pageWidth() / columns
        val itemHeight = (height - paddingTop - paddingBottom) / rows
        for (position in 0 until itemCount) {
            val index = position % (rows * columns)
            // For example, with rows 2, columns 4 and a page width of 400, position 13 is on page
            // 1 at index 5, which is row 1, column 1. Its left is therefore padding + 400 + 100 -
            // offsetX.
            val left = paddingLeft + position / (rows * columns) * pageWidth() + index % columns * itemWidth - offsetX
            // Skips cells that lie wholly off-screen, so only the visible cells get views.
            if (left + itemWidth <= 0 || left >= width) continue
            val top = paddingTop + index / columns * itemHeight
            val view = recycler.getViewForPosition(position)
            addView(view)
            view.measure(View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY))
            layoutDecorated(view, left, top, left + itemWidth, top + itemHeight)
        }
        // Iterates over a copy, because recycling a view takes it out of the scrap list.
        for (holder in ArrayList(recycler.scrapList)) {
            recycler.recycleView(holder.itemView)
        }
    }

    override fun computeHorizontalScrollOffset(state: RecyclerView.State) = offsetX

    override fun computeHorizontalScrollExtent(state: RecyclerView.State) = pageWidth()

    override fun computeHorizontalScrollRange(state: RecyclerView.State) = totalWidth
}
