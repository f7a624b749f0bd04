package com.baijiayun.liveshow.ui.view.shop

import android.view.View
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.BasePadFragment
import com.baijiayun.liveshow.ui.base.RouterListener

/**
 * The shop panel; its close button has the activity remove it.
 */
class ShopContainerFragment : BasePadFragment() {

    override fun getLayoutId() = R.layout.bjls_fragment_shop

    override fun init(view: View) {
        view.findViewById<View>(R.id.ivShopClose).setOnClickListener {
            (activity as? RouterListener)?.removeShopFragment()
        }
    }
}
