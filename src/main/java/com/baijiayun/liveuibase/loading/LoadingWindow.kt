/*
 * Inflates a loading screen and starts a live-room launch, either by entering through LiveSDK with
 * a URL, join code or sign model, or by reconnecting an existing room. Every launch uses the one
 * shared launchListener. That listener animates the progress bar from the step counts, applies
 * partner branding at step 2 and forwards steps, errors and success to the current
 * OnLoadingCompleteListener. Each entry point first calls cancelAnimator and then stores the new
 * listener, so callbacks from any launch go to whichever listener was set last.
 */
package com.baijiayun.liveuibase.loading

import android.animation.ObjectAnimator
import android.app.Activity
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.baijiayun.glide.Glide
import com.baijiayun.glide.request.RequestOptions
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.listener.LPLaunchListener
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel
import com.baijiayun.livecore.models.LPSignEnterRoomModel
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.utils.parentViewGroup

class LoadingWindow(private val activity: Activity, private val checkUnique: Boolean) {

    val view: View by lazy {
        LayoutInflater.from(activity).inflate(R.layout.uibase_fragment_loading, null)
    }

    private var progressBar: ProgressBarWithNumber? = null
    private var ivBg: ImageView? = null
    private var ivCustomIcon: ImageView? = null
    private var animator: ObjectAnimator? = null
    private var onLoadingCompleteListener: OnLoadingCompleteListener? = null
    private var liveRoom: LiveRoom? = null


    /**
     * Reading view here forces the lazy inflation, so the child views are looked up once, at
     * construction.
     */
    init {
        progressBar = view.findViewById(R.id.window_loading_progressbar)
        ivBg = view.findViewById(R.id.window_loading_bg_iv)
        ivCustomIcon = view.findViewById(R.id.window_loading_logo_iv)
    }

    private val launchListener = object : LPLaunchListener {
        override fun onLaunchSteps(step: Int, totalStep: Int) {
            // The bar's value is read before cancelAnimator sets it to 0, so the new animation
            // starts from where the bar was.
            val progress = progressBar!!.progress
            // Integer percentage of steps done. For example, step 1 of 3 gives 33 and step 3 of 3
            // gives 100.
            val currentProgress = step * 100 / totalStep

            cancelAnimator()
            animator = ObjectAnimator.ofInt(progressBar, "progress", progress, currentProgress)
            animator?.duration = 400
            animator?.interpolator = AccelerateDecelerateInterpolator()
            animator?.start()
            onLoadingCompleteListener?.onLoadingSteps(step, totalStep)
            liveRoom?.run {
                // Branding is applied only at step 2, and only when the room has a partner config.
                if (liveRoom!!.partnerConfig != null && step == 2) {
                    val loadingCustomIconUrl = liveRoom!!.partnerConfig.smallCourseLogo.loadingCustomIconUrl
                    // A non-empty background URL is loaded with Glide. An empty one falls back to
                    // the dark loading colour.
                    if (!TextUtils.isEmpty(liveRoom!!.partnerConfig.smallCourseLogo.loadingBgUrl)) {
                        ivBg?.run {
                            Glide.with(activity).load(liveRoom!!.partnerConfig.smallCourseLogo.loadingBgUrl).into(this)
                        }
                    } else {
                        ivBg?.run {
                            setBackgroundColor(ContextCompat.getColor(activity, R.color.base_dark_loading_window_bg))
                        }
                    }

                    if (!TextUtils.isEmpty(loadingCustomIconUrl)) {
                        ivCustomIcon?.run {
                            // If the custom icon fails to load, the error option shows the default
                            // blue logo instead.
                            Glide.with(activity).load(loadingCustomIconUrl)
                                    .apply(RequestOptions().error(R.drawable.base_ic_vector_logo_blue))
                                    .into(this)
                        }
                    } else {
                        ivCustomIcon?.run {
                            setImageResource(R.drawable.base_ic_vector_logo_blue)
                        }
                    }
                    // Text and bar colours are taken as given from the partner config.
                    progressBar!!.setDescColor(liveRoom!!.partnerConfig.progressTextColor)
                    progressBar!!.setProgressBarColor(liveRoom!!.partnerConfig.progressBarColor)
                }
            }
        }

        override fun onLaunchError(error: LPError) {
            onLoadingCompleteListener?.onLoadingError(error)
        }

        override fun onLaunchSuccess(liveRoom: LiveRoom) {
            onLoadingCompleteListener?.onLoadingComplete(liveRoom)
        }
    }

    /**
     * When room is given, url is ignored and that room reconnects. Otherwise a new room is created
     * from url. Either way the stored room is returned.
     */
    fun enterRoom(room: LiveRoom? = null, url: String?, onLoadingCompleteListener: OnLoadingCompleteListener): LiveRoom {
        cancelAnimator()
        this.onLoadingCompleteListener = onLoadingCompleteListener
        if (room == null) {
            this.liveRoom = LiveSDK.enterRoom(activity, url, launchListener)
        } else {
            this.liveRoom = room
            room.reconnect(launchListener)
        }
        return this.liveRoom!!
    }

    fun enterRoom(joinCodeEnterRoomModel: LPJoinCodeEnterRoomModel, onLoadingCompleteListener: OnLoadingCompleteListener): LiveRoom {
        cancelAnimator()
        this.onLoadingCompleteListener = onLoadingCompleteListener
        // Like the URL overload, but enters with a join-code model.
        this.liveRoom = LiveSDK.enterRoom(activity, joinCodeEnterRoomModel, launchListener)
        return this.liveRoom!!
    }

    fun enterRoom(signEnterRoomModel: LPSignEnterRoomModel, onLoadingCompleteListener: OnLoadingCompleteListener): LiveRoom {
        cancelAnimator()
        this.onLoadingCompleteListener = onLoadingCompleteListener
        // Like the URL overload, but enters with a sign model.
        this.liveRoom = LiveSDK.enterRoom(activity, signEnterRoomModel, launchListener)
        return this.liveRoom!!
    }

    /**
     * A null room starts no launch. Only the listener is replaced and the bar is reset, and no
     * value is returned.
     */
    fun reconnect(room: LiveRoom?, onLoadingCompleteListener: OnLoadingCompleteListener) {
        cancelAnimator()
        this.onLoadingCompleteListener = onLoadingCompleteListener
        room?.run {
            room.reconnect(launchListener)
        }
    }

    /**
     * Counts as loading while the view's parentViewGroup is non-null.
     */
    fun isLoading(): Boolean {
        return view.parentViewGroup != null
    }

    val parentViewGroup: ViewGroup?
        get() = view.parentViewGroup

    /**
     * Besides stopping a running animation, this sets the bar to 0, so every entry point restarts
     * the progress display from zero.
     */
    fun cancelAnimator() {
        animator?.run {
            if (isRunning) {
                cancel()
            }
        }
        progressBar?.run {
            progress = 0
        }
    }
}
