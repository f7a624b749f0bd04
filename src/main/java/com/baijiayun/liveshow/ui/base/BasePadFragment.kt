package com.baijiayun.liveshow.ui.base

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

/**
 * A panel of the live show screen: its layout, and the activity's router, fetched when the view
 * is created so that a re-entry's new router is used.
 */
abstract class BasePadFragment : Fragment() {

    lateinit var routerViewModel: RouterViewModel

    abstract fun getLayoutId(): Int

    abstract fun init(view: View)

    open fun observeActions() {
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        routerViewModel = ViewModelProvider(requireActivity(), BaseViewModelFactory { RouterViewModel() }).get(RouterViewModel::class.java)
        init(view)
        observeActions()
    }

    /**
     * True when camera and microphone are allowed; otherwise asks for them.
     */
    fun checkCameraAndMicPermission(): Boolean {
        val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        if (permissions.all { ContextCompat.checkSelfPermission(requireContext(), it) == PackageManager.PERMISSION_GRANTED }) {
            return true
        }
        requestPermissions(permissions, 1)
        return false
    }
}
