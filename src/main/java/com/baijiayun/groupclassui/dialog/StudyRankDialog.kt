/*
 * Shows a modal list of study-room users ranked by study time, with an empty layout when there is
 * nothing to show. A caller hands in the first list through setStudyRankList; onViewCreated then
 * sets the empty layout, divider and adapter from it. While the view lives, lists published on the
 * router under EventKey.StudyRankList replace the adapter data on the main thread, and
 * onDestroyView ends that subscription. StudyRankAdapter turns each LPStudyUserStatus into a row
 * with status, name, duration and rank badge.
 */
package com.baijiayun.groupclassui.dialog

import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat

import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.base.BaseDialogFragment
import com.baijiayun.groupclassui.base.CommonAdapter
import com.baijiayun.groupclassui.base.ViewHolder
import com.baijiayun.groupclassui.global.EventKey
import com.baijiayun.groupclassui.global.RouterListener
import com.baijiayun.groupclassui.util.InteractiveUtils
import com.baijiayun.groupclassui.util.convertTime
import com.baijiayun.livecore.models.LPStudyUserStatus
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder
import com.baijiayun.liveuibase.widgets.common.StateTextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class StudyRankDialog : BaseDialogFragment() {
    override fun getLayout(): Int = R.layout.bjysc_dialog_study_rank

    /**
     * Subscription to the router's rank updates; stays null unless the host context is a
     * RouterListener, and is disposed in onDestroyView.
     */
    private var disposableOfTimeRank: Disposable? = null

    /**
     * List last shown: set by the caller for the first display and overwritten by each non-empty
     * router update.
     */
    private var lpStudyTimeRanks: List<LPStudyUserStatus>? = null
    /**
     * Created in onViewCreated, so it is null until the view exists.
     */
    private var studyRankAdapter: StudyRankAdapter? = null

    /**
     * Call before the view is created: onViewCreated reads this list once to fill the adapter or
     * show the empty layout.
     */
    fun setStudyRankList(lpStudyTimeRanks: List<LPStudyUserStatus>) {
        this.lpStudyTimeRanks = lpStudyTimeRanks
    }

    /**
     * Built with null as its initial data; onViewCreated supplies rows through setNewData.
     */
    class StudyRankAdapter(context: Context?, itemLayoutId: Int) : CommonAdapter<LPStudyUserStatus>(context, itemLayoutId, null) {
        override fun convert(helper: ViewHolder, item: LPStudyUserStatus) {
            var studyStatus = ""
            // Leave or hang-up takes priority over the active state, and both disable the status
            // and duration labels. Both branches set enabled explicitly because ListView reuses
            // row views, so a recycled row would otherwise keep the previous user's state.
            if (item.isLeave == 1 || item.isHangUp == 1) {
                helper.convertView.findViewById<StateTextView>(R.id.tvStudyStatus)
                    .setEnabled(false)
                helper.convertView.findViewById<StateTextView>(R.id.tvStudyDuration)
                    .setEnabled(false)

                studyStatus = mContext.getString(R.string.bjysc_study_room_study_seat_leave)
            } else {
                helper.convertView.findViewById<StateTextView>(R.id.tvStudyStatus)
                    .setEnabled(true)
                helper.convertView.findViewById<StateTextView>(R.id.tvStudyDuration)
                    .setEnabled(true)

                // Status text for a present user: an active tutor gets the helping text, an active
                // non-tutor the seat-up text, and an inactive user the seat-down text; isTutor is
                // only checked when isActive is 1.
                studyStatus = if (item.isActive == 1) if (item.isTutor == 1) mContext.getString(R.string.bjysc_study_room_tutor_status_helping) else mContext.getString(
                    R.string.bjysc_study_room_study_seat_up
                ) else mContext.getString(R.string.bjysc_study_room_study_seat_down)
            }
            helper.convertView.findViewById<StateTextView>(R.id.tvStudyStatus).text = studyStatus
            helper.convertView.findViewById<TextView>(R.id.tvStudyUserName)
                .setText(item.userName)
            helper.convertView.findViewById<StateTextView>(R.id.tvStudyDuration).text =
                convertTime(item.duration)
            // Ranks 1 to 3 get a badge drawable and empty text; any other rank, including 0, shows
            // the number with no background. Each branch resets both background and text so a
            // reused row drops its old look, e.g. a row that showed rank 2's badge and now holds
            // rank 7 clears the badge and prints 7.
            when (item.rank) {
                1 -> {
                    helper.convertView.findViewById<TextView>(R.id.tvRank)
                        .setBackgroundResource(R.drawable.bjysc_ic_study_rank_1)
                    helper.convertView.findViewById<TextView>(R.id.tvRank).setText("")
                }

                2 -> {
                    helper.convertView.findViewById<TextView>(R.id.tvRank)
                        .setBackgroundResource(R.drawable.bjysc_ic_study_rank_2)
                    helper.convertView.findViewById<TextView>(R.id.tvRank).setText("")
                }

                3 -> {
                    helper.convertView.findViewById<TextView>(R.id.tvRank)
                        .setBackgroundResource(R.drawable.bjysc_ic_study_rank_3)
                    helper.convertView.findViewById<TextView>(R.id.tvRank).setText("")
                }

                else -> {
                    helper.convertView.findViewById<TextView>(R.id.tvRank).background = null
                    helper.convertView.findViewById<TextView>(R.id.tvRank).text =
                        item.rank.toString()
                }
            }
        }
    }

    override fun initView(view: View?) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val context: Context? = getContext()
        // Live updates only arrive when the host context is a RouterListener; otherwise the dialog
        // shows only the list set beforehand.
        if (context is RouterListener) {
            disposableOfTimeRank = context.getRouter()
                .getSubjectByKey<List<LPStudyUserStatus>>(EventKey.StudyRankList)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<List<LPStudyUserStatus>?> {
                    override fun accept(lpStudyUserStatuses: List<LPStudyUserStatus>?) {
                        // A null or empty update only shows the empty layout and leaves
                        // lpStudyTimeRanks and the adapter as they were.
                        if (lpStudyUserStatuses == null || lpStudyUserStatuses.isEmpty()) {
                            requireView().findViewById<View>(R.id.layoutEmpty).visibility =
                                View.VISIBLE
                        } else {
                            requireView().findViewById<View>(R.id.layoutEmpty).visibility = View.GONE
                            setStudyRankList(lpStudyUserStatuses)
                            // The adapter is built in onViewCreated, so an update reaches the list
                            // even after an empty initial list.
                            if (studyRankAdapter != null) {
                                studyRankAdapter!!.setNewData(lpStudyTimeRanks)
                            }
                        }
                    }
                })
        }

        requireView().findViewById<AppCompatImageView>(R.id.ivClose)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Dismissing while allowing state loss means the close icon still works after
                    // the host has saved its state.
                    dismissAllowingStateLoss()
                }
            })
        // The empty layout shows for an empty initial list; divider and adapter are set up either
        // way, for the updates to come.
        if (lpStudyTimeRanks == null || lpStudyTimeRanks!!.isEmpty()) {
            requireView().findViewById<View>(R.id.layoutEmpty).visibility = View.VISIBLE
        } else {
            requireView().findViewById<View>(R.id.layoutEmpty).visibility = View.GONE
        }
        // The divider is a solid drawable in the base divider colour, drawn 1dp high.
        requireView().findViewById<ListView>(R.id.listView).divider =
            DrawableBuilder()
                .solidColor(
                    ContextCompat.getColor(
                        view.context,
                        R.color.base_divider_line
                    )
                ).build()
        requireView().findViewById<ListView>(R.id.listView).dividerHeight =
            DisplayUtils.dip2px(getContext(), 1f)
        // A new adapter is made each time the view is created, then filled with whatever list was
        // set beforehand, which may be null.
        studyRankAdapter = StudyRankAdapter(getContext(), R.layout.bjysc_item_study_rank)
        requireView().findViewById<ListView>(R.id.listView).adapter = studyRankAdapter
        if (studyRankAdapter != null) {
            studyRankAdapter!!.setNewData(lpStudyTimeRanks)
        }
    }

    override fun onStart() {
        super.onStart()
        val dialog = getDialog()
        // Touches outside the window do not dismiss the dialog.
        dialog?.setCanceledOnTouchOutside(false)
        val view = getView()
        if (view != null) {
            // getView can be null here, so the 4dp round corners are applied only when the root
            // view exists.
            InteractiveUtils.setRoundCorner(view, DisplayUtils.dip2px(view.context, 4f))
        }
    }

    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        super.setWindowParams(windowParams)
        // Height scales with the screen at 330/376 of its height, e.g. 752 px gives 752 * 330 /
        // 376 = 660 px, truncated by toInt; width is fixed at 320dp.
        windowParams.height = (DisplayUtils.getScreenHeightPixels(getContext()) * 330f / 376).toInt()
        windowParams.width = DisplayUtils.dip2px(getContext(), 320f)
        windowParams.gravity = Gravity.CENTER
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposing here stops router updates whose handler calls requireView, which would throw
        // once the view is gone.
        LPRxUtils.dispose(disposableOfTimeRank)
    }
}
