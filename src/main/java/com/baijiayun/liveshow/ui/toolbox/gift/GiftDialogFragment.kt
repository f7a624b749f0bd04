/*
 * Shows a bottom-anchored dialog holding a paged grid of gifts. Tapping a tile stores its index in
 * selectedPosition and highlights it. Tapping the send button then applies a cooldown, stamps the
 * current user's name, id and avatar onto the chosen gift model, and passes it to the live room's
 * send request. The gift list comes from a static list on LiveRoomBaseActivity, and the cooldown
 * timestamp is kept in the activity-scoped RouterViewModel. The click subscription is created in
 * onViewCreated and disposed in onDestroyView.
 */
package com.baijiayun.liveshow.ui.toolbox.gift

import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.baijiayun.livecore.models.LPLiveGiftModel
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.BaseDialogFragment
import com.baijiayun.liveshow.ui.base.BaseViewModelFactory
import com.baijiayun.liveshow.ui.base.LiveRoomBaseActivity
import com.baijiayun.liveshow.ui.base.RouterViewModel
import com.baijiayun.liveshow.ui.drawable.DrawableBuilder
import com.baijiayun.liveshow.ui.drawable.StateListDrawableBuilder
import com.baijiayun.liveshow.ui.view.HorizontalPageLayoutManager
import com.baijiayun.liveshow.ui.view.PageIndicator
import com.baijiayun.liveshow.ui.view.PageScrollHelper
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.RxUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer

/**
 * 功能：送礼物弹窗
 */
class GiftDialogFragment : BaseDialogFragment() {

    private var giftAdapter: GiftAdapter? = null
    private var dismissListener: DialogInterface.OnDismissListener? = null
    /**
     * Holds the send-button click subscription. It is recreated on each view creation and disposed
     * in onDestroyView, so clicks never reach a destroyed view.
     */
    private var disposables: CompositeDisposable? = null
    /**
     * Index into the adapter's items of the chosen gift, or -1 when none is chosen. GiftAdapter
     * writes it, and onViewCreated resets it so a reopened dialog starts with nothing selected.
     */
    var selectedPosition:Int=-1
    // Shared with the hosting activity
    private val routerViewModel:RouterViewModel? by lazy {
        // Null when the fragment is not attached. The lazy delegate caches that null as well, and
        // every use goes through ?., so sending then does nothing.
        activity?.let {
            ViewModelProvider(it, BaseViewModelFactory { RouterViewModel() }).get(RouterViewModel::class.java)
        }
    }
    override fun getLayoutId(): Int = R.layout.bjls_fragment_gift

    override fun init(savedInstanceState: Bundle?, arguments: Bundle?) {
        hideTitleBar()
        contentBackgroundColor(ContextCompat.getColor(context!!, R.color.live_half_transparent))
    }

