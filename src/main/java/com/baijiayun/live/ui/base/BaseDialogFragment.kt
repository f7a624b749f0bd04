/*
 * Subclasses supply a layout id and an init step. The layout is inflated in onCreateView, and init
 * runs in onViewCreated with the fragment's arguments, once the view exists. On each onStart the
 * dialog window's attributes pass through setWindowParams, which subclasses extend. The default
 * uses the standard dialog animation, or none when hasWindowAnim is false.
 */
package com.baijiayun.live.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment

abstract class BaseDialogFragment : DialogFragment() {

    abstract fun init(savedInstanceState: Bundle?, arguments: Bundle?)

    abstract fun getLayoutId(): Int

    open fun hasWindowAnim() = true

    open fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        windowParams.windowAnimations = if (hasWindowAnim()) android.R.style.Animation_Dialog else 0
    }

    fun hideTitleBar() {
        dialog?.findViewById<View>(android.R.id.title)?.visibility = View.GONE
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(savedInstanceState, arguments)
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.let { window ->
            val params = window.attributes
            setWindowParams(params)
            // Changes to the attributes take effect only when they are set back on the window.
            window.attributes = params
        }
    }
}
