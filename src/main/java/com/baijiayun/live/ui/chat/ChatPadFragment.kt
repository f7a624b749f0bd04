/*
 * initSuccess creates the ChatViewModel once and subscribes to it. New messages and translations
 * rebind the list and scroll to the newest message, and each change of the pinned list rebuilds
 * the pinned views through updateSticky. MessageAdapter reads the view model's lists directly and
 * wires each row's name-click menu and its pin and translate long-press listeners. isDetail is the
 * expand state that rebuilt pinned items and setChatStickyState share. Pin requests only go to the
 * room; the pinned views change when the room's pinned list comes back.
 */
package com.baijiayun.live.ui.chat

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.baijiayun.glide.Glide
import com.baijiayun.live.ui.R
import com.baijiayun.live.ui.base.BasePadFragment
import com.baijiayun.live.ui.chat.preview.ChatPictureViewFragment
import com.baijiayun.live.ui.chat.widget.ChatMessageView
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.LPMessageModel
import com.baijiayun.livecore.models.imodels.IMessageModel

/**
 * The chat panel of a live room: the messages, and above them the pinned ones (the first only when
 * collapsed, all when expanded). It starts once the router view model navigates to main.
 */
class ChatPadFragment : BasePadFragment() {
    lateinit var recyclerView: RecyclerView
    /**
     * Null until initSuccess; until then the adapter reports no rows and updateSticky returns at
     * once.
     */
    var chatViewModel: ChatViewModel? = null
    /**
     * Whether the pinned list is expanded; kept across rebuilds and reset when the list empties.
     */
    var isDetail = false
    private val navigateToMainObserver by lazy { NavigateToMainObserverFactory(this).invoke() }
    private val adapter = MessageAdapter(this)
    private val stickyItems = ArrayList<StickyItemLinearLayout>()
    private lateinit var stickyContainer: LinearLayout
    private lateinit var stickyCollapse: View
    /**
     * Read from the room on each use, so liveRoom must be set before any bind or pinned update.
     */
    private val canSticky get() = routerViewModel.liveRoom.isTeacherOrAssistant

