/*
 * Formats millisecond timestamps as clock times and binds an image URL attribute to an ImageView
 * as a circle-cropped picture.
 */
package com.baijiayun.liveshow.ui

import android.widget.ImageView
import androidx.databinding.BindingAdapter
import com.baijiayun.glide.Glide
import com.baijiayun.glide.load.resource.bitmap.CircleCrop
import com.baijiayun.glide.request.RequestOptions
import java.text.SimpleDateFormat

class DatabindingUtils {
companion object {
    /**
     * Created on first use and shared by every formatTime call; HH is 24-hour, so 1 pm shows as
     * 13.
     */
    private val simpleDateFormat by lazy {
        SimpleDateFormat("HH:mm:ss")
    }

    fun formatTime(time: Long): String {
        return simpleDateFormat.format(time)
    }

    @JvmStatic
    @BindingAdapter("imageUrl")
    fun loadImg(imageView: ImageView, url: String?) {
        // The logo drawable is shown when a load fails.
        val requestOption = RequestOptions.bitmapTransform(CircleCrop())
                .error(R.drawable.bjls_ic_baijiayun_logo)

        // A null url starts no load, leaving the view's current image unchanged.
        url?.let {
            Glide.with(imageView.context)
                    .load(it)
                    .apply(requestOption)
                    .into(imageView)
        }
    }
}
}
