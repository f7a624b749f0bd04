package com.baijiayun.liveshow.ui.toolbox.like

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.RelativeLayout
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.liveshow.ui.R

/**
 * The layer the like hearts float up in.
 */
class TCHeartLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    private val animator = TCPathAnimator(TCAbstractPathAnimator.Config().apply {
        heartWidth = DisplayUtils.dip2px(context, 36f)
        heartHeight = heartWidth
        animDuration = 3000
    })

    /**
     * Floats one heart from the bottom, its end marginEnd from this layout's end.
     */
    fun addFavor(marginEnd: Int) {
        val heart = ImageView(context)
        heart.setImageResource(R.drawable.bjls_ic_like_red)
        animator.start(heart, this, marginEnd)
    }
}
