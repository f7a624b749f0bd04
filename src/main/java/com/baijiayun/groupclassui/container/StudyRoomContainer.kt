/*
 * Builds and runs the study-room video area. initVideo stacks three layers: empty seat
 * placeholders at the bottom, a StudyRoomLayer wired to a VideoDragLayer, and on top a centred
 * grab-seat button and a tip banner. It then subscribes to router events. The full-seat flag and
 * the current study-room mode together decide what is visible. Time-rank lists are ranked here and
 * republished for other views. switchStudyRoomMode sets visibility, constraints and a tip that
 * hides itself, and release (on room inactive or destroy) disposes subscriptions and tears the
 * views down.
 */
package com.baijiayun.groupclassui.container

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.baijiayun.groupclassui.global.EventKey
import com.baijiayun.groupclassui.layer.BaseLayer
import com.baijiayun.groupclassui.layer.StudyRoomLayer
import com.baijiayun.groupclassui.layer.StudyRoomPlaceholderLayer
import com.baijiayun.groupclassui.layer.VideoDragLayer
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.LPStudyUserStatus
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.Collections
import java.util.concurrent.TimeUnit

/**
 * 自习室容器
 */
class StudyRoomContainer : BaseLayer, VideoContainerListener {

    private val TAG = "StudyRoomContainer"

    /**
     * 当前模式
     */
    private var studyRoomMode = LPConstants.StudyRoomMode.SelfStudy

    /**
     * Kept outside compositeDisposable so release disposes it explicitly.
     */
    private var disposableOfFullSeat : Disposable ?= null
    /**
     * Pending tip-hiding timer; disposed before each mode switch so only the newest tip's timer
     * can hide the banner.
     */
    private var disposableOfTimer : Disposable ?= null

    private var studyRoomLayer : StudyRoomLayer ?= null
    private var videoDragLayer : VideoDragLayer ?= null

    /**
     * Grab-seat button, visible only in a gallery-layout mode while isFullSeat is false.
     */
    private var imgBtn : ImageView?=null

    /**
     * Placeholder seats, added at child index 0 so they sit behind the video layer; shown only in
     * gallery layout.
     */
    private var placeholderContainer : ViewGroup?=null

    /**
     * Mode-switch tip banner, created hidden.
     */
    private var text : TextView ?= null

    /**
     * 是否满座
     */
    private var isFullSeat : Boolean = false

    constructor(ctx : Context) : super(ctx)

    constructor(ctx : Context, attributeSet: AttributeSet?) : super(ctx, attributeSet)

    constructor(ctx : Context, attributeSet: AttributeSet?, defStyleAttr : Int) : super(ctx, attributeSet, defStyleAttr)

    override fun onRoomInActive() {
        super.onRoomInActive()
        release()
    }

    override fun onRoomActive() {
        super.onRoomActive()
        // Re-applies the constraints for the stored mode, since the container may have been
        // released while inactive.
        changeContainerHeight(studyRoomMode)
    }

