/*
 * Runs the live-show room screen: it enters a room through LiveSDK, or reconnects an existing
 * LiveRoom, behind a loading fragment, then builds the in-room header, audio setup and
 * subscriptions once the router signals navigate-to-main. RouterViewModel is the shared hub: the
 * activity observes its LiveData actions (exit, error, re-enter, gifts, like and user counts) and
 * also posts to them. Re-entry runs release() and then enterRoom(). Because release() clears the
 * viewModelStore, enterRoom() builds fresh view models and registers all observers again. Like
 * taps are batched and sent 500 ms after the last tap. The volume keys mute or unmute the player
 * against a probed minimum volume.
 */
package com.baijiayun.liveshow.ui

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.media.AudioManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.baijia.bjydialog.DialogAction
import com.baijia.bjydialog.MaterialDialog
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.context.OnLiveRoomListener
import com.baijiayun.livecore.models.LPLiveGiftModel
import com.baijiayun.livecore.models.imodels.IMediaModel
import com.baijiayun.livecore.models.imodels.IUserModel
import com.baijiayun.livecore.utils.CommonUtils
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveshow.ui.base.BaseViewModelFactory
import com.baijiayun.liveshow.ui.base.LiveRoomBaseActivity
import com.baijiayun.liveshow.ui.base.RouterListener
import com.baijiayun.liveshow.ui.base.RouterViewModel
import com.baijiayun.liveshow.ui.chat.ChatPadFragment
import com.baijiayun.liveshow.ui.chat.MessageSendFragment
import com.baijiayun.liveshow.ui.drawable.DrawableBuilder
import com.baijiayun.liveshow.ui.error.ErrorFragmentModel
import com.baijiayun.liveshow.ui.error.ErrorPadFragment
import com.baijiayun.liveshow.ui.loading.LoadingPadFragment
import com.baijiayun.liveshow.ui.mainvideopanel.MainVideoFragment
import com.baijiayun.liveshow.ui.toolbox.gift.GiftDialogFragment
import com.baijiayun.liveshow.ui.toolbox.like.TCHeartLayout
import com.baijiayun.liveshow.ui.toolbox.share.ShareDialogFragment
import com.baijiayun.liveshow.ui.view.CustomerGiftView
import com.baijiayun.liveshow.ui.view.shop.ShopContainerFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

/**
 * Also serves as the RouterListener, handing its context, current live room and shop removal to
 * the components it hosts.
 */
open class LiveShowActivity : LiveRoomBaseActivity(), RouterListener {

    /**
     * Set in enterRoom(). A new instance is obtained on each re-entry, because release() empties
     * the viewModelStore first.
     */
    protected lateinit var routerViewModel: RouterViewModel
    private lateinit var liveRoomViewModel: LiveRoomViewModel
    /**
     * One instance is reused across entries. Its launchListener is the callback passed to
     * LiveSDK.enterRoom and LiveRoom.reconnect.
     */
    internal val loadingFragment: LoadingPadFragment by lazy { LoadingPadFragment() }
    /**
     * Kept as a field because it is registered with observeForever. Only the same instance can be
     * removed again in removeObservers().
     */
    private val showErrorObserver: Observer<LPError> by lazy {
        Observer<LPError> {
            showErrorDlg(it)
        }
    }
    /**
     * Also registered with observeForever, so it must be this exact instance that
     * removeObservers() detaches. It ignores false and null values.
     */
    private val navigateToMainObserver: Observer<Boolean> by lazy {
        Observer<Boolean> {
            if (it == true) {
                navigateToMain()
            }
        }
    }
    internal val errorFragment: ErrorPadFragment by lazy { ErrorPadFragment() }
    private var enterCount: Int = 0

    /**
     * Likes already sent but possibly not yet included in the server total. The total from
     * actionLiveLikeCount resets this to 0.
     */
    var hasSendLike = 0
    /**
     * Taps still waiting for mSendHeartRunnable to send them in one request.
     */
    var waitingSendLike = 0
    var waitingShowLike: Int = 0

    private var disposeOfTeacherAbsent: Disposable? = null
    private var disposeOfLoginConflict: Disposable? = null

    private var giftDialogFragment: GiftDialogFragment? = null

    private var messageSendFragment: MessageSendFragment? = null

    private var shareDialogFragment: ShareDialogFragment? = null

    private var headerView: View? = null

    /**
     * Lowest volume of the getStreamType() stream, measured in navigateToMain(). It stays 0 until
     * then.
     */
    private var minVolume: Int = 0

    var disposableOfLikeHeart: Disposable? = null

    /**
     * 移动网络提示只弹窗一次
     */
    private var mobileNetworkDialogShown = false

