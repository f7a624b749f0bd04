/*
 * What a panel asks of its host activity: the context, the live room, and removal of the shop
 * panel.
 */
package com.baijiayun.liveshow.ui.base

import android.content.Context
import com.baijiayun.livecore.context.LiveRoom

interface RouterListener {
    fun getContext(): Context
    fun getLiveRoom(): LiveRoom
    fun removeShopFragment()
}
