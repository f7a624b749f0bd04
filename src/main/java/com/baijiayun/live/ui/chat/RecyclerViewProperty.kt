/*
 * Mutable property reference bound to one ChatPadFragment. It reads and writes that fragment's
 * recyclerView through the stored receiver, and reports the name, owner class and JVM getter
 * signature for reflection.
 */
package com.baijiayun.live.ui.chat

import androidx.recyclerview.widget.RecyclerView

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class RecyclerViewProperty(fragment: ChatPadFragment) : MutablePropertyReference0(fragment) {

    override fun get(): Any? {
        return (receiver as ChatPadFragment).recyclerView
    }

    /**
     * A null or non-RecyclerView value fails the cast before the field is written.
     */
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

    override fun getSignature(): String {
        return "getRecyclerView()Landroidx/recyclerview/widget/RecyclerView;"
    }
}
