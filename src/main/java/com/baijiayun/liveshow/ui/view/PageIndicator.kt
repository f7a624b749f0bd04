/*
 * Draws one dot per page of a RecyclerView laid out by HorizontalPageLayoutManager, using
 * CustomerIndicator's createIndicators and animatePageSelected. attachToRecyclerView routes
 * PageScrollHelper's page changes to the dots. adapterDataObserver is not registered here; once
 * registered on the adapter, it redraws the dots on each onChanged.
 */
package com.baijiayun.liveshow.ui.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * A dot per page of a paged RecyclerView, the current page's dot marked.
 */
class PageIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : CustomerIndicator(context, attrs, defStyleAttr) {

    private var recyclerView: RecyclerView? = null

    val adapterDataObserver = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            createIndicators()
        }
    }

    fun attachToRecyclerView(recyclerView: RecyclerView, pageScrollHelper: PageScrollHelper) {
        this.recyclerView = recyclerView
        pageScrollHelper.setOnPageChangeListener { animatePageSelected(it) }
        createIndicators()
    }

    private fun createIndicators() {
        // Draws nothing until a RecyclerView is attached, or if it uses another layout manager.
        val layoutManager = recyclerView?.layoutManager as? HorizontalPageLayoutManager ?: return
        val pageCount = layoutManager.getPageCount(recyclerView?.adapter?.itemCount ?: 0)
        // Keeps the marked dot in range: going from 3 pages to 1 while on page 2 marks page 0, and
        // 0 pages also gives 0.
        createIndicators(pageCount, mLastPosition.coerceIn(0, maxOf(0, pageCount - 1)))
    }
}
