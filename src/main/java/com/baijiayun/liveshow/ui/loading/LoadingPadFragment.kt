/*
 * A loading page. Its launchListener receives the room launch's progress: each step stores step
 * and totalStep and redraws them. Success or failure is posted to the activity's RouterViewModel.
 * Callbacks can arrive without a view, in which case showStep does nothing and init later draws
 * the stored values.
 */
package com.baijiayun.liveshow.ui.loading

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.listener.LPLaunchListener
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.BasePadFragment
import com.baijiayun.liveshow.ui.base.BaseViewModelFactory
import com.baijiayun.liveshow.ui.base.RouterViewModel

/**
 * Shows the entry's launch steps, and hands its end to the activity's router: the main screen on
 * success, the error page on failure.
 */
class LoadingPadFragment : BasePadFragment() {

    private var step = 0
    private var totalStep = 0

    val launchListener = object : LPLaunchListener {
        override fun onLaunchSteps(step: Int, totalStep: Int) {
            this@LoadingPadFragment.step = step
            this@LoadingPadFragment.totalStep = totalStep
            showStep()
        }

        override fun onLaunchSuccess(liveRoom: LiveRoom) {
            router()?.actionNavigateToMain?.value = true
        }

        override fun onLaunchError(error: LPError) {
            router()?.actionShowError?.value = error
        }
    }

    /**
     * Fetches the router on each call. routerViewModel is lateinit until onViewCreated, so it may
     * not exist yet when a launch callback arrives. Returns null once the fragment is detached.
     */
    private fun router() = activity?.let {
        ViewModelProvider(it, BaseViewModelFactory { RouterViewModel() }).get(RouterViewModel::class.java)
    }

    override fun getLayoutId() = R.layout.bjls_fragment_loading

    override fun init(view: View) {
        showStep()
    }

    private fun showStep() {
        view?.run {
            // ProgressBar clamps progress to max, so max is set first to keep, say, step 3 of 5
            // from being cut to an older max.
            findViewById<ProgressBar>(R.id.pbLoading).max = totalStep
            findViewById<ProgressBar>(R.id.pbLoading).progress = step
            // For example, step 2 and totalStep 5 fill the string's two arguments.
            findViewById<TextView>(R.id.tvLoading).text = getString(R.string.live_show_loading, step, totalStep)
        }
    }
}
