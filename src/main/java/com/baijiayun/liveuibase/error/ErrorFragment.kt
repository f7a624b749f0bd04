/*
 * Shows a full-screen error panel whose text and button behaviour come from an ErrorViewModel held
 * at activity scope, so whatever code calls init on that activity's model decides what this
 * fragment displays. The inflated layout is bound to both the model and the fragment, which lets
 * the layout reach onPositive, onNegative and checkVisibility. The positive action depends on the
 * model's handlerWay. The reconnect, reenter and conflict types all re-enter the room through the
 * host activity, the finish type closes the activity, and any other type asks the host to dismiss
 * the dialog.
 */
package com.baijiayun.liveuibase.error

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.ascamera.AsCameraListener
import com.baijiayun.liveuibase.base.BaseViewModelFactory
import com.baijiayun.liveuibase.databinding.UibaseFragmentErrorBinding
import com.baijiayun.liveuibase.utils.ThemeDataUtil

class ErrorFragment : Fragment() {

    enum class ErrorType {
        ERROR_HANDLE_RECONNECT,//重新进入房间
        ERROR_HANDLE_REENTER,//重新进入房间
        ERROR_HANDLE_NOTHING,//什么都不做
        ERROR_HANDLE_CONFILICT,//重新进入房间
        ERROR_HANDLE_FINISH//结束
    }

    /**
     * The host activity must implement AsCameraListener. The cast only runs on first use, inside
     * onPositive, and throws there if the activity does not implement it.
     */
    private val listener: AsCameraListener by lazy {
        activity as AsCameraListener
    }

    private lateinit var errorModel: ErrorViewModel
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.uibase_fragment_error, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activity?.run {
            // The model is scoped to the activity rather than the fragment, so this is the same
            // instance that other code filled in before the fragment was shown.
            errorModel = ViewModelProvider(this, BaseViewModelFactory { ErrorViewModel() }).get(ErrorViewModel::class.java)

            DataBindingUtil.bind<UibaseFragmentErrorBinding>(view)?.apply {
                lifecycleOwner = this@ErrorFragment
                errorModel = this@ErrorFragment.errorModel
                errorFragment = this@ErrorFragment
            }

            // consume touches so they don't reach the views underneath
            view.setOnTouchListener { _, _ -> true }
            requireView().findViewById<ConstraintLayout>(R.id.base_error_main_container).background = ThemeDataUtil.getCommonWindowBg(context)
        }

    }

    fun onNegative() {
        activity?.finish()
    }

    fun onPositive() {
        when (errorModel.handlerWay) {
            ErrorType.ERROR_HANDLE_RECONNECT -> {
                // The second argument is the inverse of the host's current reconnect state. The
                // same call is repeated for the next two types.
                listener.reEnterRoom(false, !listener.isReconnect())
            }
            ErrorType.ERROR_HANDLE_REENTER -> {
                listener.reEnterRoom(false, !listener.isReconnect())
            }
            ErrorType.ERROR_HANDLE_CONFILICT -> {
                listener.reEnterRoom(false, !listener.isReconnect())
            }
            ErrorType.ERROR_HANDLE_FINISH -> {
                activity?.finish()
            }

            else -> {
                listener.dismissErrorDlg()
            }
        }
    }

    /**
     * Returns the visibility for a piece of optional text. For example, "" gives GONE and "退出"
     * gives VISIBLE.
     */
    fun checkVisibility(content: String): Int {
        return if (TextUtils.isEmpty(content)) View.GONE else View.VISIBLE
    }
}
