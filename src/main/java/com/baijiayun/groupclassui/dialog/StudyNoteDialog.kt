/*
 * Shows the title and content of a study-room note with a confirm button that closes the dialog.
 * The note must be assigned to studyRoomNote before the view is created, because onViewCreated
 * reads it once. The window is a fixed 500×340 dp and centered, with a themed rounded background
 * applied in onStart.
 */
package com.baijiayun.groupclassui.dialog

import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView

import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.base.BaseDialogFragment
import com.baijiayun.livecore.models.LPStudyRoomNote
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder

/**
 * <p>
 * 自习室留言展示Dialog
 */
class StudyNoteDialog : BaseDialogFragment() {

    /**
     * If this is null, the title and content views keep the text from the layout.
     */
    var studyRoomNote: LPStudyRoomNote? = null

    override fun getLayout(): Int {
        return R.layout.bjysc_dialog_study_note
    }

    override fun initView(view: View) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(R.id.tvConfirm).background = DrawableBuilder()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_live_product_color))
                .cornerRadius(view.context.resources.getDimensionPixelSize(R.dimen.base_common_bg_radius)).build()

        // letterSpacing exists from API 21, so older devices show the content with default
        // spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById<TextView>(R.id.tvContent).letterSpacing = 0.05f
        }

        view.findViewById<TextView>(R.id.tvConfirm).setOnClickListener {
            // Allowing state loss lets a tap that arrives after the activity saved its state still
            // close the dialog instead of throwing.
            dismissAllowingStateLoss()
        }
        studyRoomNote?.also {
            view.findViewById<TextView>(R.id.tvTitle).text = it.title
            view.findViewById<TextView>(R.id.tvContent).text = it.content
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.setCanceledOnTouchOutside(false)
        // The window corners use the same radius dimension as the confirm button, so both match.
        dialog?.window?.setBackgroundDrawable(DrawableBuilder().rectangle()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context!!, R.attr.base_theme_window_bg_color))
                .cornerRadius(context!!.resources.getDimensionPixelSize(R.dimen.base_common_bg_radius)).build())
    }

    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        super.setWindowParams(windowParams)

        // The sizes are converted from dp, so the dialog keeps the same density-independent size
        // on every screen.
        windowParams.width = DisplayUtils.dip2px(context, 500f)
        windowParams.height = DisplayUtils.dip2px(context, 340f)
        windowParams.gravity = Gravity.CENTER
    }

}
