/*
 * Arranges a study room's speaker videos in one of two layouts, picked by the study room mode: a
 * board layout puts the tiles in one centered row, and a gallery layout fills a grid sized by
 * maxSpeakers. switchStudyRoomMode stores the mode, and both onMeasure and onLayout read it, so
 * the two passes always agree on the layout. Adding or removing a video publishes NoteSelfActive
 * on the router. Each layout pass publishes RepositionVideoMenu. A seat denial aimed at the
 * current user opens a NoteDialog.
 */
package com.baijiayun.groupclassui.layer

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View

import androidx.fragment.app.FragmentActivity

import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.container.VideoContainerListener
import com.baijiayun.groupclassui.dialog.NoteDialog
import com.baijiayun.groupclassui.dialog.QRcodeDialog
import com.baijiayun.groupclassui.global.EventKey
import com.baijiayun.groupclassui.util.LayoutUtils
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.imodels.IMediaModel
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel

class StudyRoomLayer : SeatLayer {
    var lisenter: VideoContainerListener? = null
    /**
     * Holds the latest denial dialog so a repeat denial or onDestroy can dismiss it.
     */
    private var noteDialog: NoteDialog? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int)
            : super(context, attributeSet, defStyle)

    override fun showTeacherPlaceholder(): Boolean {
        // The teacher placeholder can show only in Tutor mode, and only when the base class also
        // allows it.
        return super.showTeacherPlaceholder() && router.liveRoom.studyRoomVM.studyRoomMode == LPConstants.StudyRoomMode.Tutor
    }

    fun switchStudyRoomMode(mode: LPConstants.StudyRoomMode) {
        studyRoomMode = mode
        // Gallery layouts never show the empty view. Other modes show it only while no teacher is
        // speaking.
        if (studyRoomMode.isGalleryLayout) {
            removeEmptyView()
        } else if (!hasTeacherSpeaker()) {
            addEmptyView()
        }
        // Passes true for the board layouts and false for gallery.
        switchLayoutMode(!mode.isGalleryLayout)
    }

    override fun addEmptyView() {
        // Skips the call while router or mLiveRoom is still null, so a mode switch that comes
        // before those are set adds no empty view.
        if (router != null && mLiveRoom != null) {
            super.addEmptyView()
        }
    }

    private fun hasTeacherSpeaker(): Boolean {
        // A null or empty speak list counts as having no teacher.
        if (mSpeakList.isNullOrEmpty())
            return false
        return mSpeakList.any { model ->
            model.user.type == LPConstants.LPUserType.Teacher
        }
    }

    override fun handsAutoAttachAudio(): Boolean {
        // Hands attach audio automatically in every mode except SelfStudy.
        return router.liveRoom.studyRoomVM.studyRoomMode != LPConstants.StudyRoomMode.SelfStudy
    }

    override fun isBoardLayout(): Boolean {
        return !studyRoomMode.isGalleryLayout
    }

    override fun onActiveUserDeny(resRoomUserInModel: LPResRoomUserInModel) {
        val currentUser = router.liveRoom.currentUser
        // A denial for another user goes to the base handling. Only the current user's own denial
        // gets the dialog below.
        if (!TextUtils.equals(currentUser.userId, resRoomUserInModel.user.userId)) {
            super.onActiveUserDeny(resRoomUserInModel)
            return
        }
        val context: Context = context
        if (context is FragmentActivity) {
            // Closes any dialog still showing so that only one denial notice is on screen.
            if (noteDialog != null) {
                if (noteDialog!!.isAdded) {
                    noteDialog!!.dismissAllowingStateLoss()
                }
            }
            noteDialog = NoteDialog().apply {
                mainText = context.getString(R.string.bjysc_study_room_grab_seat_fail_main_tip)
                assistantText = context.getString(R.string.bjysc_study_room_grab_seat_fail_assistant_tip)
                hideCheckBox = true
                hideNegativeButton = true
            }
            // Shows nothing when the context is not a FragmentActivity, because no fragment
            // manager is available.
            noteDialog!!.show(context.supportFragmentManager, QRcodeDialog::class.java.simpleName)
        }
    }

    override fun addVideo(iMediaModel: IMediaModel, play: Boolean) {
        super.addVideo(iMediaModel, play)
        // Marks the note as active when the added video is the current user's, matched by number,
        // or when the seats are now full.
        if (TextUtils.equals(iMediaModel.user.number, mLiveRoom.currentUser.number) || mSpeakVideos.size >= maxSpeakers) {
            router.getSubjectByKey(EventKey.NoteSelfActive).onNext(true)
        }
    }

    override fun removeVideo(iMediaModel: IMediaModel) {
        super.removeVideo(iMediaModel)
        // Clears the note flag only when a seat is free and the current user's id is not a key in
        // mSpeakVideos.
        if (mSpeakVideos.size < maxSpeakers && !mSpeakVideos.containsKey(mLiveRoom.currentUser.userId)) {
            router.getSubjectByKey(EventKey.NoteSelfActive).onNext(false)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val desireWidth = MeasureSpec.getSize(widthMeasureSpec)
        val desireHeight = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(desireWidth, desireHeight)
        // The view still takes the full size before this return, but with no seat count its
        // children are not measured.
        if (maxSpeakers <= 0) return
        val actualVideoCount = mSpeakVideos.size
        // in board layout the placeholder is measured too
        var measureCount = actualVideoCount
        val videoWidth: Int
        val videoHeight: Int
        if (!studyRoomMode.isGalleryLayout) {
            val tileRatio: Float
            val maxFullHeightTiles: Int
            val smallCourseResolution = mLiveRoom.partnerConfig.smallCourseResolution?.height
                ?: LPConstants.LPResolutionType._720.resolutionHeight
            // Resolutions below 720 use 4:3 tiles, up to 7 at full height. Otherwise tiles are
            // 16:9, up to 6 at full height.
            if (smallCourseResolution < LPConstants.LPResolutionType._720.resolutionHeight) {
                tileRatio = 4f / 3
                maxFullHeightTiles = 7
            } else {
                tileRatio = 16f / 9
                maxFullHeightTiles = 6
            }

            val realActiveVideoCount = if (hasPlaceHolder) actualVideoCount + 1 else actualVideoCount
            measureCount = realActiveVideoCount

            // Example: at 720 with 5 videos plus a placeholder, the count is 6, which is not above
            // 6. With a height of 180, each tile is 320 wide. A seventh tile instead splits
            // desireWidth into 7 equal widths at full height.
            if (realActiveVideoCount <= maxFullHeightTiles) {
                videoHeight = desireHeight
                videoWidth = (videoHeight * tileRatio).toInt()
            } else {
                videoWidth = desireWidth / realActiveVideoCount
                videoHeight = desireHeight
            }
        } else {
            // Every gallery cell gets the same size: width split by the tiles per line, height
            // split by the line count.
            val maxNumPerLine = LayoutUtils.getMaxNumPerLine(maxSpeakers)
            videoWidth = desireWidth / maxNumPerLine
            videoHeight = desireHeight / LayoutUtils.getLineCount(maxSpeakers)
        }
        val childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(videoWidth, MeasureSpec.EXACTLY)
        val childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(videoHeight, MeasureSpec.EXACTLY)
        for (i in 0 until measureCount) {
            getChildAt(i).measure(childWidthMeasureSpec, childHeightMeasureSpec)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val actualVideoCount = mSpeakVideos.size
        val realActiveVideoCount = if (hasPlaceHolder) actualVideoCount + 1 else actualVideoCount
        for (i in 0 until realActiveVideoCount) {
            val child: View = getChildAt(i)
            val left: Int
            val top: Int
            val right: Int
            val bottom: Int
            if (!studyRoomMode.isGalleryLayout) {
                // Centers the row. Example: measuredWidth 1920 with 3 tiles of 320 leaves 960
                // spare, so the tiles start at 480, 800 and 1120.
                val space = measuredWidth - child.measuredWidth * realActiveVideoCount
                val firstOffset = space / 2
                left = firstOffset + child.measuredWidth * i
                right = left + child.measuredWidth
                top = 0
                bottom = b - t
            } else {
                val maxNumPerLine = LayoutUtils.getMaxNumPerLine(maxSpeakers)
                val currentPage = i / maxNumPerLine
                val videoHeight = (measuredHeight / Math.ceil(maxSpeakers.toDouble() / maxNumPerLine)).toInt()
                val paintWidth = maxNumPerLine * currentPage
                val itemWidth = measuredWidth / maxNumPerLine
                // centers a row that is not completely filled
                val emptyWidth = (if (maxNumPerLine < maxSpeakers - paintWidth) 0
                else maxNumPerLine - (maxSpeakers - paintWidth)) * itemWidth / 2

                // Example: with maxSpeakers 5 and 3 per line, i=4 is on row 1. That row holds 2
                // cells, so emptyWidth is half a cell and left = 4w - 3w + w/2 = 1.5w.
                left = i * itemWidth - paintWidth * itemWidth + emptyWidth
                // one pixel gap to the next item in the row and to the next row
                right = left + itemWidth - if (i + 1 < (currentPage + 1) * maxNumPerLine) 1 else 0
                top = videoHeight * currentPage
                // Every row except the last loses one pixel at the bottom.
                bottom = top + videoHeight - if ((currentPage + 1) * maxNumPerLine >= maxSpeakers) 0 else 1
            }
            child.layout(left, top, right, bottom)
        }
        // Runs after every layout pass so the video menu can follow the moved tiles.
        router.getSubjectByKey(EventKey.RepositionVideoMenu).onNext(0)
    }

    override fun autoOnStage(): Boolean {
        // Users in a study room are never put on stage automatically.
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismisses the denial dialog only if it is still attached.
        if (noteDialog?.isAdded == true) noteDialog?.dismissAllowingStateLoss()
    }
}
