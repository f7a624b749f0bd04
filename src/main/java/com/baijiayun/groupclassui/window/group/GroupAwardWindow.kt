/*
 * A floating award window shows the current group's award count and toggles an info panel on
 * single tap. The panel is a sibling view added to the window's parent, next to one of the
 * window's four corners. onRoomStatusChange(true) must run first: it records the parent and
 * inflates the panel. showGroupInfoPopupWindow picks the initial corner and stores it in
 * groupPopupState. Each window move then flips that state when the panel would cross a parent edge
 * and recomputes the panel's margins. Panel content is rebuilt from the live room's group and
 * award maps on every show or update.
 */
package com.baijiayun.groupclassui.window.group

import android.content.Context
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.baijiahulian.common.cropperv2.uikit.CircleColorView
import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.model.GroupAwardInfoModel
import com.baijiayun.groupclassui.window.BaseWindow
import com.baijiayun.livecore.models.LPGroupItem
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder

class GroupAwardWindow(context: Context) : BaseWindow(context) {

    private var contentView: View? = null
    private var parentView: ViewGroup? = null

    override fun onCreateView(context: Context?): View {
        return View.inflate(context, R.layout.bjy_window_group_award, null)
    }

    init {
        setAllowTouch(true)
        // Tapping toggles the panel. A null parentView counts as showing, so a tap before
        // activation takes the remove branch, which does nothing.
        setOnSingleTapListener(object : OnSingleTapListener {
            override fun onSingleTapUp(event: MotionEvent) {
                if (isShowInfoWindow) {
                    parentView?.removeView(contentView)
                } else {
                    showGroupInfoPopupWindow()
                }
            }
        })
        setOnWindowRepositionListener(object : OnWindowRepositionListener {
            override fun onWindowMove(x: Int, y: Int) {
                if (!isShowInfoWindow) {
                    return
                }
                val parent = view.parent as? ViewGroup
                        ?: return

                val infoWidth: Int = context.resources.getDimensionPixelSize(R.dimen.bjysc_award_info_width)
                val infoHeight: Int = context.resources.getDimensionPixelSize(R.dimen.bjysc_award_info_height)

                val left: Int = view.left
                val top: Int = view.top
                val right: Int = view.right

                // Each flip below turns the panel to the opposite side when it would cross that
                // parent edge. Negation swaps top and bottom; halving turns RIGHT (±2) into LEFT
                // (±1), and doubling turns LEFT into RIGHT.
                if (top + infoHeight >= parent.measuredHeight && isStateTop) {
                    groupPopupState = -groupPopupState
                }
                // A bottom-aligned panel's topMargin is bottom - infoHeight, which equals top +
                // measuredHeight - infoHeight. This test is true when that margin is zero or less,
                // so the panel moves back to top alignment.
                if (top <= infoHeight - view.measuredHeight && !isStateTop) {
                    groupPopupState = -groupPopupState
                }
                if (right + infoWidth >= parent.measuredWidth && !isStateLeft) {
                    groupPopupState /= 2
                }
                if (left <= infoWidth && isStateLeft) {
                    groupPopupState *= 2
                }

                val layoutParams = contentView?.layoutParams
                        ?: return
                // The margins can only be set on FrameLayout params, which is the type
                // showGroupInfoPopupWindow creates for the panel.
                if (layoutParams !is FrameLayout.LayoutParams) {
                    return
                }
                // Top states align the panel's top with the window's top, and bottom states align
                // the bottoms. Left states place the panel's right edge at view.left, and right
                // states start it at view.right.
                if (groupPopupState == LEFT_TOP) {
                    layoutParams.topMargin = view.top
                    layoutParams.leftMargin = view.left - infoWidth
                } else if (groupPopupState == LEFT_BOTTOM) {
                    layoutParams.topMargin = view.bottom - infoHeight
                    layoutParams.leftMargin = view.left - infoWidth
                } else if (groupPopupState == RIGHT_TOP) {
                    layoutParams.topMargin = view.top
                    layoutParams.leftMargin = view.right
                } else if (groupPopupState == RIGHT_BOTTOM) {
                    layoutParams.topMargin = view.bottom - infoHeight
                    layoutParams.leftMargin = view.right
                }
            }

            override fun OnWindowScale(newWidth: Int, newHeight: Int) {}
        })
    }

