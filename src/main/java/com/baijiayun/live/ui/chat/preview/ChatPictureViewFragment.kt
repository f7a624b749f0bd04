/*
 * newInstance stores the picture's url in the arguments. init, which runs once the view exists,
 * loads the url into the image view with Glide and wires the close icon. The window keeps the base
 * class's animation choice and is widened to fill the screen in both directions.
 */
package com.baijiayun.live.ui.chat.preview

import android.os.Bundle
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import com.baijiayun.glide.Glide
import com.baijiayun.live.ui.R
import com.baijiayun.live.ui.base.BaseDialogFragment

/**
 * A chat picture over the whole window; its close icon also calls the cancel listener, if set.
 */
class ChatPictureViewFragment : BaseDialogFragment() {
    var onBigPicCancel: IOnBigPicCancel? = null

    override fun init(savedInstanceState: Bundle?, arguments: Bundle?) {
        Glide.with(requireContext()).load(arguments?.getString("url")).into(requireView().findViewById<ImageView>(R.id.chat_picture_image))
        requireView().findViewById<ImageView>(R.id.chat_picture_close).setOnClickListener {
            // The cancel callback runs only from the close icon, before the dismiss; other ways of
            // dismissing skip it.
            onBigPicCancel?.onCancel()
            dismiss()
        }
    }

    override fun getLayoutId() = R.layout.bjy_fragment_chat_picture

    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        super.setWindowParams(windowParams)
        windowParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        windowParams.height = ViewGroup.LayoutParams.MATCH_PARENT
    }

    interface IOnBigPicCancel {
        fun onCancel()
    }

    companion object {
        fun newInstance(url: String) = ChatPictureViewFragment().apply { arguments = Bundle().apply { putString("url", url) } }
    }
}
