/*
 * Shows a dialog with a QR code built from the "url" argument, plus a close icon. onViewCreated
 * starts the bitmap generation on an io thread and delivers the result to the main thread, which
 * sets it on the image view. The subscription is kept in qrCodeDispose and released in
 * onDestroyView. The window's size, centring and rounded themed background are set in
 * setWindowParams and onStart.
 */
package com.baijiayun.live.ui.scanner

import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager

import androidx.appcompat.widget.AppCompatImageView

import com.baijiayun.live.ui.R
import com.baijiayun.live.ui.base.BaseDialogFragment
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.drawable.DrawableBuilder
import com.baijiayun.liveuibase.zxing.ZxingUtils

import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class QRcodeDialog : BaseDialogFragment() {

    override fun init(savedInstanceState: Bundle?, arguments: Bundle?) {
    }

    /**
     * Held so onDestroyView can dispose it; otherwise a late bitmap could reach requireView()
     * after the view is gone, and requireView() throws.
     */
    private var qrCodeDispose: Disposable? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        hideTitleBar()
        val url = arguments?.getString("url")
        // Without a url no QR code is generated and the image stays empty, but the close icon is
        // still wired.
        if (url != null) {
            val qrcodesize = view.resources.getDimensionPixelSize(R.dimen.base_ascamera_qrcode_size)
            // Generate the QR code bitmap off the main thread, then show it
            qrCodeDispose = Observable.create(ObservableOnSubscribe<Bitmap> {
                val qrCode = ZxingUtils.generateQRCodeBitmap(url, qrcodesize, qrcodesize)
                // A null bitmap emits nothing, so the image stays blank; the stream neither
                // completes nor errors.
                qrCode?.let { bitmap ->
                    it.onNext(bitmap)
                }
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                        requireView().findViewById<AppCompatImageView>(R.id.ivQRcode).setImageBitmap(it)
                    })
        }
        requireView().findViewById<AppCompatImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Taps outside the window don't dismiss the dialog; the close icon calls dismiss().
        dialog?.setCanceledOnTouchOutside(false)
        // Fills the window with the theme's window colour and rounds its corners by 4 dp.
        dialog?.window?.setBackgroundDrawable(DrawableBuilder()
                .rectangle().solidColor(ThemeDataUtil.getColorFromThemeConfigByAttrId(context, R.attr.base_theme_window_bg_color))
                .cornerRadius(DisplayUtils.dip2px(context!!, 4f)).build())
    }

    override fun hasWindowAnim() = false

    override fun getLayoutId() = R.layout.bjy_qrcode_dialog

    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        super.setWindowParams(windowParams)
        windowParams.run {
            // Fixed container size taken from dimension resources rather than the content size.
            width = resources.getDimensionPixelSize(R.dimen.base_zxing_qrcode_container_width)
            height = resources.getDimensionPixelSize(R.dimen.base_zxing_qrcode_container_height)
            gravity = Gravity.CENTER
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        LPRxUtils.dispose(qrCodeDispose)
    }
}