    /**
     * Sends every queued tap in one request and moves the count into hasSendLike. For example,
     * three taps inside 500 ms produce one request for 3, and hasSendLike goes from 0 to 3.
     */
    private val mSendHeartRunnable = Runnable {
        routerViewModel.liveRoom.liveShowVM.requestSendLiveLike(waitingSendLike)
        hasSendLike += waitingSendLike
        waitingSendLike = 0
    }

    /**
     * Subclasses may supply another layout, but it must contain every view id this activity looks
     * up.
     */
    open fun getContentResId(): Int {
        return R.layout.bjls_activity_live_show
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before enterRoom(), which immediately calls findViewById on the loading and
        // toolbox containers.
        setContentView(getContentResId())

        //视频分辨率不使用横屏模式
        LiveSDK.IS_TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = false
        hideSysUIComponent()

        // Unique-teacher checking is on for the first entry. navigateToMain() turns it off after a
        // successful entry, and doReEnterRoom() sets it from the re-enter action.
        LiveSDK.checkTeacherUnique = true

        enterRoom()
    }

    /**
     * Runs again on each enterRoom(). commitNowAllowingStateLoss attaches the video and chat
     * fragments synchronously, so they exist before initLiveRoom().
     */
    open fun initView() {

        supportFragmentManager.beginTransaction()
                .replace(R.id.mainVideoContainer, MainVideoFragment.newInstance())
                .replace(R.id.chatContainer, ChatPadFragment.newInstance())
                .commitNowAllowingStateLoss()

        findViewById<FrameLayout>(R.id.closeContainer).setOnClickListener {
            showExitDialog()
        }

        // The shop fragment is created on the first tap and reused afterwards.
        findViewById<AppCompatImageView>(R.id.shopButton).setOnClickListener {
            if (shopFragment == null) {
                shopFragment = ShopContainerFragment()
            }
            supportFragmentManager.beginTransaction()
                    .replace(R.id.shopContainer, shopFragment!!)
                    .commitAllowingStateLoss()
        }

        // These containers are hidden by release(), so each entry makes them visible again.
        findViewById<FrameLayout>(R.id.closeContainer).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.toolboxContainer).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.shopContainer).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.headerContainer).visibility = View.VISIBLE

        // Each tap creates a new dialog fragment and keeps the latest one in the field.
        findViewById<AppCompatImageView>(R.id.giftButton).setOnClickListener {
            giftDialogFragment = GiftDialogFragment()
            showDialogFragment(giftDialogFragment!!)
        }
        findViewById<AppCompatImageView>(R.id.shareButton).setOnClickListener {
            shareDialogFragment = ShareDialogFragment()
            showDialogFragment(shareDialogFragment!!)
        }
        // Teachers' taps are ignored. For other users, each tap floats a heart, counts one more
        // waiting like and refreshes the shown total at once. Removing the pending runnable before
        // posting it again restarts the 500 ms window, so a burst of taps is sent once, 500 ms
        // after the last one.
        findViewById<AppCompatImageView>(R.id.likeButton).setOnClickListener {
            if (routerViewModel.liveRoom.isTeacher) {
                return@setOnClickListener
            }

            findViewById<TCHeartLayout>(R.id.heartLayout).addFavor(getLikeButtonMarginEnd())
            findViewById<TCHeartLayout>(R.id.heartLayout).removeCallbacks(mSendHeartRunnable)
            waitingSendLike += 1
            showRealLikeCount(routerViewModel.liveRoom.liveShowVM.liveLikeCount)
            findViewById<TCHeartLayout>(R.id.heartLayout).postDelayed(mSendHeartRunnable, 500)
        }
    }

    /**
     * A null liveRoom means a fresh entry through the SDK. A non-null one is reconnected in place.
     * ViewModelProvider.get returns an existing instance while the store holds one, and builds a
     * new one after release() has cleared it.
     */
    private fun enterRoom(liveRoom: LiveRoom? = null) {
        routerViewModel = ViewModelProvider(this, BaseViewModelFactory {
            RouterViewModel()
        }).get(RouterViewModel::class.java)

        liveRoomViewModel = ViewModelProvider(this, BaseViewModelFactory {
            LiveRoomViewModel(routerViewModel)
        }).get(LiveRoomViewModel::class.java)

        enterCount += 1
        // The loading fragment covers the screen until navigateToMain() hides its container.
        replaceFragment(findViewById<FrameLayout>(R.id.loadingContainer).id, loadingFragment)
        findViewById<FrameLayout>(R.id.loadingContainer).visibility = View.VISIBLE

        if (liveRoom == null) {
            when {
                joinCodeEnterRoomModel != null -> {
                    routerViewModel.liveRoom = LiveSDK.enterRoom(this, joinCodeEnterRoomModel!!.joinCode, joinCodeEnterRoomModel!!.userName, null, joinCodeEnterRoomModel!!.userAvatar, loadingFragment.launchListener)
                }
                signEnterRoomModel != null -> {
                    routerViewModel.liveRoom = LiveSDK.enterRoom(this, signEnterRoomModel!!, loadingFragment.launchListener)
                }
                else -> {
                    // With neither a join-code model nor a sign model there is nothing to enter
                    // with. The method returns before any observer or listener is set up.
                    showToastMessage("进教室失败")
                    finish()
                    return
                }
            }
            routerViewModel.isReConnect = false
        } else {
            routerViewModel.liveRoom = liveRoom
            liveRoom.reconnect(loadingFragment.launchListener)
            routerViewModel.isReConnect = true
        }

        // Observers are registered before the views and the room listener are set up, so the first
        // router actions posted during launch are handled.
        observeActions()
        initView()
        initLiveRoom()
    }

    /**
     * When an exit listener exists, the default back handling runs, and that reaches the finish()
     * override below. Otherwise the exit action opens the confirmation dialog.
     */
    override fun onBackPressed() {
        if (exitListener != null) {
            super.onBackPressed()
        } else {
            routerViewModel.actionExit.value = Unit
        }
    }

    /**
     * Most observers are bound to this activity's lifecycle. The navigate and error observers use
     * observeForever, so release() and onDestroy() detach them through removeObservers().
     */
    private fun observeActions() {

        routerViewModel.apply {

            this.actionExit.observe(this@LiveShowActivity, Observer<Unit> {
                it?.run {
                    showExitDialog()
                }
            })

            this.actionNavigateToMain.observeForever(navigateToMainObserver)
            this.actionShowError.observeForever(showErrorObserver)

            this.actionDismissError.observe(this@LiveShowActivity, Observer<Unit> {
                it?.run {
                    findViewById<FrameLayout>(R.id.errorContainer).visibility = View.GONE
                }
            })

            this.actionReEnterRoom.observe(this@LiveShowActivity, Observer<Pair<Boolean, Boolean>> {
                it?.run {
                    doReEnterRoom(this.first, this.second)
                }
            })

            // The posted value is ignored. Any emission opens a new message-send dialog.
            this.actionShowSendMessageFragment.observe(this@LiveShowActivity, Observer<Boolean> {
                messageSendFragment = MessageSendFragment.newInstance()
                showDialogFragment(messageSendFragment!!)
            })

            this.shouldShowTecSupport.observe(this@LiveShowActivity, Observer<Boolean> {
                it?.let { show ->
                    shouldShowTechSupport = show
                }
            })

            this.giftCount.observe(this@LiveShowActivity, Observer<Int> {
                it?.run {
                    // The header is empty until navigateToMain() inflates it. Counts that arrive
                    // earlier are dropped, and there is no view for tvGiftCount yet.
                    if (findViewById<FrameLayout>(R.id.headerContainer).childCount != 0) {
                        findViewById<FrameLayout>(R.id.headerContainer).findViewById<TextView>(R.id.tvGiftCount).text = this.toString()
                    }
                }
            })

            this.userCount.observe(this@LiveShowActivity, Observer<Int> {
                it?.run {
                    if (findViewById<FrameLayout>(R.id.headerContainer).childCount != 0) {
                        // One viewer is taken off when a teacher or presenter is in the room. For
                        // example, a userCount of 11 with a teacher present shows "10 人观看".
                        var count = this
                        if (liveRoom.teacherUser != null || liveRoom.presenterUser != null) {
                            count -= 1
                        }
                        findViewById<FrameLayout>(R.id.headerContainer).findViewById<TextView>(R.id.tvUserCount).text = "$count 人观看"
                    }
                }
            })

            this.isTeacherIn().observe(this@LiveShowActivity, Observer<IUserModel> {
                updateAvatar()
            })

            this.actionLiveLikeCount.observe(this@LiveShowActivity, Observer<Int> {
                it?.let { likeCount ->
                    // The server's total now counts the likes sent so far.
                    hasSendLike = 0
                    showRealLikeCount(likeCount)
                }
            })

            // The incoming gift is matched by giftId against giftModels and takes that entry's
            // image resources. A big gift also plays the full-screen gift view. An id with no
            // match shows nothing.
            this.actionLiveGiftSend.observe(this@LiveShowActivity, Observer<LPLiveGiftModel> {
                it?.run {

                    for (giftModel in giftModels) {
                        if (giftModel.giftId == this.giftId) {

                            this.imgResId = giftModel.imgResId
                            this.bigImgResId = giftModel.bigImgResId
                            if (giftModel.isShowBig) {
                                findViewById<CustomerGiftView>(R.id.giftView).visibility = View.VISIBLE
                                findViewById<CustomerGiftView>(R.id.giftView).setImageResource(this.bigImgResId)
                                findViewById<CustomerGiftView>(R.id.giftView).startAnim()
                            }
                            addGiftAnim(this)
                            break
                        }
                    }

                }
            })
        }

    }

    /**
     * Shown total = server total + sent likes not yet counted + queued likes. For example, 100 + 3
     * + 2 shows 105. A total of 0 or less hides the label.
     */
    internal fun showRealLikeCount(remoteLikeCount: Int) {
        var likeCount = remoteLikeCount
        likeCount += hasSendLike + waitingSendLike
        findViewById<TextView>(R.id.tvLikeCount).run {
            visibility = if (likeCount <= 0) {
                View.GONE
            } else {
                View.VISIBLE
            }
        }
        findViewById<TextView>(R.id.tvLikeCount).text = convertLikeCount(likeCount)
    }

    /**
     * Compact display, with each bound exclusive: 10000 stays "10000". 12345 gives "1.23w", 123456
     * gives "12.3w", 1234567 gives "123w" by integer division, 12345678 gives "1.2kw", 123456789
     * gives "1.2亿", and 1234567890 gives "12亿".
     */
    private fun convertLikeCount(likeCount: Int): String {
        return when {
            likeCount > 1000000000 -> {
                "${likeCount / 100000000}亿"
            }
            likeCount > 100000000 -> {
                String.format("%.1f", likeCount * 1f / 100000000) + "亿"
            }
            likeCount > 10000000 -> {
                String.format("%.1f", likeCount * 1f / 10000000) + "kw"
            }
            likeCount > 1000000 -> {
                "${likeCount / 10000}w"
            }
            likeCount > 100000 -> {
                String.format("%.1f", likeCount * 1f / 10000) + "w"
            }
            likeCount > 10000 -> {
                String.format("%.2f", likeCount * 1f / 10000) + "w"
            }
            else -> {
                "$likeCount"
            }
        }
    }

    /**
     * The banner list holds at most three. With three children already present, the oldest, at
     * index 0, is removed before the new one is added. A banner slides in from -300dp to 16dp over
     * 500 ms and slides back out after 2 s. Banners that have slid out stay as children and count
     * toward the cap until a later gift removes them.
     */
    private fun addGiftAnim(giftModel: LPLiveGiftModel) {
        val childCount = findViewById<LinearLayout>(R.id.giftContainer).childCount
        val view = View.inflate(this, R.layout.bjls_layout_gift_header, null)
        val radius = DisplayUtils.dip2px(this, 20f)

        // A left-to-right gradient from semi-transparent black to fully transparent, with 20dp
        // rounded corners.
        val gradientDrawable = DrawableBuilder()
                .gradientType(GradientDrawable.LINEAR_GRADIENT)
                .gradient(true)
                .gradientColors(0x4D000000, 0x00000000, null)
                .cornerRadius(radius)
                .build()

        view.findViewById<ConstraintLayout>(R.id.giftBgContainer).background = gradientDrawable
        view.findViewById<TextView>(R.id.tvName).text = CommonUtils.getEncodePhoneNumber(giftModel.name)
        view.findViewById<ImageView>(R.id.ivGift).setImageResource(giftModel.imgResId)
        val layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        if (childCount == 3) {
            findViewById<LinearLayout>(R.id.giftContainer).removeViewAt(0)
        }
        findViewById<LinearLayout>(R.id.giftContainer).addView(view, layoutParams)
        val animator = ObjectAnimator.ofFloat(view, "translationX", (-DisplayUtils.dip2px(this, 300f)).toFloat(), DisplayUtils.dip2px(this, 16f).toFloat())
        animator.duration = 500
        animator.interpolator = DecelerateInterpolator()
        animator.start()
        view.postDelayed({
            val valueAnimator = ObjectAnimator.ofFloat(view, "translationX", DisplayUtils.dip2px(this, 16f).toFloat(), (-DisplayUtils.dip2px(this, 300f)).toFloat())
            valueAnimator.interpolator = DecelerateInterpolator()
            valueAnimator.start()
        }, 2000)
    }

    /**
     * Distance from the like button's right edge to the toolbox's right edge, passed to addFavor
     * so hearts start above the button. Before layout, both values are 0.
     */
    internal fun getLikeButtonMarginEnd(): Int {
        return findViewById<RelativeLayout>(R.id.toolboxContainer).measuredWidth - findViewById<AppCompatImageView>(R.id.likeButton).right
    }

    /**
     * release() tears down fragments, subscriptions and observers before the dialog shows. The
     * dialog cannot be cancelled, so only the confirm button closes it, and that finishes the
     * activity. The dialog is skipped while the activity is finishing, because a finishing window
     * cannot host it.
     */
    internal fun showKickOutDlg(error: LPError) {
        release()
        with(AlertDialog.Builder(this).setMessage(getString(R.string.live_show_show_end)).setPositiveButton(R.string.live_quiz_dialog_confirm) { dialog, i ->
            dialog.dismiss()
            finish()
        }.create()) {
            setCancelable(false)

            if (!isFinishing) {
                show()
                getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this@LiveShowActivity,R.color.live_blue))
            }
        }
    }

    /**
     * Maps room error codes to handling. Some codes are ignored. -11 and -35 request a reconnect
     * of the same room. -9 also detaches local video. -2 shows the mobile-network dialog once, and
     * only while in the foreground, with a toast at every later -2. The remaining codes show their
     * message as a toast.
     */
    private fun initLiveRoom() {
        routerViewModel.liveRoom.setOnLiveRoomListener(object : OnLiveRoomListener {
            override fun onError(e: LPError) {
                when (e.code.toInt()) {
                    -17, -12 -> return
                    -11, -35 -> {
                        // The pair is (unique check, full re-entry). false makes doReEnterRoom()
                        // reconnect the current room instead of quitting it. By now
                        // navigateToMain() has normally reset LiveSDK.checkTeacherUnique to false.
                        routerViewModel.actionReEnterRoom.value = LiveSDK.checkTeacherUnique to false
                    }
                    -9 -> {
                        if (!e.message.isNullOrEmpty())
                            this@LiveShowActivity.showMessage(e.message)
                        routerViewModel.actionAttachLocalVideo.value = false
                    }
                    -8 -> {
                        if (!e.message.isNullOrEmpty())
                            this@LiveShowActivity.showMessage(e.message)
                    }
                    -2 -> {
                        if (!mobileNetworkDialogShown && isForeground) {
                            mobileNetworkDialogShown = true
                            // The dialog can still fail with BadTokenException if the window goes
                            // away between the check and show(). That exception is caught and only
                            // logged.
                            try {
                                if (isFinishing) {
                                    return
                                }

                                MaterialDialog.Builder(this@LiveShowActivity)
                                        .content(getString(R.string.live_mobile_network_hint))
                                        .positiveText(getString(R.string.live_mobile_network_confirm))
                                        .positiveColor(ContextCompat.getColor(this@LiveShowActivity, R.color.live_blue))
                                        .onPositive { dialog, _ -> dialog.dismiss() }
                                        .canceledOnTouchOutside(true).build().show()
                            } catch (e: WindowManager.BadTokenException) {
                                e.printStackTrace()
                            }
                        } else {
                            this@LiveShowActivity.showMessage(getString(R.string.live_mobile_network_hint_less))
                        }
                    }
                    -1 -> {
                        this@LiveShowActivity.showMessage(e.message)
                    }
                    -34, -33 -> return
                    else -> {
                        if (!e.message.isNullOrEmpty()) {
                            this@LiveShowActivity.showMessage(e.message)
                        }
                    }
                }
            }
        })
    }

    /**
     * Full re-entry quits the room and enters anew through the SDK. Otherwise the same LiveRoom is
     * reconnected.
     */
    private fun doReEnterRoom(checkTeacherUnique: Boolean, reEnterRoom: Boolean = false) {
        LiveSDK.checkTeacherUnique = checkTeacherUnique
        if (reEnterRoom) {
            //退出教室后重新进入
            release(true)
            enterRoom()
        } else {
            //复用当前教室重连
            val liveRoom = routerViewModel.liveRoom
            release()
            enterRoom(liveRoom)
        }
    }

    internal fun observeSuccess() {
        // A hook for subclasses. The base version does nothing.
        afterObserveSuccess()
    }

    /**
     * The order matters. Subscriptions and fragments go first, and executePendingTransactions
     * finishes the fragment removal. Observers are removed before the store is cleared, so the old
     * view models no longer drive this activity. quitRoom() runs only for a full re-entry.
     */
    private fun release(quitRoom: Boolean = false) {
        LPRxUtils.dispose(disposeOfTeacherAbsent)
        LPRxUtils.dispose(disposeOfLoginConflict)

        removeAllFragment()

        findViewById<FrameLayout>(R.id.closeContainer).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.toolboxContainer).visibility = View.GONE
        findViewById<FrameLayout>(R.id.shopContainer).visibility = View.GONE
        findViewById<FrameLayout>(R.id.headerContainer).visibility = View.GONE

        supportFragmentManager.executePendingTransactions()

        if (quitRoom) {
            routerViewModel.liveRoom.quitRoom()
        }
        removeObservers()
        viewModelStore.clear()
    }

    /**
     * Hides or restores the toolbox, shop and chat. The close button and the header stay visible
     * either way.
     */
    internal fun clearScreen(clear: Boolean) {
        val visibility = if (clear) View.GONE else View.VISIBLE
        findViewById<RelativeLayout>(R.id.toolboxContainer).visibility = visibility
        findViewById<FrameLayout>(R.id.shopContainer).visibility = visibility
        findViewById<FrameLayout>(R.id.chatContainer).visibility = visibility
    }

    /**
     * 进入教室
     */
    internal fun navigateToMain() {
        // Turned back on at each successful entry. The -39 branch of showErrorDlg() turns it off.
        routerViewModel.setCheckUnique(true)

        // Teachers see the red like icon. Their taps are ignored by the like button listener.
        findViewById<AppCompatImageView>(R.id.likeButton).setImageDrawable(ContextCompat.getDrawable(this@LiveShowActivity, if (routerViewModel.liveRoom.isTeacher) R.drawable.bjls_ic_like_red else R.drawable.bjls_ic_like))

        routerViewModel.isClassStarted.value = routerViewModel.liveRoom.isClassStarted
        // The header is inflated anew on each entry. removeAllViews() keeps headers from earlier
        // entries from stacking up.
        headerView = View.inflate(this, R.layout.bjls_layout_header, null)
        findViewById<FrameLayout>(R.id.headerContainer).removeAllViews()
        findViewById<FrameLayout>(R.id.headerContainer).addView(headerView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)


        findViewById<FrameLayout>(R.id.headerContainer).findViewById<ConstraintLayout>(R.id.mainContainer).background = DrawableBuilder().solidColor(ContextCompat.getColor(this@LiveShowActivity, R.color.bjy_live_show_item_bg_color)).cornerRadius(DisplayUtils.dip2px(this@LiveShowActivity, 20f)).build()
        findViewById<FrameLayout>(R.id.headerContainer).findViewById<ConstraintLayout>(R.id.headerGiftContainer).background = DrawableBuilder().solidColor(ContextCompat.getColor(this@LiveShowActivity, R.color.bjy_live_show_item_bg_color)).cornerRadius(DisplayUtils.dip2px(this@LiveShowActivity, 20f)).build()
        // The gift-count block is shown only to a teacher or assistant.
        findViewById<FrameLayout>(R.id.headerContainer).findViewById<ConstraintLayout>(R.id.headerGiftContainer).visibility = if (routerViewModel.liveRoom.isTeacherOrAssistant) View.VISIBLE else View.GONE
        updateAvatar()

        // After the header exists, so the first counts it is given are shown.
        liveRoomViewModel.subscribe()

        // Probe the floor of the stream the volume keys act on (getStreamType()). Asking for
        // volume -1 and reading the result back gives the lowest level it holds, stored as
        // minVolume, and the original level is restored. If the user was already at that floor,
        // playback starts muted.
        val audioManager = getSystemService(Context.AUDIO_SERVICE)
        if (audioManager is AudioManager) {
            val original = audioManager.getStreamVolume(getStreamType())
            audioManager.setStreamVolume(getStreamType(), -1, 0)
            minVolume = audioManager.getStreamVolume(getStreamType())
            audioManager.setStreamVolume(getStreamType(), original, 0)
            if (audioManager.getStreamVolume(getStreamType()) <= minVolume) {
                routerViewModel.liveRoom.player.mute()
            }
            // Set after the volume probe, for the rest of the session in the room.
            audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
        }

        // One-shot. The first active-users emission publishes the current teacher, which triggers
        // updateAvatar(), and then the subscription disposes of itself.
        disposeOfTeacherAbsent = routerViewModel.liveRoom.speakQueueVM.observableOfActiveUsers.subscribe(Consumer<List<IMediaModel>> {
            routerViewModel.isTeacherIn().value = routerViewModel.liveRoom.teacherUser
            LPRxUtils.dispose(disposeOfTeacherAbsent)
        })

        // Any subscription from an earlier entry is disposed of first. A login conflict finishes
        // the activity on the main thread.
        LPRxUtils.dispose(disposeOfLoginConflict)
        disposeOfLoginConflict = routerViewModel.liveRoom.observableOfLoginConflict.observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    finish()
                }

        lpRoomShareClickListener.getShareData(this, routerViewModel.liveRoom.roomId, routerViewModel.liveRoom.groupId)

        // Unique checking is switched off once inside the room, so later automatic reconnects pass
        // false.
        shouldShowTechSupport = false
        LiveSDK.checkTeacherUnique = false

        // The loading cover is hidden only after the header, audio and subscriptions are in place.
        // Then the subclass hook runs.
        findViewById<FrameLayout>(R.id.loadingContainer).visibility = View.GONE
        afterNavigateToMain()
    }

    /**
     * Does nothing until navigateToMain() has inflated the header. With no teacher present, it
     * shows the default avatar and the "主播" label.
     */
    private fun updateAvatar() {
        headerView?.run {
            val presenter = routerViewModel.liveRoom.teacherUser
            if (presenter != null) {
                DatabindingUtils.loadImg(this.findViewById<AppCompatImageView>(R.id.ivAvatar), presenter.avatar)
                this.findViewById<TextView>(R.id.tvPresenterName).text = presenter.name
            } else {
                this.findViewById<AppCompatImageView>(R.id.ivAvatar).setImageDrawable(ContextCompat.getDrawable(this@LiveShowActivity, R.drawable.live_show_default_avatar))
                this.findViewById<TextView>(R.id.tvPresenterName).text = "主播"
            }
        }
    }

    /**
     * Subclasses that override this should call super to keep these defaults. Teachers lose the
     * gift button, and local capture is set to 720.
     */
    open fun afterNavigateToMain() {
        if (routerViewModel.liveRoom.currentUser.type === LPConstants.LPUserType.Teacher) {
            findViewById<AppCompatImageView>(R.id.giftButton).visibility = View.GONE
        }
        routerViewModel.liveRoom.recorder.setCaptureVideoDefinition(LPConstants.LPResolutionType._720)
    }

    private fun showMessage(message: String) {
        showToastMessage(message)
    }

    open fun afterObserveSuccess() {

    }

    private fun hideSysUIComponent() {
        supportActionBar?.hide()
    }

    /**
     * The three-button dialog appears only after class has started and only for a teacher or
     * assistant, including group roles. "End class and exit" requests the class end before
     * finishing. Every other case falls through to the two-button dialog.
     */
    private fun showExitDialog() {
        when {
            routerViewModel.liveRoom.isClassStarted -> when {
                routerViewModel.liveRoom.isTeacherOrAssistant || routerViewModel.liveRoom.isGroupTeacherOrAssistant -> {
                    MaterialDialog.Builder(this@LiveShowActivity)
                            .content(getString(R.string.live_show_exit_hint_content))
                            .contentColorRes(R.color.live_black)
                            .positiveText(getString(R.string.live_show_exit_hint_end_class_and_exit))
                            .positiveColorRes(R.color.live_red)
                            .onPositive(object : MaterialDialog.SingleButtonCallback {
                                override fun onClick(dialog: MaterialDialog, action: DialogAction) {
                                    routerViewModel.liveRoom.requestClassEnd()
                                    finish()
                                }
                            })
                            .negativeText(getString(R.string.live_show_exit_hint_just_exit))
                            .negativeColorRes(R.color.live_blue)
                            .onNegative(object : MaterialDialog.SingleButtonCallback {
                                override fun onClick(dialog: MaterialDialog, action: DialogAction) {
                                    finish()
                                }
                            })
                            .neutralText(getString(R.string.live_cancel))
                            .neutralColorRes(R.color.live_blue)
                            .onNeutral { dialog, _ -> dialog.dismiss() }
                            .build().show()
                    return
                }
            }
        }
        MaterialDialog.Builder(this@LiveShowActivity)
                .content(getString(R.string.live_show_exit_hint_content))
                .contentColorRes(R.color.live_black)
                .positiveText(getString(R.string.live_show_exit_hint_confirm))
                .positiveColorRes(R.color.live_red)
                .onPositive(object : MaterialDialog.SingleButtonCallback {
                    override fun onClick(dialog: MaterialDialog, action: DialogAction) {
                        finish()
                    }
                })
                .negativeText(getString(R.string.live_cancel))
                .negativeColorRes(R.color.live_blue)
                .onNegative { dialog, _ -> dialog.dismiss() }
                .build().show()
    }

    /**
     * Only the two observeForever observers need this. The lifecycle-bound ones are dropped when
     * the activity is destroyed.
     */
    private fun removeObservers() {
        routerViewModel.actionShowError.removeObserver(showErrorObserver)
        routerViewModel.actionNavigateToMain.removeObserver(navigateToMainObserver)
    }

    /**
     * A kick-out (-21) closes the room with the kick-out dialog. Error code -39 switches off the
     * unique check on both the router and the error model. -66 and -52 lead to a finish-type error
     * page, and every other code leads to a re-enter page.
     */
    internal fun showErrorDlg(error: LPError?) {
        // The error model comes from the activity's ViewModelStore, so the same instance is reused
        // until release() or onDestroy() clears the store.
        val errorModel = ViewModelProvider(this, BaseViewModelFactory {
            ErrorFragmentModel()
        }).get(ErrorFragmentModel::class.java)
        when (error?.code?.toInt()) {
            -21 -> {
                showKickOutDlg(error)
                return
            }
            -39 -> {
                routerViewModel.setCheckUnique(false)
                errorModel.init(ErrorPadFragment.ErrorType.ERROR_HANDLE_CONFILICT)
                errorModel.setCheckUnique(false)
            }
            -23, -10, -24 ->
                errorModel.init(ErrorPadFragment.ErrorType.ERROR_HANDLE_REENTER, false, getString(R.string.live_override_error), error!!.message)
            -48 ->
                errorModel.init(ErrorPadFragment.ErrorType.ERROR_HANDLE_REENTER, false, getString(R.string.live_host_unknow), error!!.message)
            -66, -52 ->
                errorModel.init(ErrorPadFragment.ErrorType.ERROR_HANDLE_FINISH, false, getString(R.string.live_enter_deny), error!!.message)
            else ->
                errorModel.init(ErrorPadFragment.ErrorType.ERROR_HANDLE_REENTER, true, getString(R.string.live_override_error), error!!.message)
        }

        // errorFragment is a single lazy instance, swapped back into errorContainer on each error.
        // actionDismissError hides the container again.
        replaceFragment(findViewById<FrameLayout>(R.id.errorContainer).id, errorFragment)
        findViewById<FrameLayout>(R.id.errorContainer).visibility = View.VISIBLE
    }


    /**
     * With an exit listener, the real finish waits for the listener's exit() callback, and
     * cancel() keeps the activity open. Both checks are needed because finish() can run from
     * enterRoom()'s failure branch, where no live room has been assigned yet.
     */
    override fun finish() {
        if (exitListener != null) {
            exitListener!!.onRoomExit(this, object : LiveShowSDKWithUI.LPRoomExitCallback {
                override fun exit() {
                    if (this@LiveShowActivity::routerViewModel.isInitialized && routerViewModel.isLiveRoomInitialized) {
                        tryToCloseCloudRecord()
                    }
                    super@LiveShowActivity.finish()
                }

                override fun cancel() {

                }
            })
        } else {
            super.finish()
        }
    }

    /**
     * Ends the class only when the room has not been quit yet and the current user is a Teacher.
     */
    private fun tryToCloseCloudRecord() {
        val liveRoom = routerViewModel.liveRoom
        if (!liveRoom.isQuit) {
            val currentUser = liveRoom.currentUser
            if (currentUser?.type == LPConstants.LPUserType.Teacher) {
                liveRoom.requestClassEnd()
            }
        }
    }

    /**
     * Media audio output and IJK pull streams use STREAM_MUSIC, and everything else uses
     * STREAM_VOICE_CALL. The volume probe and the key handler both use this stream, so minVolume
     * matches the stream being adjusted.
     */
    private fun getStreamType(): Int {
        return if (LiveSDK.getAudioOutput() == LPConstants.VoiceType.VOICE_MEDIA || LiveSDK.USE_IJK_PULL_STREAM)
            AudioManager.STREAM_MUSIC
        else
            AudioManager.STREAM_VOICE_CALL
    }

    /**
     * Both volume keys are consumed by returning true, so only the chosen stream changes. At or
     * below minVolume the player is muted, and above it the player is unmuted. With minVolume 0,
     * pressing down from 1 to 0 mutes, and pressing up back to 1 unmutes. A failure in mute or
     * unmute is logged and ignored.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            KeyEvent.KEYCODE_VOLUME_UP -> {
                val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioManager.adjustStreamVolume(getStreamType(), AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
                if (audioManager.getStreamVolume(getStreamType()) > minVolume) {
                    try {
                        routerViewModel.liveRoom.player.unMute()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                true
            }
            KeyEvent.KEYCODE_VOLUME_DOWN -> {
                val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
                audioManager.adjustStreamVolume(getStreamType(), AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI or AudioManager.FLAG_PLAY_SOUND)
                if (audioManager.getStreamVolume(getStreamType()) <= minVolume) {
                    try {
                        routerViewModel.liveRoom.player.mute()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }

    override fun onDestroy() {
        // The room is quit only if one was assigned. The failed-entry branch of enterRoom()
        // finishes without one.
        if (routerViewModel.isLiveRoomInitialized) {
            routerViewModel.liveRoom.quitRoom()
        }

        removeObservers()
        super.onDestroy()
        LPRxUtils.dispose(disposeOfTeacherAbsent)
        LPRxUtils.dispose(disposeOfLoginConflict)
        viewModelStore.clear()
        clearStaticCallback()
    }

    /**
     * @return 当前Activity
     */
    override fun getContext() = this@LiveShowActivity

    override fun getLiveRoom() = routerViewModel.liveRoom

    /**
     * RouterListener callback that takes the shop fragment off the screen.
     */
    override fun removeShopFragment() {
        removeFragment(shopFragment)
    }
}
