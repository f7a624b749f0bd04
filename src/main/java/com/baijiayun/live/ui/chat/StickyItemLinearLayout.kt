/*
 * A pinned chat message row that shows either a collapsed preview or an expanded detail view.
 * initListener should come before initValue, because text goes through the listener's onGetMixText
 * via a safe call; without a listener the content text becomes null. updateLayoutForDetail
 * switches between the two modes. In collapsed mode only the item with index 0 stays visible, and
 * it trims itself to two lines after the next layout pass. Image messages show a placeholder
 * string, and Glide loads the image only on the first detail display.
 */
package com.baijiayun.live.ui.chat

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.baijiahulian.common.utils.StringUtils
import com.baijiayun.glide.Glide
import com.baijiayun.glide.request.RequestOptions
import com.baijiayun.live.ui.R
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.ThemeDataUtil

class StickyItemLinearLayout(context: Context, val index: Int) : LinearLayout(context), ViewTreeObserver.OnGlobalLayoutListener {
    var contentView: View = LayoutInflater.from(context).inflate(R.layout.bjy_chat_stick_item_layout, null)
    private var tvUserName = contentView.findViewById<TextView>(R.id.fragment_chat_sticky_user)
    private var tvCount = contentView.findViewById<TextView>(R.id.fragment_chat_sticky_count)
    private var tvContent = contentView.findViewById<TextView>(R.id.fragment_chat_sticky_content)
    private var ivImage = contentView.findViewById<ImageView>(R.id.fragment_chat_sticky_image)
    private var tvCancelSticky = contentView.findViewById<TextView>(R.id.fragment_chat_cancel_sticky)
    private val detailPrefix = "\u3000\u3000"//两个全角空格占位
    /**
     * Both lateinit values are assigned only in initValue, so calling updateLayoutForDetail or
     * onGlobalLayout first throws UninitializedPropertyAccessException.
     */
    private lateinit var detailContent: String
    private lateinit var imgUrl: String
    private var count = 0
    private var isImage = false
    private var canCancel = false
    /**
     * Starts as true in init and is cleared once the Glide request is posted, so the image is
     * requested at most once per item.
     */
    var haveNotLoadImage = false
    /**
     * The same translucent color serves as both the placeholder and the error image.
     */
    private val failedDrawable: ColorDrawable = ColorDrawable(ContextCompat.getColor(context, R.color.live_half_transparent))


    interface StickyItemListener {
        fun onContentClick()
        fun onCancelSticky()
        fun onGetMixText(src: CharSequence, forWhichTextView: TextView): SpannableStringBuilder
    }

    private var stickyItemListener: StickyItemListener? = null
    private val maxLine = 2

    init {
        tvContent.setOnClickListener {
            stickyItemListener?.onContentClick()
        }
        ivImage.setOnClickListener {
            stickyItemListener?.onContentClick()
        }
        tvCancelSticky.setOnClickListener {
            stickyItemListener?.onCancelSticky()
        }
        initCancelStickyColor()
        haveNotLoadImage = true
    }