    override fun onRoomStatusChange(active: Boolean): Boolean {
        if (active) {
            (view.parent as? ViewGroup)?.let {
                parentView = it
            }
            // Every activation inflates a new panel and styles it with a 4dp-rounded background in
            // the theme's window colour.
            contentView = View.inflate(context, R.layout.bjy_layout_award_group_info, null)
            contentView?.background = DrawableBuilder()
                    .cornerRadius(DisplayUtils.dip2px(context, 4f))
                    .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color))
                    .build()
        }
        return super.onRoomStatusChange(active)
    }

    // Sign picks the vertical side (positive = top, negative = bottom),
    // magnitude picks the horizontal side (1 = left, 2 = right)
    private val LEFT_TOP = 1
    private val RIGHT_TOP = 2
    private val LEFT_BOTTOM = -1
    private val RIGHT_BOTTOM = -2

    /**
     * This holds one of the four corner constants. It is set by showGroupInfoPopupWindow and then
     * flipped during window moves.
     */
    private var groupPopupState = LEFT_TOP

    private val isStateTop: Boolean
        get() = groupPopupState == LEFT_TOP || groupPopupState == RIGHT_TOP
    private val isStateLeft: Boolean
        get() = groupPopupState == LEFT_TOP || groupPopupState == LEFT_BOTTOM

    fun setGroupAwardCount(groupAwardCount: Int) {
        view.findViewById<TextView>(R.id.tvAwardCount).text = groupAwardCount.toString()
    }

    private fun showGroupInfoPopupWindow() {
        val infoWidth: Int = context.resources.getDimensionPixelSize(R.dimen.bjysc_award_info_width)
        val infoHeight: Int = context.resources.getDimensionPixelSize(R.dimen.bjysc_award_info_height)

        // These coordinates come from the award icon inside this window, measured relative to the
        // window view.
        val left: Int = view.findViewById<ImageView>(R.id.ivAward).right
        val top: Int = view.findViewById<ImageView>(R.id.ivAward).top

        val parent = parentView ?: return

        // showTop means there is no room below, so the panel is bottom-aligned with the window.
        // showLeft means there is no room to the right, so it goes on the left. For example, with
        // left 750, infoWidth 300 and parent width 1000, 1050 >= 1000 places the panel at
        // view.left - 300.
        val showTop = top + infoHeight >= parent.measuredHeight
        val showLeft = left + infoWidth >= parentView!!.measuredWidth
        val params = FrameLayout.LayoutParams(infoWidth, infoHeight)
        if (showTop && showLeft) {
            groupPopupState = LEFT_BOTTOM
            params.topMargin = view.bottom - infoHeight
            params.leftMargin = view.left - infoWidth
        } else if (showTop) {
            groupPopupState = RIGHT_BOTTOM
            params.topMargin = view.bottom - infoHeight
            params.leftMargin = view.right
        } else if (showLeft) {
            groupPopupState = LEFT_TOP
            params.topMargin = view.top
            params.leftMargin = view.left - infoWidth
        } else {
            groupPopupState = RIGHT_TOP
            params.topMargin = view.top
            params.leftMargin = view.right
        }
        parentView!!.addView(contentView, params)
        // The content is built and filled after the panel is attached.
        setGroupAwardContent(groupAwardInfoModel)
    }

    // Ranks groups by award count, descending; equal counts share a rank
    private fun getGroupRank(groupId: Int): Int {
        // Groups are rebuilt from the award map (group id to award count) and sorted in descending
        // order of count.
        val map = iRouter.liveRoom.toolBoxVM.awardGroupMap
        val groupInfoList = mutableListOf<LPGroupItem>()
        for (key in map.keys) {
            val awardCount = map[key]
            val groupItem = LPGroupItem(key)
            groupItem.count = awardCount!!
            groupInfoList.add(groupItem)
        }
        groupInfoList.sortWith { o1, o2 -> o2!!.count - o1!!.count }
        var currentRank = 0
        var prevCount = -1
        var count = 0
        // This uses competition ranking. For counts [5, 5, 3], both 5s get rank 1, and the 3 gets
        // rank 1 + 2 = 3. count holds how many tied groups have been seen since the last change in
        // value.
        for (groupInfo in groupInfoList) {
            if (groupInfo.count != prevCount) {
                currentRank += ++count
                prevCount = groupInfo.count
                count = 0
            } else {
                count++
            }
            if (groupInfo.id == groupId) {
                break
            }
        }
        // An empty map gives 0. An id absent from the map gets the rank of the last group in the
        // sorted list.
        return currentRank
    }

    private fun setGroupAwardContent(groupAwardInfoModel: GroupAwardInfoModel?) {
        contentView?.let {
            val tvGroupName = it.findViewById<TextView>(R.id.tv_group_name)
            val viewGroupColor = it.findViewById<CircleColorView>(R.id.view_group_color)
            val tvGroupAwardCount = it.findViewById<TextView>(R.id.tv_group_award_count)
            val tvGroupCount = it.findViewById<TextView>(R.id.tv_group_count)
            val tvGroupRank = it.findViewById<TextView>(R.id.tv_group_rank)

            tvGroupName.text = groupAwardInfoModel?.groupName
            // A null model leaves the colour view untouched. The member count then falls back to 0
            // and the rank to 1.
            groupAwardInfoModel?.let { model -> viewGroupColor.setColor(model.groupColor) }
            tvGroupAwardCount.text = groupAwardInfoModel?.groupAwardCount.toString()
            tvGroupCount.text = context.getString(R.string.bjysc_group_count, groupAwardInfoModel?.groupCount ?: 0)
            tvGroupRank.text = context.getString(R.string.bjysc_group_rank, groupAwardInfoModel?.groupRank ?: 1)
        }
    }

    /**
     * A new model is built from the live room on every read. This requires the current groupId to
     * exist in onlineUserVM.groupMap.
     */
    private val groupAwardInfoModel: GroupAwardInfoModel
        get() {
            val model = GroupAwardInfoModel()
            val groupId = iRouter.liveRoom.groupId
            val groupItem = iRouter.liveRoom.onlineUserVM.groupMap[groupId] as LPGroupItem
            // A group with no awards yet gets 0.
            val awardCount = iRouter.liveRoom.toolBoxVM.awardGroupMap[groupId] ?: 0
            model.groupId = groupId
            model.groupName = groupItem.groupItemModel.name
            model.groupCount = groupItem.count
            model.groupAwardCount = awardCount
            try {
                // An unparsable colour string leaves the model's default colour and only prints
                // the stack trace.
                model.groupColor = Color.parseColor(groupItem.groupItemModel.color)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            model.groupRank = getGroupRank(groupId)
            return model
        }

    /**
     * The panel is refreshed only while it is visible. Otherwise it is filled on the next show.
     */
    fun updateGroupAwardContent() {
        if (isShowInfoWindow) {
            setGroupAwardContent(groupAwardInfoModel)
        }
    }

    /**
     * The panel is visible when it is currently a child of the recorded parent.
     */
    private val isShowInfoWindow: Boolean
        get() = parentView == null || parentView!!.indexOfChild(contentView) != -1

    fun dismissInfoWindow() {
        if (isShowInfoWindow) {
            parentView?.removeView(contentView)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The panel lives in the parent rather than in this window, so it is removed explicitly
        // here.
        dismissInfoWindow()
    }
}
