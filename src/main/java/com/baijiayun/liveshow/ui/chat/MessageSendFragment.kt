/*
 * A bottom-anchored dialog for typing a chat message of at most 100 characters and sending it
 * through the chat view model of the live room held by the activity-scoped RouterViewModel.
 * onViewCreated wires everything. The edit text gets a length filter and a watcher that toasts at
 * the limit. A second watcher enables the send button only while text is present. The keyboard's
 * send action mirrors the button. Either send path dismisses the dialog and clears the field. The
 * soft keyboard is requested shortly after the view is created.
 */
package com.baijiayun.liveshow.ui.chat

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.livecore.utils.ToastCompat
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.BaseDialogFragment
import com.baijiayun.liveshow.ui.base.BaseViewModelFactory
import com.baijiayun.liveshow.ui.base.RouterViewModel
import com.baijiayun.liveshow.ui.drawable.DrawableBuilder
import com.baijiayun.liveshow.ui.drawable.StateListDrawableBuilder
import kotlinx.android.synthetic.main.bjls_dialog_message_send.*

class MessageSendFragment : BaseDialogFragment() {
    // Kept in a field so that onDestroyView can remove this same watcher instance.
    private var textWatcher: MessageSendFragment.MessageTextWatcher? = null
    // Shared with the hosting activity; created through the factory when one is given
    private val routerViewModel: RouterViewModel? by lazy {
        // Scoping to the activity gives this dialog the same RouterViewModel instance as other
        // parts of that activity; the result is null while no activity is attached.
        val routerViewModelFactory: (() -> RouterViewModel)? = { RouterViewModel() }
        routerViewModelFactory?.let { factory ->
            activity?.let {
                ViewModelProvider(it, BaseViewModelFactory(factory)).get(RouterViewModel::class.java)
            }
        } ?: activity?.let {
            ViewModelProvider(it).get(RouterViewModel::class.java)
        }
    }
    override fun getThemeResId(): Int {
        return R.style.LiveChatDialogFragment
    }

    override fun init(savedState: Bundle?, arguments: Bundle?) {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideBackground()
        contentBackgroundColor(Color.TRANSPARENT)
        textWatcher = MessageTextWatcher()
        etMsgSend.addTextChangedListener(textWatcher)
        // Input is capped at 100 characters, the same number MessageTextWatcher checks before
        // showing its toast.
        etMsgSend.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(100))

        etMsgSend.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND && etMsgSend.text.toString().isNotEmpty()) {
                routerViewModel?.liveRoom?.getChatVM()?.sendMessage(etMsgSend.text.toString())
                dismissAllowingStateLoss()
                etMsgSend.setText("")
            }
            true
        }
        etMsgSend.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The button is enabled as soon as the field holds at least one character;
                // whitespace counts as content.
                tvSend.isEnabled = s?.isNotEmpty() == true
            }

            override fun afterTextChanged(s: Editable?) {
            }

        })

        // Both backgrounds have a 20dp corner radius, white when disabled and blue otherwise;
        // building them throws if the fragment has no context.
        val backgroundDisabled = DrawableBuilder()
                .solidColor(context?.let { ContextCompat.getColor(it, R.color.live_white) } ?: throw NullPointerException())
                .cornerRadius(context?.let { DisplayUtils.dip2px(it, 20f) } ?: throw NullPointerException())
                .build()
        val backgroundNormal = DrawableBuilder()
                .solidColor(context?.let { ContextCompat.getColor(it, R.color.bjy_live_btn_blue) } ?: throw NullPointerException())
                .cornerRadius(context?.let { DisplayUtils.dip2px(it, 20f) } ?: throw NullPointerException())
                .build()

        tvSend.also {
            it.background = StateListDrawableBuilder(
            ).disabled(backgroundDisabled
            ).normal(backgroundNormal
            ).build()
            // Starts disabled because the field is empty when the view is created.
            it.isEnabled = false
        }
        // Unlike the keyboard path, there is no emptiness check here; the click handler relies on
        // the button being disabled while the field is empty.
        tvSend.setOnClickListener {
            routerViewModel?.liveRoom?.getChatVM()?.sendMessage(etMsgSend.text.toString())
            dismissAllowingStateLoss()
            etMsgSend.setText("")
        }
        etMsgSend.also {
            // The 100 ms delay runs the keyboard request after the dialog window has had time to
            // show; nothing happens if the activity is gone by then.
            it.postDelayed({
                activity?.let { a ->
                    val manager = a.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    manager.showSoftInput(etMsgSend, InputMethodManager.SHOW_IMPLICIT)
                }
            }, 100)
        }
    }

    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        windowParams.also {
            it.height = WindowManager.LayoutParams.WRAP_CONTENT
            it.width = WindowManager.LayoutParams.MATCH_PARENT
            // Anchors the window to the bottom edge at full width, with the height fitted to the
            // content.
            it.gravity = Gravity.END or Gravity.BOTTOM
            it.windowAnimations = R.style.LiveBaseSendMsgDialogAnim
        }
    }

    override fun getLayoutId(): Int = R.layout.bjls_dialog_message_send

    override fun onDestroyView() {
        super.onDestroyView()
        // Only MessageTextWatcher is removed here; the anonymous watcher that toggles the button
        // stays on the view.
        etMsgSend.removeTextChangedListener(textWatcher)
    }

    companion object {
        fun newInstance() = MessageSendFragment()
    }

    private inner class MessageTextWatcher : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // The toast fires whenever the text ends up at the 100-character cap, for example when
            // the 100th character is typed.
            if (s.length >= 100) {
                ToastCompat.showToast(this@MessageSendFragment.context, "最多输入${100}字", Toast.LENGTH_SHORT)
            }
        }

        override fun afterTextChanged(s: Editable) {
        }
    }
}