    /**
     * Gallery modes stretch the container down to the parent's bottom on the blackboard colour;
     * other modes end it at the top of the sync container on the room background. The layoutParams
     * must be ConstraintLayout.LayoutParams or the cast throws.
     */
    private fun changeContainerHeight(studyRoomMode: LPConstants.StudyRoomMode){
        val layoutParams = this.layoutParams as ConstraintLayout.LayoutParams
        if (studyRoomMode.isGalleryLayout){
            layoutParams.bottomToTop = ConstraintLayout.LayoutParams.UNSET
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            setBackgroundColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context,com.baijiayun.groupclassui.R.attr.base_theme_blackboard_color))
        } else{
            layoutParams.bottomToTop = com.baijiayun.groupclassui.R.id.activity_group_class_sync_container
            layoutParams.bottomToBottom = ConstraintLayout.LayoutParams.UNSET
            setBackgroundColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context,com.baijiayun.groupclassui.R.attr.base_theme_room_bg_color))
        }
    }

    private fun subscribe(){
        // The NoteSelfActive value is taken as the full-seat flag; the button is re-evaluated with
        // the current mode on each emission.
        disposableOfFullSeat = router.getSubjectByKey(EventKey.NoteSelfActive).subscribe {
            isFullSeat = it
            imgBtn?.visibility = if (!isFullSeat && studyRoomMode.isGalleryLayout) View.VISIBLE else View.GONE
        }
        // Each rank list is moved to the main thread, ranked in place by sortList and forwarded on
        // the StudyRankList subject.
        compositeDisposable.add(router.liveRoom.studyRoomVM.observableOfTimeRank.observeOn(AndroidSchedulers.mainThread()).map { sortList(it) }.subscribe {
            router.getSubjectByKey(EventKey.StudyRankList).onNext(it)
        })
    }

    /**
     * Sorts the given list in place, longest duration first, and assigns competition ranks.
     * Durations 50,50,30,30,10 give ranks 1,1,3,3,5. Empty lists are returned untouched.
     */
    private fun sortList(list: List<LPStudyUserStatus>): List<LPStudyUserStatus> {
        if (list.isEmpty()) return list
        // 按学习时长降序
        Collections.sort(list) { o1, o2 -> o2.duration.compareTo(o1.duration) }
        var firstUser = list[0]
        var rank = 0
        for (user in list) {
            // The counter advances for every user, tied or not, so the first user after a tie gets
            // its position (3, not 2).
            user.rank = ++rank
            // 时长相同的用户共享同一名次
            if (user.duration == firstUser.duration) {
                user.rank = firstUser.rank
                continue
            }
            // A new duration starts a new tie group led by this user, whose rank is its position.
            firstUser = user
        }
        return list
    }

    /**
     * Order matters: placeholders go in first (index 0), then the video layer, then the button and
     * banner on top. Subscribing last means imgBtn already exists when the first full-seat value
     * arrives.
     */
    override fun initVideo() {
        isFullSeat = false
        studyRoomLayer = StudyRoomLayer(context).apply {
            lisenter = this@StudyRoomContainer
        }
        val dragLayer = VideoDragLayer(context)
        videoDragLayer = dragLayer
        studyRoomLayer?.setVideoDragLayer(dragLayer)

        // Posted so the container has been measured. Its height is passed as the drag layer's seat
        // container width.
        post {
            videoDragLayer?.seatContainerWidth = measuredHeight
        }
        addPlaceholderViews()
        addView(studyRoomLayer,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
        addOuterLayer()
        subscribe()
    }

    private fun addOuterLayer(){
        val layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        layoutParams.gravity = Gravity.CENTER
        imgBtn = ImageView(context).apply {
            setImageResource(com.baijiayun.groupclassui.R.drawable.sel_grab_seat)
            addView(this,layoutParams)
            setOnClickListener {
                // Asks the room to add the current user as an active (seated) user.
                router.liveRoom.onlineUserVM.requestAddActiveUser(router.liveRoom.currentUser)
            }
        }

        val textLayoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT)
        text = TextView(context).apply {
            // Banner sits at top centre, 8dp down, 300dp wide, with 10dp vertical padding.
            textLayoutParams.gravity = Gravity.TOP or Gravity.CENTER
            textLayoutParams.topMargin = DisplayUtils.dip2px(context, 8f)
            textLayoutParams.width = DisplayUtils.dip2px(context, 300f)
            val padding = DisplayUtils.dip2px(context, 10f)
            setTextColor(Color.WHITE)
            setPadding(0,padding,0,padding)
            gravity = Gravity.CENTER
            addView(this,textLayoutParams)
            visibility = View.GONE
            background = DrawableBuilder()
                    .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context,com.baijiayun.groupclassui.R.attr.base_theme_live_product_color))
                    .cornerRadius(DisplayUtils.dip2px(context, 4f))
                    .build()
        }
    }

    /**
     * One placeholder per allowed active user; with maxActiveUsers of zero the container stays
     * empty.
     */
    private fun addPlaceholderViews(){
        placeholderContainer = StudyRoomPlaceholderLayer(context)
        for (i in 0 until router.liveRoom.maxActiveUsers) {
            val placeHolderView = View.inflate(context, com.baijiayun.groupclassui.R.layout.bjysc_layout_video_empty, null)
            val avatarView = placeHolderView.findViewById<AppCompatImageView>(com.baijiayun.groupclassui.R.id.window_video_container_to_seat_placeholder)
            avatarView.setImageResource(com.baijiayun.groupclassui.R.drawable.base_ic_video_default_head)
            placeHolderView.findViewById<TextView>(com.baijiayun.groupclassui.R.id.window_video_container_seat_name).text = context.getString(com.baijiayun.groupclassui.R.string.bjysc_study_room_video_empty)
            placeholderContainer?.addView(placeHolderView)
        }
        addView(placeholderContainer,0,ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun getVideoDragLayer(): VideoDragLayer? {
        return videoDragLayer
    }

    override fun onDestroy() {
        super.onDestroy()
        release()
    }

    /**
     * Disposes both subscriptions, removes every child and destroys both layers; initVideo must
     * run again to rebuild the views.
     */
    override fun release() {
        LPRxUtils.dispose(disposableOfFullSeat)
        LPRxUtils.dispose(disposableOfTimer)
        removeAllViews()
        videoDragLayer?.onDestroy()
        studyRoomLayer?.onDestroy()
    }

    /**
     * Layout mode has no effect on this container.
     */
    override fun switchLayoutMode(isBoardLayout: Boolean) {

    }

    /**
     * Also re-applies button and placeholder visibility, forwards the mode to the video layer and
     * updates constraints. Then it replaces any pending tip timer.
     */
    override fun switchStudyRoomMode(roomMode: LPConstants.StudyRoomMode) {
        studyRoomMode = roomMode
        val nonGalleryLayout = !studyRoomMode.isGalleryLayout
        imgBtn?.visibility = if (!nonGalleryLayout && !isFullSeat) View.VISIBLE else View.GONE
        placeholderContainer?.visibility = if (nonGalleryLayout) View.GONE else View.VISIBLE
        studyRoomLayer?.switchStudyRoomMode(roomMode)
        changeContainerHeight(studyRoomMode)

        LPRxUtils.dispose(disposableOfTimer)

        // SelfStudy and Discuss show their tip and start the hide timer; if the banner was never
        // created, no timer starts. Every other mode hides the banner.
        when(roomMode){
            LPConstants.StudyRoomMode.SelfStudy -> {
                text?.let {
                    it.visibility = View.VISIBLE
                    it.text = it.context.getString(com.baijiayun.groupclassui.R.string.bjysc_study_room_switch_self_study_tip)
                    startTimer()
                }
            }
            LPConstants.StudyRoomMode.Discuss -> {
                text?.let {
                    it.visibility = View.VISIBLE
                    it.text = it.context.getString(com.baijiayun.groupclassui.R.string.bjysc_study_room_switch_tutor_tip)
                    startTimer()
                }
            }
            else -> {
                text?.visibility = View.GONE
            }
        }
    }

    /**
     * Hides the banner on the main thread 15 seconds after the switch.
     */
    private fun startTimer(){
        disposableOfTimer = Observable.timer(15, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            text?.visibility = View.GONE
        }
    }
}
