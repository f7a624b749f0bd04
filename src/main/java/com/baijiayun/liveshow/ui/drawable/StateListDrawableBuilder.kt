/*
 * Adds up to three states to a new StateListDrawable, which draws the first state set that
 * matches. The order of adding therefore decides: selected wins over disabled, and the empty set,
 * added last, catches every other state.
 */
package com.baijiayun.liveshow.ui.drawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable

/**
 * Builds a StateListDrawable from a drawable for each of the selected, disabled and other states.
 */
class StateListDrawableBuilder {
    private var normal: Drawable? = null
    private var selected: Drawable? = null
    private var disabled: Drawable? = null

    fun normal(drawable: Drawable) = apply { normal = drawable }

    fun selected(drawable: Drawable) = apply { selected = drawable }

    fun disabled(drawable: Drawable) = apply { disabled = drawable }

    fun build(): Drawable {
        val stateList = StateListDrawable()
        selected?.let { stateList.addState(intArrayOf(android.R.attr.state_selected), it) }
        // A negated attribute matches when that state is off, so this entry matches a view that is
        // not enabled.
        disabled?.let { stateList.addState(intArrayOf(-android.R.attr.state_enabled), it) }
        // An empty set matches every state, so adding it earlier would hide the entries after it.
        normal?.let { stateList.addState(intArrayOf(), it) }
        return stateList
    }
}
