/*
 * Shows share targets in a bottom dialog as a horizontally paged RecyclerView with a page
 * indicator. Items come from the static LiveRoomBaseActivity.lpRoomShareClickListener. Tapping one
 * dismisses the dialog and hands the item back to that same listener. The indicator watches the
 * adapter's data changes, so its observer is registered before data is set. disposables is created
 * in onViewCreated and disposed in onDestroyView, and dismissal is forwarded to an optional
 * listener.
 */
package com.baijiayun.liveshow.ui.toolbox.share

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.BaseDialogFragment
import com.baijiayun.liveshow.ui.base.BaseViewModelFactory
import com.baijiayun.liveshow.ui.base.LiveRoomBaseActivity
import com.baijiayun.liveshow.ui.base.RouterViewModel
import com.baijiayun.liveshow.ui.view.HorizontalPageLayoutManager
import com.baijiayun.liveshow.ui.view.PageIndicator
import com.baijiayun.liveshow.ui.view.PageScrollHelper
import com.baijiayun.liveuibase.listeners.share.LPShareModel
import com.baijiayun.liveuibase.utils.DisplayUtils

import io.reactivex.disposables.CompositeDisposable

class ShareDialogFragment: BaseDialogFragment() {

    private var shareAdapter: ShareAdapter? = null
    private var disposables: CompositeDisposable? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    internal var selectedPosition = -1

    // Shared with the hosting activity
    private val routerViewModel: RouterViewModel? by lazy {
        // Evaluated once on first access and scoped to the activity's ViewModel store. If the
        // fragment has no activity at that moment, the null result is cached for good.
        activity?.let {
            ViewModelProvider(it, BaseViewModelFactory { RouterViewModel() }).get(RouterViewModel::class.java)
        }
    }

    override fun init(savedInstanceState: Bundle?, arguments: Bundle?) {
        hideTitleBar()
        // context!! throws if the fragment is not attached when init runs.
        contentBackgroundColor(ContextCompat.getColor(context!!, R.color.live_half_transparent))
    }

    override fun getLayoutId(): Int = R.layout.bjls_fragment_share

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        disposables = CompositeDisposable()
        shareAdapter = ShareAdapter()
        // Pads pass 8 as the second layout-manager argument, while other devices pass 4.
        if (DisplayUtils.isPad(context!!)) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = HorizontalPageLayoutManager(1, 8)
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = HorizontalPageLayoutManager(1, 4)
        }
        // The same helper drives paged scrolling on the RecyclerView and is handed to the
        // indicator so both follow the same pages.
        val pageScrollHelper = PageScrollHelper()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = shareAdapter
        pageScrollHelper.setUpRecycleView(requireView().findViewById(R.id.recyclerView))
        requireView().findViewById<PageIndicator>(R.id.recyclerViewIndicator).attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerView), pageScrollHelper)
        if (shareAdapter != null) {
            // Registered before setDatas below, so the notifyDataSetChanged call there reaches the
            // indicator.
            shareAdapter?.registerAdapterDataObserver(requireView().findViewById<PageIndicator>(R.id.recyclerViewIndicator).adapterDataObserver)
        }
        if (shareAdapter != null) {
            // The list is fetched again every time the view is created, so it reflects the
            // listener's current share targets.
            val shareModelList  = LiveRoomBaseActivity.lpRoomShareClickListener.setShareList()
            shareAdapter?.setDatas(shareModelList)
        }
    }

    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {
        // Fixed at 160dp tall, full width and anchored to the bottom end.
        windowParams.height = DisplayUtils.dip2px(context!!, 160f)
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        windowParams.gravity = Gravity.END or Gravity.BOTTOM
        windowParams.windowAnimations = R.style.LiveBaseSendMsgDialogAnim
    }

    /**
     * Declared inner so item clicks can call the fragment's dismissAllowingStateLoss.
     */
    inner class ShareAdapter : RecyclerView.Adapter<ShareViewHolder>() {
        private var items: List<LPShareModel> = arrayListOf()
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShareViewHolder {
            val view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.bjls_item_gift, parent, false)
            return ShareViewHolder(view)
        }

        override fun getItemCount(): Int = items.size

        override fun onBindViewHolder(viewHolder: ShareViewHolder, position: Int) {
            val item = items[position]
            // Reuses the gift item layout. The price text view shows the share label at 14sp with
            // its compound drawables cleared.
            viewHolder.ivGift.setImageResource(item.shareIconRes)
            viewHolder.tvGiftPrice.textSize = 14f
            viewHolder.tvGiftPrice.text = item.shareIconText
            viewHolder.tvGiftPrice.setCompoundDrawables(null, null, null, null)
            viewHolder.itemView.setOnClickListener({
                // Dismisses before forwarding the click, and allows state loss so dismissal does
                // not throw after the state has been saved.
                dismissAllowingStateLoss()
                LiveRoomBaseActivity.lpRoomShareClickListener.handleShareItemClickListener(item)
            })
        }

        /**
         * Replaces the list reference and refreshes all rows.
         */
        fun setDatas(items: List<LPShareModel>) {
            this.items = items
            notifyDataSetChanged()
        }


    }

    class ShareViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivGift: ImageView = itemView.findViewById<AppCompatImageView>(R.id.ivGift)
        val tvGiftPrice: TextView = itemView.findViewById<TextView>(R.id.tvGiftPrice)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the base dismissal so an external listener is told once the dialog is
        // dismissed.
        dismissListener?.onDismiss(dialog)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Disposes subscriptions tied to this view. disposables is rebuilt in the next
        // onViewCreated.
        LPRxUtils.dispose(disposables)
    }
}
