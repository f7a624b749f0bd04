package com.baijiayun.liveuibase

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.liveuibase.ascamera.AsCameraActivity

/**
 * Starts the "phone as camera" screen for a link that makes this phone a camera of a user in a
 * room.
 */
object LiveCameraWithUI {

    interface LPRoomExitListener {
        fun onRoomExit(context: Context, callback: LPRoomExitCallback)
    }

    interface LPRoomExitCallback {
        fun exit()
        fun cancel()
    }

    interface RoomEnterConflictListener {
        fun onConflict(context: Context, endType: LPConstants.LPEndType?, callback: LPRoomExitCallback)
    }

    /**
     * exitListener, when set, decides each close of the screen; conflictListener is told when
     * the same user logs in elsewhere.
     */
    @JvmStatic
    @JvmOverloads
    fun enterRoom(context: Context, url: String, exitListener: LPRoomExitListener? = null,
                  conflictListener: RoomEnterConflictListener? = null) {
        AsCameraActivity.roomExitListener = exitListener
        AsCameraActivity.enterRoomConflictListener = conflictListener
        val intent = Intent(context, AsCameraActivity::class.java).putExtra("url", url)
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
