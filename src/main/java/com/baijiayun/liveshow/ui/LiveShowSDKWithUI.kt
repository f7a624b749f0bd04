/*
 * The host app's entry point. Each setter stores a hook or the gift settings in static fields of
 * LiveRoomBaseActivity's companion, where they stay for every later launch until changed or
 * cleared by clearStaticCallback. enterRoom turns the entry model into JSON and starts
 * LiveShowActivity with it under the key that LiveRoomBaseActivity.onCreate reads back.
 */
package com.baijiayun.liveshow.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel
import com.baijiayun.livecore.models.LPLiveGiftModel
import com.baijiayun.livecore.models.LPSignEnterRoomModel
import com.baijiayun.livecore.utils.LPJsonUtils
import com.baijiayun.liveshow.ui.base.LiveRoomBaseActivity
import com.baijiayun.liveuibase.listeners.share.LPShareModel

/**
 * Starts the live show screen for a join code or a signed entry, with the host's hooks: exit,
 * share, gift tap, the gift catalog (with its images) and the least time between two gifts.
 */
object LiveShowSDKWithUI {

    /**
     * Given to LPRoomExitListener.onRoomExit so the host can answer later, by calling exit or
     * cancel.
     */
    interface LPRoomExitCallback {
        fun exit()
        fun cancel()
    }

    interface LPRoomExitListener {
        fun onRoomExit(context: Context, callback: LPRoomExitCallback)
    }

    interface LPRoomGiftClickListener {
        fun onClick(view: View, liveRoom: LiveRoom?, extra: Any?, gift: LPLiveGiftModel, position: Int)
    }

    /**
     * setShareList supplies the share items, and handleShareItemClickListener receives the one the
     * user picks.
     */
    interface LPRoomShareClickListener {
        fun getShareData(context: Context, roomId: Long, groupId: Int)
        fun setShareList(): List<LPShareModel>
        fun handleShareItemClickListener(shareModel: LPShareModel)
    }

    @JvmStatic
    fun setRoomExitListener(listener: LPRoomExitListener?) {
        LiveRoomBaseActivity.exitListener = listener
    }

    @JvmStatic
    fun setShareListener(listener: LPRoomShareClickListener) {
        // Takes a non-null listener because the field is non-null; clearing swaps in an empty
        // listener rather than null.
        LiveRoomBaseActivity.lpRoomShareClickListener = listener
    }

    @JvmStatic
    fun setGiftClickListener(listener: LPRoomGiftClickListener?) {
        LiveRoomBaseActivity.lpRoomGiftClickListener = listener
    }

    @JvmStatic
    fun setGifts(giftModels: List<LPLiveGiftModel>, giftSendTimeOut: Long) {
        // Both values are stored as given and shared by every launch until set again;
        // clearStaticCallback leaves them in place.
        LiveRoomBaseActivity.giftModels = giftModels
        LiveRoomBaseActivity.giftSendTimeOut = giftSendTimeOut
    }

    @JvmStatic
    fun enterRoom(context: Context, model: LPJoinCodeEnterRoomModel) {
        start(context, LiveRoomBaseActivity.EXTRA_JOIN_CODE_MODEL, model)
    }

    @JvmStatic
    fun enterRoom(context: Context, model: LPSignEnterRoomModel) {
        start(context, LiveRoomBaseActivity.EXTRA_SIGN_MODEL, model)
    }

    /**
     * The extra key must match the model's class, because onCreate parses each key into one fixed
     * class.
     */
    private fun start(context: Context, extra: String, model: Any) {
        val intent = Intent(context, LiveShowActivity::class.java).putExtra(extra, LPJsonUtils.toString(model))
        // A context that is not an Activity has no task to start into, and Android rejects
        // startActivity from it unless FLAG_ACTIVITY_NEW_TASK is set.
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