    override fun getLayoutId() = R.layout.bjy_fragment_chat_pad

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.chat_recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        stickyContainer = view.findViewById(R.id.chat_sticky_container)
        stickyCollapse = view.findViewById(R.id.chat_sticky_collapse)
        // This button only collapses the list; expanding comes through setChatStickyState(true).
        stickyCollapse.setOnClickListener { setChatStickyState(false) }
        // Tied to the view's lifecycle, so the observer stops when the view is destroyed.
        routerViewModel.actionNavigateToMain.observe(viewLifecycleOwner, navigateToMainObserver)
    }

    fun initSuccess() {
        // A later call, such as a second navigation to main, does not subscribe again; it only
        // refreshes the list and the pinned views.
        if (chatViewModel == null) {
            chatViewModel = ChatViewModel(routerViewModel.liveRoom.chatVM).apply {
                subscribe({
                    adapter.notifyDataSetChanged()
                    // Runs for new messages and for translation results alike, so each one scrolls
                    // to the newest message.
                    recyclerView.scrollToPosition(adapter.itemCount - 1)
                }, ::updateSticky)
            }
        }
        adapter.notifyDataSetChanged()
        updateSticky()
    }

    private fun updateSticky() {
        // Nothing to show before initSuccess.
        val list = chatViewModel?.stickyMessages ?: return
        // Every pinned change rebuilds all item views from the new list.
        stickyContainer.removeAllViews()
        stickyItems.clear()
        // So the next pinned message starts collapsed.
        if (list.isEmpty()) isDetail = false
        list.forEachIndexed { index, message ->
            val msg = message as LPMessageModel
            val isImage = msg.type == LPConstants.MessageType.Image
            val item = StickyItemLinearLayout(requireContext(), index)
                    .initListener(ChatStickyItemListener(this, msg, index))
                    .initValue(msg.from.name, if (isImage) msg.url else msg.content, isImage)
                    .setCancelStickyVisibility(canSticky)
            // Only the first item carries the count; with three pinned messages it shows 3.
            if (index == 0) item.setStickyCount(list.size)
            stickyContainer.addView(item.contentView)
            // Each new item follows the current expand state, so a rebuild keeps it.
            item.updateLayoutForDetail(isDetail)
            stickyItems.add(item)
        }
        stickyContainer.visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        stickyCollapse.visibility = if (isDetail) View.VISIBLE else View.GONE
        adapter.notifyDataSetChanged()
    }

    fun setChatStickyState(expand: Boolean) {
        isDetail = expand
        // Only lays out the existing items again; the list is not rebuilt.
        stickyItems.forEach { it.updateLayoutForDetail(expand) }
        stickyCollapse.visibility = if (expand) View.VISIBLE else View.GONE
    }

    /**
     * Wraps the content unchanged in a SpannableStringBuilder.
     */
    fun getMixText(src: String, textView: TextView) = SpannableStringBuilder(src)

    fun getTranslateText(content: String) = content.trim()

    fun showBigChatPic(url: String, cancel: ChatPictureViewFragment.IOnBigPicCancel) {
        val picture = ChatPictureViewFragment.newInstance(url)
        // Only teachers and assistants get the cancel callback; for others the close icon only
        // dismisses.
        if (canSticky) picture.onBigPicCancel = cancel
        picture.show(childFragmentManager, "chat_picture")
    }

    /**
     * Matches by key (sender id and send time), so a different object for the same message is
     * still found.
     */
    fun containsMessageInSticky(message: IMessageModel) =
            chatViewModel?.stickyMessages?.any { ChatViewModel.key(it) == ChatViewModel.key(message) } == true

    fun addSticky(message: IMessageModel) {
        // Only sends the request; the pinned views change when the room emits its pinned list.
        chatViewModel?.requestSticky(message, true)
    }

    fun cancelSticky(message: IMessageModel) {
        chatViewModel?.requestSticky(message, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposes the subscriptions, so no further stream callback reaches this fragment.
        chatViewModel?.destroy()
    }

    class MessageAdapter(val fragment: ChatPadFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * No rows until initSuccess sets the view model.
         */
        override fun getItemCount() = fragment.chatViewModel?.messages?.size ?: 0

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.bjy_item_chat_message, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // Binding happens only when getItemCount is above 0, and that needs the view model.
            val viewModel = fragment.chatViewModel!!
            val message = viewModel.messages[position] as LPMessageModel
            // The root of the row layout must be a ChatMessageView.
            val view = holder.itemView as ChatMessageView
            val isImage = message.type == LPConstants.MessageType.Image
            view.findViewById<TextView>(R.id.chat_message_name).apply {
                text = message.from.name
                setOnClickListener(if (isImage) ImageMessageOptMenuClickListener(this@MessageAdapter, message.from)
                else MessageOptMenuClickListener(this@MessageAdapter, message.from))
            }
            val content = view.findViewById<TextView>(R.id.chat_message_content)
            content.visibility = if (isImage) View.GONE else View.VISIBLE
            // Image rows clear the text, so a reused row shows no old content.
            content.text = if (isImage) null else fragment.getMixText(message.content, content)
            val image = view.findViewById<ImageView>(R.id.chat_message_image)
            image.visibility = if (isImage) View.VISIBLE else View.GONE
            if (isImage) Glide.with(view.context).load(message.url).into(image)
            // Looked up by the same key that ChatViewModel stores translations under; with no
            // entry the translation row is hidden.
            val translation = viewModel.translations[ChatViewModel.key(message)]
            view.findViewById<TextView>(R.id.chat_message_translation).apply {
                text = translation
                visibility = if (translation == null) View.GONE else View.VISIBLE
            }
            // Both listeners are set on every bind, so a reused row never keeps another message's
            // options.
            view.onStickyListener = if (fragment.canSticky) MessageStickyListener(this, message) else null
            // Translation is offered for text messages only.
            view.onProgressListener = if (isImage) null else MessageProgressListener(this, message)
        }
    }
}
