/*
 * Stand-in for Kotlin Android Extensions (not served for Kotlin 2): the views of layout
 * bjls_dialog_message_send that its dialog fragment uses, found by id in the fragment's view.
 */
package kotlinx.android.synthetic.main.bjls_dialog_message_send

import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.baijiayun.liveshow.ui.R

val Fragment.etMsgSend: EditText get() = requireView().findViewById(R.id.etMsgSend)
val Fragment.tvSend: TextView get() = requireView().findViewById(R.id.tvSend)
