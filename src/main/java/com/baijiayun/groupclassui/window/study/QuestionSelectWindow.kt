/*
 * Shows a two-row popup menu on a rounded ConstraintLayout: a quick-question row that reports
 * position 0 and a question-record row that reports position 1. Each row notifies
 * itemClickListener and then dismisses the popup. Rows are stacked by addTextView, which also
 * draws a divider under the first row and can attach a small red dot whose visibility follows
 * hasNewMsg. While the popup exists, it listens to two streams on the main thread: any tutor
 * answer closes it, and a record-open event hides the dot reached through the layout's tag.
 * onDestroy disposes both subscriptions.
 */
package com.baijiayun.groupclassui.window.study

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.global.EventKey
import com.baijiayun.groupclassui.global.IRouter
import com.baijiayun.groupclassui.util.InteractiveUtils
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder
import com.baijiayun.liveuibase.utils.drawable.StateListDrawableBuilder
import com.baijiayun.liveuibase.widgets.popupwindow.BaseAutoArrangePopupWindow

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class QuestionSelectWindow(context: Context, val router: IRouter, hasNewMsg: Boolean) :
    BaseAutoArrangePopupWindow(context) {

    /**
     * Subscription to the study room's tutor-answer stream, kept so that onDestroy can dispose it.
     */
    private var disposableOfNewMsg: Disposable? = null
    /**
     * Subscription to the DisplayStudyQuestion event stream, disposed together with the other one
     * in onDestroy.
     */
    private var disposableOfNewMsgClose: Disposable? = null

    var itemClickListener: OnItemClickListener? = null

    init {
        val parentLayout = ConstraintLayout(context).apply {
            setDirectionMode(1)
            background = DrawableBuilder()
                    .cornerRadius(context.resources.getDimensionPixelSize(R.dimen.base_common_bg_radius))
                    .strokeColor(ContextCompat.getColor(context, R.color.base_bg_stroke_10))
                    .strokeWidth(1)
                    .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_brand_container_color))
                    .build()
            InteractiveUtils.setRoundCorner(this, context.resources.getDimension(R.dimen.base_common_bg_radius))
        }

        // The first row is pinned to the parent's top and gets the divider. It leaves showDot at
        // its default of false, so it also receives a hidden dot.
        val tvCreate = addTextView(parentLayout, topTextView = null, text = context.getString(R.string.bjysc_study_room_quick_question), isAddDiv = true)
        tvCreate.setOnClickListener {
            itemClickListener?.onItemClick(0)
            dismiss()
        }


        // Placed below tvCreate through topToBottom. Because this is the last call that adds a
        // dot, its dot is the one left in parentLayout.tag.
        addTextView(parentLayout, tvCreate, context.getString(R.string.bjysc_study_room_question_record), showDot = hasNewMsg)
                .setOnClickListener {
                    itemClickListener?.onItemClick(1)
                    dismiss()
                }

        createView(parentLayout, false)

        // 监听是否有新消息
        disposableOfNewMsg = router.liveRoom.studyRoomVM.observableOfTutorAnswer.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Every emission dismisses the menu, whatever the answer's value is.
                    dismiss()
                }
        disposableOfNewMsgClose = router.getSubjectByKey<DisplayStudyQuestion>(EventKey.DisplayStudyQuestion)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Only the record-open value acts here. The tag check skips the cast when no
                    // dot was ever added, and GONE also frees the dot's space.
                    if (it == DisplayStudyQuestion.Question_Record_Open && parentLayout.tag != null) {
                        (parentLayout.tag as View).visibility = View.GONE
                    }
                }
    }

    /**
     * Adds one row to layout and returns it so the next row can be anchored below it. showDot has
     * three states: null adds no dot, false adds a hidden dot and true a visible one. Each dot
     * that is added replaces layout.tag.
     */
    private fun addTextView(layout: ConstraintLayout, topTextView: TextView?, text: String, isAddDiv: Boolean = false, showDot: Boolean? = false): TextView {
        val tvMsg = TextView(context).apply {
            // A generated id is needed because the constraints of the next row, the divider and
            // the dot refer to this view by id.
            id = View.generateViewId()
            setTextColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_main_text_color))
        }
        val params = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
        params.endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
        if (topTextView == null) {
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
        } else {
            params.topToBottom = topTextView.id
        }
        val paddingV = DisplayUtils.dip2px(context, 8f)
        val paddingH = paddingV * 2
        tvMsg.setPadding(paddingH, paddingV, paddingH, paddingV)
        tvMsg.text = text

        // The empty normal drawable keeps the row transparent so the container background shows
        // through; only while pressed is the row filled with the product color.
        tvMsg.background = StateListDrawableBuilder()
                .normal(DrawableBuilder().build())
                .pressed(DrawableBuilder().solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context,
                        R.attr.base_theme_live_product_color)).build())
                .build()

        layout.addView(tvMsg, params)
        if (isAddDiv) {
            val divLine = TextView(context)
            divLine.setBackgroundColor(ContextCompat.getColor(context, R.color.base_divider_line))
            // The divider is 1dp high and is constrained only to the bottom of its row.
            val divParams = ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(context, 1f))
            divParams.topToBottom = tvMsg.id
            layout.addView(divLine, divParams)
        }

        if (showDot != null) {
            val imgNew = ImageView(context)
            imgNew.id = View.generateViewId()
            imgNew.setImageResource(R.drawable.shape_red_exclamation)
            val dotSize = DisplayUtils.dip2px(context, 6f)
            val dotParams = ConstraintLayout.LayoutParams(dotSize, dotSize)
            dotParams.topToTop = tvMsg.id
            dotParams.endToEnd = tvMsg.id
            // These margins place the dot's center on the corner of the text area inside the
            // padding. With 8px vertical padding, 16px horizontal padding and a 6px dot, marginEnd
            // is 13 and topMargin is 5, so the center sits 16px from the row's end and 8px from
            // its top.
            dotParams.marginEnd = paddingH - dotSize / 2
            dotParams.topMargin = paddingV - dotSize / 2
            layout.tag = imgNew
            imgNew.visibility = if (showDot == true) View.VISIBLE else View.GONE
            layout.addView(imgNew, dotParams)
        }
        return tvMsg
    }

    /**
     * Disposing both subscriptions stops them from dismissing or changing a destroyed popup.
     */
    override fun onDestroy() {
        super.onDestroy()
        LPRxUtils.dispose(disposableOfNewMsg)
        LPRxUtils.dispose(disposableOfNewMsgClose)
    }

    override fun show(anchor: View) {
        // Unlike QuestionNewWindow, no custom offset is applied before showing.
        showWithViewOfDirection(anchor, 1)
    }

    override fun initViewDataHashMap() {

    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }
}
