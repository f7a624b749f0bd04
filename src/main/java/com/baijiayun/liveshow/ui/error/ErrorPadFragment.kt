/*
 * The error page, which reads its content from the activity's ErrorFragmentModel when its view is
 * created, so the model must be filled first. The button either finishes the activity or posts to
 * the shared RouterViewModel, dismissing the error and then asking to re-enter.
 */
package com.baijiayun.liveshow.ui.error

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.BasePadFragment

/**
 * The error page: the error's title and text, and a button that enters the room again or, for an
 * entry that is denied, closes the screen.
 */
class ErrorPadFragment : BasePadFragment() {

    enum class ErrorType { ERROR_HANDLE_CONFILICT, ERROR_HANDLE_REENTER, ERROR_HANDLE_FINISH }

    override fun getLayoutId() = R.layout.bjls_fragment_error

    override fun init(view: View) {
        // Uses the default factory, which builds ErrorFragmentModel with its no-argument
        // constructor the first time it is asked for.
        val errorModel = ViewModelProvider(requireActivity()).get(ErrorFragmentModel::class.java)
        val conflict = errorModel.type == ErrorType.ERROR_HANDLE_CONFILICT
        // For a conflict, a fixed string replaces the model's title.
        view.findViewById<TextView>(R.id.tvErrorTitle).text = if (conflict) getString(R.string.live_show_teacher_conflict) else errorModel.title
        view.findViewById<TextView>(R.id.tvErrorContent).text = errorModel.content
        view.findViewById<TextView>(R.id.tvTechSupport).visibility = if (errorModel.showTechSupport) View.VISIBLE else View.GONE
        // Passes the tech-support flag on to the router, where others can observe it.
        routerViewModel.shouldShowTecSupport.value = errorModel.showTechSupport
        val finish = errorModel.type == ErrorType.ERROR_HANDLE_FINISH
        view.findViewById<Button>(R.id.btErrorAction).run {
            text = getString(if (finish) R.string.live_show_exit else R.string.live_show_reenter)
            setOnClickListener {
                // Only FINISH closes the screen; CONFLICT and REENTER both ask to re-enter.
                if (finish) {
                    requireActivity().finish()
                } else {
                    routerViewModel.actionDismissError.value = Unit
                    // Posted as (checkUnique, true), the second value asking to quit and enter
                    // anew.
                    routerViewModel.actionReEnterRoom.value = errorModel.isCheckUnique() to true
                }
            }
        }
    }
}
