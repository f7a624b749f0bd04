/*
 * Shows a QR code for the "url" fragment argument, with a close button. onViewCreated encodes the
 * bitmap on the RxJava io scheduler and sets it on the main thread. onStart gives the window a
 * themed rounded background. setWindowParams fixes the size. The subscription is kept in
 * qrCodeDispose so onDestroyView can dispose it before the view is gone.
 */
package com.baijiayun.groupclassui.dialog

import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatImageView

import com.baijiayun.groupclassui.R
import com.baijiayun.groupclassui.base.BaseDialogFragment
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder
import com.baijiayun.liveuibase.zxing.ZxingUtils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * <p>
 * 用于展示扫码
 */
class QRcodeDialog : BaseDialogFragment() {

    /**
     * Holds the QR generation stream from onViewCreated until onDestroyView disposes it, so the
     * result is never delivered to a destroyed view.
     */
    private var qrCodeDispose: Disposable? = null

    override fun initView(view: View) {
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without a "url" argument no encoding starts and the image view keeps whatever the layout
        // gives it.
        val url = arguments?.getString("url")
        if (url != null) {
            // One dimension is used for both width and height, so the generated bitmap is square.
            val size = view.resources.getDimensionPixelSize(R.dimen.base_ascamera_qrcode_size)
            qrCodeDispose = Observable.create<Bitmap> { e ->
                val bitmap = ZxingUtils.generateQRCodeBitmap(url, size, size)
                // A null bitmap emits nothing, leaving the image unchanged. The stream never
                // completes by itself and ends only through dispose.
                bitmap?.let {
                    e.onNext(it)
                }
            }.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { view.findViewById<AppCompatImageView>(R.id.ivQRcode).setImageBitmap(it) }
        }

        view.findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
        // imageTintList is available from API 21 only, so older devices show the close icon in its
        // own drawable colors.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.findViewById<AppCompatImageView>(R.id.ivClose).imageTintList = ColorStateList.valueOf(ThemeDataUtil.getColorFromThemeConfigByAttrId(
                    context,
                    R.attr.base_theme_bottom_menu_text_color
            ))
        }
    }

    override fun getLayout(): Int {
        return R.layout.bjy_group_qrcode_dialog
    }

    override fun onStart() {
        super.onStart()
        // Outside taps no longer close the dialog, but the back key is not blocked here.
        dialog?.setCanceledOnTouchOutside(false)
        // This runs in onStart, when the dialog window exists. The context!! calls require the
        // fragment to be attached at that point.
        dialog?.window?.setBackgroundDrawable(DrawableBuilder().rectangle()
                .solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context!!, R.attr.base_theme_window_bg_color))
                .cornerRadius(DisplayUtils.dip2px(context!!, 4f)).build())
    }

    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        super.setWindowParams(windowParams)

        windowParams.width = resources.getDimensionPixelSize(R.dimen.base_zxing_qrcode_container_width)
        windowParams.height = resources.getDimensionPixelSize(R.dimen.base_zxing_qrcode_container_height)
        windowParams.gravity = Gravity.CENTER
    }

    override fun onDestroyView() {
        super.onDestroyView()

        LPRxUtils.dispose(qrCodeDispose)
    }

}
