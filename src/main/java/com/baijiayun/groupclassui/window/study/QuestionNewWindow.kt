/*
 * Shows a small popup menu holding one themed text row. Tapping the row reports position 0 to
 * itemClickListener and closes the popup. The init block builds the rounded, stroked background
 * and the row, records the row's width, and then hands the layout to createView. Later, show uses
 * that width to shift the popup left by half of it before placing it against the anchor.
 */
package com.baijiayun.groupclassui.window.study

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.global.IRouter
import com.baijiayun.groupclassui.util.InteractiveUtils
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder
import com.baijiayun.liveuibase.widgets.popupwindow.BaseAutoArrangePopupWindow

class QuestionNewWindow(context: Context, val router: IRouter) : BaseAutoArrangePopupWindow(context) {

    /**
     * Read once in init from the row's measuredWidth right after the row is added; it is used only
     * by show to compute the horizontal offset.
     */
    private val viewWidth: Int
    var itemClickListener: OnItemClickListener? = null

    init {
        val linearLayout = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
        }
        setDirectionMode(1)
        linearLayout.background = DrawableBuilder()
                .cornerRadius(context.resources.getDimensionPixelSize(R.dimen.base_common_bg_radius))
                .strokeColor(ContextCompat.getColor(context, R.color.base_bg_stroke_10))
                .strokeWidth(1)
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_brand_container_color))
                .build()

        InteractiveUtils.setRoundCorner(linearLayout, context.resources.getDimension(R.dimen.base_common_bg_radius))

        val tvNewMsg = addViews(linearLayout, context.getString(R.string.bjysc_study_room_question_new_msg))
        tvNewMsg.setOnClickListener {
            // Position 0 is the only index this menu sends. The listener is optional, and the
            // popup is dismissed even when no listener is set.
            itemClickListener?.onItemClick(0)
            dismiss()
        }
        viewWidth = tvNewMsg.measuredWidth
        createView(linearLayout, false)
    }

    private fun addViews(linearLayout: LinearLayout, text: String): TextView {
        val tvMsg = TextView(context).apply {
            setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color))
        }
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        params.gravity = Gravity.CENTER
        val paddingV = DisplayUtils.dip2px(context, 8f)
        // Horizontal padding is twice the vertical padding: if 8dp converts to 16px, the sides get
        // 32px and the top and bottom get 16px.
        val paddingH = paddingV * 2
        tvMsg.setPadding(paddingH, paddingV, paddingH, paddingV)
        tvMsg.text = text
        linearLayout.addView(tvMsg, params)
        return tvMsg
    }

    override fun show(anchor: View) {
        // A negative half width moves the popup left. For example, a width of 200 gives an x
        // offset of -100 and a y offset of 0.
        initCustomOffset(-viewWidth / 2, 0)
        showWithViewOfDirection(anchor, 1)
    }

    override fun initViewDataHashMap() {

    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
