/*
 * Stand-in for Kotlin Android Extensions (not served for Kotlin 2): the views of layout
 * bjls_fragment_chat that its fragment uses, found by id in the fragment's view.
 */
package kotlinx.android.synthetic.main.bjls_fragment_chat

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.liveshow.ui.R

val Fragment.llChatContainer: View get() = requireView().findViewById(R.id.llChatContainer)
val Fragment.reminderContainer: View get() = requireView().findViewById(R.id.reminderContainer)
val Fragment.recyclerView: RecyclerView get() = requireView().findViewById(R.id.recyclerView)
