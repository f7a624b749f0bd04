/*
 * Bound mutable reference to a ChatPadFragment's recyclerView, matching RecyclerViewProperty
 * member for member. get and set cast the receiver, while name, owner and signature describe the
 * getter.
 */
package com.baijiayun.live.ui.chat

import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class RecyclerViewProperty2(fragment: ChatPadFragment) : MutablePropertyReference0(fragment) {

    override fun get(): Any? {
        return (receiver as ChatPadFragment).recyclerView
    }

    override fun set(value: Any?) {
        (receiver as ChatPadFragment).recyclerView = value as RecyclerView
    }

    override val name: String
        get() {
            return "recyclerView"
        }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(ChatPadFragment::class.java)
    }

    /**
     * The descriptor describes a no-argument getRecyclerView that returns the androidx
     * RecyclerView.
     */
    override fun getSignature(): String {
        return "getRecyclerView()Landroidx/recyclerview/widget/RecyclerView;"
    }
}
