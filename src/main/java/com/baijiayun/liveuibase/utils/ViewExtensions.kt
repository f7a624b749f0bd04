/*
 * A view's parent as a ViewGroup, or null if there is none or it is another kind.
 */
package com.baijiayun.liveuibase.utils

import android.view.View
import android.view.ViewGroup

val View.parentViewGroup: ViewGroup?
    @JvmName("parentViewGroupOf") get() = parent as? ViewGroup

fun View.getParentViewGroup(): ViewGroup? = parentViewGroup
