/*
 * Base activity for the live show screen. onCreate decodes whichever entry model the start intent
 * carries as JSON, and the companion holds the host's hooks and gift settings that
 * LiveShowSDKWithUI writes. Fragments are swapped with commitAllowingStateLoss, so a change made
 * after the state is saved does not throw. Dialogs are skipped in that state instead. isForeground
 * follows onResume and onPause.
 */
package com.baijiayun.liveshow.ui.base

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel
import com.baijiayun.livecore.models.LPLiveGiftModel
import com.baijiayun.livecore.models.LPSignEnterRoomModel
import com.baijiayun.livecore.utils.LPJsonUtils
import com.baijiayun.liveshow.ui.LiveShowSDKWithUI
import com.baijiayun.liveshow.ui.view.shop.ShopContainerFragment
import com.baijiayun.liveuibase.listeners.share.LPShareModel

/**
 * The live show activity's base: the entry model from the start intent, the host's hooks, and
 * fragment helpers.
 */
abstract class LiveRoomBaseActivity : AppCompatActivity() {

    /**
     * Each model is null unless its extra was in the intent, and LiveShowSDKWithUI.start sets only
     * one extra per launch.
     */
    var joinCodeEnterRoomModel: LPJoinCodeEnterRoomModel? = null
    var signEnterRoomModel: LPSignEnterRoomModel? = null
    var shopFragment: ShopContainerFragment? = null
    var shouldShowTechSupport = false
    var isForeground = false
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        joinCodeEnterRoomModel = intent.getStringExtra(EXTRA_JOIN_CODE_MODEL)?.let { LPJsonUtils.parseString(it, LPJoinCodeEnterRoomModel::class.java) }
        signEnterRoomModel = intent.getStringExtra(EXTRA_SIGN_MODEL)?.let { LPJsonUtils.parseString(it, LPSignEnterRoomModel::class.java) }
    }

    override fun onResume() {
        super.onResume()
        isForeground = true
    }

    override fun onPause() {
        super.onPause()
        isForeground = false
    }

    fun replaceFragment(containerId: Int, fragment: Fragment) {
        // Allowing state loss avoids an exception after onSaveInstanceState, but the change can
        // then be lost if the activity is restored.
        supportFragmentManager.beginTransaction().replace(containerId, fragment).commitAllowingStateLoss()
    }

    fun removeFragment(fragment: Fragment?) {
        fragment?.let { supportFragmentManager.beginTransaction().remove(it).commitAllowingStateLoss() }
    }

    fun removeAllFragment() {
        val transaction = supportFragmentManager.beginTransaction()
        // Collects the removal of every fragment the manager holds, shown dialogs included, into
        // one transaction.
        supportFragmentManager.fragments.forEach { transaction.remove(it) }
        transaction.commitAllowingStateLoss()
    }

    fun showDialogFragment(dialogFragment: BaseDialogFragment) {
        // DialogFragment.show commits normally, and that throws once the state is saved, so in
        // that case the dialog is not shown at all.
        if (!isFinishing && !supportFragmentManager.isStateSaved) {
            // Tagged with the class's simple name.
            dialogFragment.show(supportFragmentManager, dialogFragment.javaClass.simpleName)
        }
    }

    fun showToastMessage(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }

    fun clearStaticCallback() {
        exitListener = null
        lpRoomGiftClickListener = null
        // Resets to the empty listener rather than null because the field is non-null. Callers can
        // therefore use it without a check.
        lpRoomShareClickListener = noShare
    }

    companion object {
        const val EXTRA_JOIN_CODE_MODEL = "join_code_model"
        const val EXTRA_SIGN_MODEL = "sign_model"

        /**
         * Returns an empty share list and ignores the other calls.
         */
        private val noShare = object : LiveShowSDKWithUI.LPRoomShareClickListener {
            override fun getShareData(context: Context, roomId: Long, groupId: Int) {}
            override fun setShareList(): List<LPShareModel> = emptyList()
            override fun handleShareItemClickListener(shareModel: LPShareModel) {}
        }

        var exitListener: LiveShowSDKWithUI.LPRoomExitListener? = null
        var lpRoomGiftClickListener: LiveShowSDKWithUI.LPRoomGiftClickListener? = null
        var lpRoomShareClickListener: LiveShowSDKWithUI.LPRoomShareClickListener = noShare
        var giftModels: List<LPLiveGiftModel> = emptyList()
        var giftSendTimeOut = 0L
    }
}
