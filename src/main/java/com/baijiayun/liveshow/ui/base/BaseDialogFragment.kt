/*
 * Base for the screen's dialogs, run by the fragment lifecycle. onCreate applies the subclass's
 * theme, and onCreateView inflates its layout into contentView and then calls init. onStart lets
 * the subclass edit the window's layout params, then writes them back. The helpers act only once
 * their target exists: contentBackgroundColor needs the view, and the window helpers need the
 * dialog.
 */
package com.baijiayun.liveshow.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Toast
import androidx.fragment.app.DialogFragment

/**
 * A dialog of the live show screen: its layout as the content, its theme, and the window
 * parameters a subclass sets when the dialog starts.
 */
abstract class BaseDialogFragment : DialogFragment() {

    private var contentView: View? = null

    abstract fun getLayoutId(): Int

    abstract fun init(savedInstanceState: Bundle?, arguments: Bundle?)

    open fun setWindowParams(windowParams: WindowManager.LayoutParams) {
    }

    /**
     * 0 makes setStyle fall back to the default dialog theme for STYLE_NORMAL.
     */
    open fun getThemeResId(): Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, getThemeResId())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        contentView = inflater.inflate(getLayoutId(), container, false)
        // contentView is set before init runs, so contentBackgroundColor already works inside
        // init.
        init(savedInstanceState, arguments)
        return contentView
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            val params = it.attributes
            // The params are edited on the window's own attributes object and then assigned back,
            // because assigning them is what makes the window apply the change.
            setWindowParams(params)
            it.attributes = params
        }
    }

    fun hideTitleBar() {
        // A window feature has effect only if requested before the dialog's content view is set.
        dialog?.requestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    fun hideBackground() {
        dialog?.window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    fun contentBackgroundColor(color: Int) {
        contentView?.setBackgroundColor(color)
    }

    fun showToast(msg: String) {
        Toast.makeText(requireContext(), msg, Toast.LENGTH_SHORT).show()
    }
}