    override fun setWindowParams(windowParams: WindowManager.LayoutParams) {

        // Phones get half the screen height minus 70dp, and tablets get a fixed 200dp. For
        // example, a 2000px-tall screen where 70dp converts to 210px gives 1000 - 210 = 790px.
        val height = context!!.let {
            if (!DisplayUtils.isPad(it)) {
                DisplayUtils.getScreenHeightPixels(it) / 2 - DisplayUtils.dip2px(it, 70f)
            } else {
                 DisplayUtils.dip2px(it, 200f)
            }
        }
        windowParams.height=height
        windowParams.width = WindowManager.LayoutParams.MATCH_PARENT
        // Combined with MATCH_PARENT width, this docks the dialog along the bottom edge.
        windowParams.gravity = Gravity.BOTTOM or Gravity.END
        windowParams.windowAnimations = R.style.LiveBaseSendMsgDialogAnim
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }


    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        selectedPosition=-1
        disposables= CompositeDisposable()
        requireView().findViewById<TextView>(R.id.tvSendGift)
                .background = DrawableBuilder().solidColor(ContextCompat.getColor(context!!,R.color.bjy_live_btn_color)).cornerRadius(DisplayUtils.dip2px(context!!, 16f)).build()
        giftAdapter = GiftAdapter()
        // Tablets show one row of eight per page and phones two rows of four, so a page holds
        // eight gifts either way.
        if (DisplayUtils.isPad(context!!)) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = HorizontalPageLayoutManager(1, 8)
        } else {
            requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = HorizontalPageLayoutManager(2, 4)
        }

        val helper = PageScrollHelper()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = giftAdapter
        // The helper drives page-by-page scrolling, and the indicator attaches to the same helper
        // so its dots follow the current page.
        helper.setUpRecycleView(requireView().findViewById<RecyclerView>(R.id.recyclerView))
        requireView().findViewById<PageIndicator>(R.id.recyclerViewIndicator)
                .attachToRecyclerView(requireView().findViewById<RecyclerView>(R.id.recyclerView), helper)
        // Registered before setDatas so the indicator sees the first data change and can count
        // pages.
        giftAdapter?.registerAdapterDataObserver(requireView().findViewById<PageIndicator>(R.id.recyclerViewIndicator).adapterDataObserver)
        giftAdapter?.setDatas(LiveRoomBaseActivity.giftModels)
        disposables?.add(RxUtils.clicks(requireView().findViewById<TextView>(R.id.tvSendGift))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : Consumer<Int> {
                    override fun accept(integer: Int?) {
                        val currTime = System.currentTimeMillis()
                        // The last send time lives in the activity-scoped RouterViewModel, so the
                        // cooldown still applies if the dialog is closed and reopened. It is
                        // recorded only once a gift is chosen, so a click with no gift chosen does
                        // not start the cooldown. Without a RouterViewModel the previous time
                        // counts as 0 and the check always passes.
                        if ((currTime - (routerViewModel?.lastClickTimeMillis?:0L)) < LiveRoomBaseActivity.giftSendTimeOut) {
                            showToast("请勿频繁送礼物")
                            return
                        } else if (selectedPosition != -1) {
                            routerViewModel?.lastClickTimeMillis=currTime
                        }
                        // A click with nothing chosen is refused here, after the cooldown check.
                        if (selectedPosition==-1){
                            showToast("请选择礼物")
                            return
                        }
                        // The dialog is dismissed before the gift is built. The remaining steps
                        // only use the adapter and view model, which are still referenced.
                        dismissAllowingStateLoss()
                        // getItem returns the element of the list passed to setDatas, so the
                        // following assignments change that model object itself.
                        var sendGift = giftAdapter?.getItem(selectedPosition)
                        sendGift?.count=1

                        var currentUser = routerViewModel?.liveRoom?.currentUser
                        sendGift?.name=currentUser?.name
                        sendGift?.userId=currentUser?.userId
                        // The sender's avatar goes into the gift's url field.
                        sendGift?.url=currentUser?.avatar

                        routerViewModel?.liveRoom?.getLiveShowVM()?.requestSendGift(sendGift)
                    }
                }))

    }

    override fun onDestroyView() {
        super.onDestroyView()
        LPRxUtils.dispose(disposables)
    }

    class GiftViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val ivGift: ImageView = itemView.findViewById(R.id.ivGift)
        val tvGiftPrice: TextView = itemView.findViewById(R.id.tvGiftPrice)
        val ivSticky: ImageView = itemView.findViewById(R.id.ivSticky)

        /**
         * Selection is shown only through isSelected. The background switches between a
         * transparent 2dp stroke and a white 2dp stroke with slight rounding.
         */
        init {
            val defaultDrawable =
                    DrawableBuilder()
                            .strokeColor(Color.TRANSPARENT)
                            .strokeWidth(DisplayUtils.dip2px(itemView.context, 2f))
                            .build()
            val selectedDrawable = DrawableBuilder()
                    .strokeColor(Color.WHITE)
                    .strokeWidth(DisplayUtils.dip2px(itemView.context, 2f))
                    .cornerRadius(DisplayUtils.dip2px(itemView.context, 1f)).build()

            itemView.background =
                    StateListDrawableBuilder()
                            .normal(defaultDrawable)
                            .selected(selectedDrawable)
                            .build()
        }
    }

    /**
     * Declared inner so it can read and write selectedPosition and reach requireView and
     * routerViewModel.
     */
    inner class GiftAdapter : RecyclerView.Adapter<GiftViewHolder>() {

        private var items: List<LPLiveGiftModel> = mutableListOf()
        /**
         * The view last marked selected, kept so the next selection can unmark it.
         */
        var lastSelectedView:View?=null
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GiftViewHolder {
            val view = LayoutInflater.from(parent.context).inflate(R.layout.bjls_item_gift, parent, false)
            return GiftViewHolder(view)
        }

        override fun getItemCount(): Int  = items.size

        override fun onBindViewHolder(holder: GiftViewHolder, position: Int) {

            val gift = items[position]
            // Binding the selected position re-marks whichever recycled view now shows it. Every
            // other position is unmarked, because a recycled view may still carry an old selected
            // state.
            if (selectedPosition==position){
                lastSelectedView?.isSelected=false
                holder.itemView.isSelected=true
                lastSelectedView=holder.itemView
            }else holder.itemView.isSelected=false
            // A new listener is set on each bind, capturing this bind's position and gift, so a
            // recycled view always reports the item it currently shows.
            holder.itemView.setOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    lastSelectedView?.isSelected=false
                    v.isSelected=true
                    // Also shows the chosen gift in the dialog's preview image.
                    requireView().findViewById<ImageView>(R.id.ivChooseGift).setImageResource(gift.imgResId)
                    selectedPosition = position
                    lastSelectedView=v
                    // The optional static listener receives the tapped view, the live room, the
                    // gift and its index; the third argument is passed as null.
                    LiveRoomBaseActivity.lpRoomGiftClickListener?.onClick(v, routerViewModel?.liveRoom, null, gift, position)
                }

            })
            holder.ivGift.setImageResource(gift.imgResId)
            // The sticker is visible only for gifts flagged isShowBig.
            holder.ivSticky.visibility = if (gift.isShowBig) View.VISIBLE else View.GONE
        }

        /**
         * Replaces the list reference without copying and rebinds every item. selectedPosition is
         * not reset here, so it must still be a valid index for the new list.
         */
        fun setDatas(items: List<LPLiveGiftModel>) {
            this.items=items
            notifyDataSetChanged()
        }

        /**
         * An index outside the list throws. The send handler calls this only after checking that
         * selectedPosition is not -1.
         */
        fun getItem(position: Int): LPLiveGiftModel {
            return items[position]
        }
    }


}
