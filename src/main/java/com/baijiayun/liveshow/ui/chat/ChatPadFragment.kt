package com.baijiayun.liveshow.ui.chat

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView

import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.utils.CommonUtils
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.BasePadFragment
import com.baijiayun.liveshow.ui.base.BaseViewModelFactory
import com.baijiayun.liveshow.ui.drawable.DrawableBuilder
import com.baijiayun.liveuibase.utils.LinearLayoutWrapManager
import kotlinx.android.synthetic.main.bjls_fragment_chat.*

class ChatPadFragment: BasePadFragment() {

    companion object {
        fun newInstance() = ChatPadFragment()
    }

    private lateinit var chatViewModel: ChatViewModel

    private var currentPosition = 0

    private var isInit = true

    private val messageAdapter by lazy {
        MessageAdapter()
    }

    private val navigateToMainObserver: Observer<Boolean?> by lazy {
        Observer {
            if (it == true)
                initSuccess()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.bjls_fragment_chat
    }

    override fun init(view: View) {
        activity?.let {
            chatViewModel = ViewModelProvider(
                it, BaseViewModelFactory { ChatViewModel(routerViewModel) }
            )[ChatViewModel::class.java]
        }
    }

    override fun observeActions() {
        routerViewModel.actionNavigateToMain.observeForever(navigateToMainObserver)
    }

    fun initSuccess() {
        llChatContainer.background = DrawableBuilder()
            .cornerRadius(DisplayUtils.dip2px(context, 20f))
            .solidColor(ContextCompat.getColor(context!!, R.color.bjy_live_show_item_bg_color))
            .build()
        reminderContainer.background = DrawableBuilder()
            .cornerRadius(DisplayUtils.dip2px(context, 5f))
            .solidColor(ContextCompat.getColor(context!!, R.color.bjy_live_reminder_message_bg_color))
            .build()
        llChatContainer.setOnClickListener {
            routerViewModel.actionShowSendMessageFragment.value = true
        }

        // Teachers leave less room at the end than other roles
        val layoutParams = llChatContainer.layoutParams as ConstraintLayout.LayoutParams
        layoutParams.marginEnd = DisplayUtils.dip2px(context,
            if (routerViewModel.liveRoom.isTeacher) 136f else 176f)
        llChatContainer.layoutParams = layoutParams

        recyclerView.layoutManager = LinearLayoutWrapManager(context)
        recyclerView.adapter = messageAdapter
        chatViewModel.notifyDataSetChange.observe(this, Observer {
            val atBottom = chatViewModel.receiveMsgType == ChatViewModel.MsgType.Me
                    || currentPosition >= chatViewModel.count - 2
                    && chatViewModel.receivedNewMsgNum > 0

            chatViewModel.receiveMsgType = ChatViewModel.MsgType.None
            messageAdapter.notifyDataSetChanged()
            if (!atBottom) {
                showMessageReminder(true)
            }

            if ((isInit || atBottom) && messageAdapter.itemCount > 0) {
                isInit = false
                recyclerView.smoothScrollToPosition(messageAdapter.itemCount - 1)
            }
        })

        chatViewModel.notifyItemInsert.observe(this, Observer {
            it?.let {
                messageAdapter.notifyItemInserted(it)
            }
        })
        chatViewModel.subscribe()
    }

    private fun showMessageReminder(needShow: Boolean) {
        if (!needShow || chatViewModel.receivedNewMsgNum <= 0) {
            reminderContainer.visibility = View.GONE
            chatViewModel.receivedNewMsgNum = 0
            return
        }
        reminderContainer.visibility = View.VISIBLE
        reminderContainer
            .findViewById<TextView>(R.id.activity_live_room_new_message_reminder).text =
            getString(R.string.live_room_new_chat_message, chatViewModel.receivedNewMsgNum)
        reminderContainer.setOnClickListener {
            if (messageAdapter.itemCount > 0) {
                recyclerView.smoothScrollToPosition(chatViewModel.count - 1)
            }
            chatViewModel.receivedNewMsgNum = 0
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        routerViewModel.actionNavigateToMain.removeObserver(navigateToMainObserver)
    }

    inner class MessageAdapter : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.bjls_item_chat, parent, false)
            )
        }

        override fun getItemCount(): Int {
            return chatViewModel.count
        }

        override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
            currentPosition = position
            if (position == chatViewModel.count - 1) {
                showMessageReminder(false)
            }
            viewHolder.itemView.background = DrawableBuilder()
                .cornerRadius(DisplayUtils.dip2px(viewHolder.itemView.context, 12f))
                .solidColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.bjy_live_show_item_bg_color))
                .build()
            val message = chatViewModel.getMessage(position)
            var userName = CommonUtils.getEncodePhoneNumber(message.from.name)
            if (message.from.userId == routerViewModel.liveRoom.currentUser.userId) {
                userName = "我"
            }
            if (userName.length > 16) {
                 userName = userName.substring(0, 16) + "..."
            }
            val msg = "$userName  ${message.content}"
            val messageSpan = SpannableString(msg)
            val color = when (message.from.type) {
                LPConstants.LPUserType.Teacher -> R.color.bjy_live_message_name_text_color_teacher
                LPConstants.LPUserType.Assistant -> R.color.bjy_live_message_name_text_color_teacher
                else -> R.color.bjy_live_message_name_text_color_student
            }
            messageSpan.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(viewHolder.itemView.context, color)),
                0,
                userName.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            viewHolder.tvChatContent.text = messageSpan
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvChatContent: TextView = itemView.findViewById(R.id.tvChatContent)
    }
}
