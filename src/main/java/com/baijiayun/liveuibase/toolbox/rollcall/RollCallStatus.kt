/*
 * Whether a roll call is running: none, or one going.
 */
package com.baijiayun.liveuibase.toolbox.rollcall

enum class RollCallStatus {
    None, Going
}
