/*
 * Inflates the subclass's layout and gives every panel of the activity one RouterViewModel, scoped
 * to the activity and looked up on first use.
 */
package com.baijiayun.live.ui.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

abstract class BasePadFragment : Fragment() {
    val routerViewModel: RouterViewModel by lazy { ViewModelProvider(requireActivity()).get(RouterViewModel::class.java) }

    abstract fun getLayoutId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getLayoutId(), container, false)
}