    /**
     * A long press turns the label red. The touch listener restores the normal color on ACTION_UP,
     * or once the finger moves more than 50 px on either axis from the down point. For example, a
     * down at (10,10) followed by a move to (70,10) gives dx 60 > 50, so the color resets.
     */
    private fun initCancelStickyColor() {
        val normalColor = ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_assistant_text_color)
        val onLongClickColor = ContextCompat.getColor(context, R.color.live_pad_red)
        var hasLongClick = false
        var originX = 0F
        var originY = 0F
        tvCancelSticky.setOnLongClickListener {
            hasLongClick = true
            tvCancelSticky.setTextColor(onLongClickColor)
            // Returning false lets the touch listener below decide whether later events are
            // consumed.
            false
        }
        tvCancelSticky.setOnTouchListener { view, event ->
            if (event == null) {
                return@setOnTouchListener false
            }
            if (event.action == MotionEvent.ACTION_DOWN) {
                hasLongClick = false
                originX = event.x
                originY = event.y
                return@setOnTouchListener false
            } else if (Math.abs(event.x - originX) > 50 || Math.abs(event.y - originY) > 50 || event.action == MotionEvent.ACTION_UP) {
                tvCancelSticky.setTextColor(normalColor)
            }

            // After a long press this returns true, so ACTION_UP is consumed and the click
            // listener (onCancelSticky) does not fire for that gesture.
            hasLongClick
        }
    }

    /**
     * For text, content is the message body. For images, content is the URL, and the visible text
     * is a localized "tap to view" string.
     */
    fun initValue(userName: String, content: String, isImg: Boolean): StickyItemLinearLayout {
        tvUserName.text = userName
        if (!isImg) {
            tvContent.text = stickyItemListener?.onGetMixText(content, tvContent)
            tvContent.visibility = View.VISIBLE
            detailContent = content
        } else {
            detailContent = context.getString(R.string.live_chat_sticky_click_watch_pic)
            tvContent.text = detailContent
            imgUrl = content
        }
        isImage = isImg
        // No-op for images, because updateContentLinkEnable returns early when isImage is set.
        updateContentLinkEnable(true)
        return this
    }

    fun initListener(stickyItemListener: StickyItemListener): StickyItemLinearLayout {
        this.stickyItemListener = stickyItemListener
        return this
    }

    fun setCancelStickyVisibility(visible: Boolean): StickyItemLinearLayout {
        canCancel = visible
        tvCancelSticky.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
        return this
    }

    fun setStickyCount(count: Int) {
        this.count = count
        // The badge appears only for counts above 1, so a count of 1 or 0 hides it.
        tvCount.visibility = if (count > 1) View.VISIBLE else View.GONE
        tvCount.text = StringUtils.toString(count)
    }

    private fun updateContentLinkEnable(enable: Boolean) {
        if (isImage) {
            return
        }
        if (enable) {
            Linkify.addLinks(tvContent, Linkify.WEB_URLS or Linkify.EMAIL_ADDRESSES)
        } else {
            tvContent.autoLinkMask = 0
        }
    }

    /**
     * 根据是否为大框展示布局
     */
    fun updateLayoutForDetail(isDetail: Boolean) {
        // In collapsed mode every item except index 0 hides its content view.
        contentView.visibility = if (!isDetail && index != 0) View.GONE else View.VISIBLE
        if (isImage) {
            tvContent.visibility = if (isDetail) View.GONE else View.VISIBLE
            ivImage.visibility = if (isDetail) View.VISIBLE else View.GONE
            // The load is posted to ivImage's queue, so it runs on a later main-thread pass rather
            // than inside this call.
            if (isDetail && haveNotLoadImage) {
                ivImage.post {
                    val options = RequestOptions()
                            .placeholder(failedDrawable)
                            .error(failedDrawable)
                    Glide.with(context)
                            .asBitmap()
                            .load(imgUrl)
                            .apply(options)
                            .into(ivImage)
                }
                haveNotLoadImage = false
            }
        }
        // Header, padding, background and trimming below apply only to the first item.
        if (index != 0) {
            return
        }
        tvUserName.visibility = if (isDetail) View.VISIBLE else View.GONE
        tvCancelSticky.visibility = if (isDetail && canCancel) View.VISIBLE else View.GONE
        // The collapsed text is prefixed with the two full-width spaces, and detail mode shows the
        // plain content.
        tvContent.text = stickyItemListener?.onGetMixText(if (isDetail) detailContent else detailPrefix + detailContent, tvContent)
        tvContent.background = if (isDetail) ContextCompat.getDrawable(context, R.drawable.item_pad_chat_text_gray_bg)
        else null
        // Padding is 8dp in detail mode and 2dp in collapsed mode, converted to pixels.
        val px = DisplayUtils.dip2px(context, if (isDetail) 8F else 2F)
        tvContent.setPadding(px, px, px, px)

        if (!isDetail) {
            // The line count is known only after layout, so trimming is deferred to
            // onGlobalLayout. setStickyCount restores the badge that detail mode hid.
            tvContent.viewTreeObserver.addOnGlobalLayoutListener(this)
            setStickyCount(count)
        } else {
            tvCount.visibility = View.GONE
        }
        updateContentLinkEnable(isDetail)
    }

    override fun onDetachedFromWindow() {
        // Removes the listener in case no layout pass ran after it was registered.
        tvContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
        super.onDetachedFromWindow()
    }

    /**
     * Runs once per registration: it rewrites the text and then unregisters itself, so its own
     * text change does not retrigger it.
     */
    override fun onGlobalLayout() {
        stickyItemListener?.let {
            val mixText = if (tvContent.lineCount > maxLine) {
                val str = tvContent.text
                // The text is cut at the end of the second line, minus 3 characters to make room
                // for "...", or minus 1 if that line ends in '\n'. For example, a line end of 40
                // with a non-newline last character keeps 37 characters plus "...". If the
                // character at 39 is '\n', 39 characters are kept and the newline is dropped.
                val subLength = tvContent.layout.getLineEnd(maxLine - 1) - if (str[tvContent.layout.getLineEnd(maxLine - 1) - 1] != '\n') 3 else 1
                it.onGetMixText(str.subSequence(0, subLength).toString() + "...", tvContent)
            } else {
                it.onGetMixText(tvContent.text, tvContent)
            }
            tvContent.text = mixText
        }
        tvContent.viewTreeObserver.removeOnGlobalLayoutListener(this)
    }

}
