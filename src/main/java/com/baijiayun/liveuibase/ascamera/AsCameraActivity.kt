/*
 * Runs a full-screen, landscape camera screen that joins a live room from a URL and publishes this
 * device's local camera into that room. onCreate sets up the window and layout, then enterRoom
 * shows a LoadingWindow that produces the LiveRoom. On success, enterRoomSuccess takes the room's
 * recorder and subscribes to room and speak-queue streams, and those streams attach or detach the
 * camera or close the screen. The shared state is the liveRoom, the recorder, the enterRoomSuccess
 * and isBackstage flags, and two disposables that release() clears before any re-entry or
 * teardown. Every close path goes through the overridden finish(), so a static exit listener can
 * veto or confirm it.
 */
package com.baijiayun.liveuibase.ascamera

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.baijia.bjydialog.MaterialDialog
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.context.OnLiveRoomListener
import com.baijiayun.livecore.models.imodels.ILoginConflictModel
import com.baijiayun.livecore.utils.CommonUtils
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.livecore.wrapper.LPRecorder
import com.baijiayun.livecore.wrapper.impl.LPCameraView
import com.baijiayun.liveuibase.LiveCameraWithUI
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.base.BaseScreenActivity
import com.baijiayun.liveuibase.base.BaseViewModelFactory
import com.baijiayun.liveuibase.error.ErrorFragment
import com.baijiayun.liveuibase.error.ErrorViewModel
import com.baijiayun.liveuibase.loading.LoadingWindow
import com.baijiayun.liveuibase.loading.OnLoadingCompleteListener
import com.baijiayun.liveuibase.utils.DisplayUtils
import com.baijiayun.liveuibase.utils.getParentViewGroup
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit
import kotlin.random.Random

class AsCameraActivity : BaseScreenActivity(), AsCameraListener {

    companion object {
        /**
         * Static, so it is shared by every instance and outlives each activity. When set, finish()
         * hands control to it instead of closing at once.
         */
        var roomExitListener: LiveCameraWithUI.LPRoomExitListener? = null

        /**
         * Static hook consulted on a login-conflict event; when it is null, the conflict just
         * closes the screen.
         */
        var enterRoomConflictListener: LiveCameraWithUI.RoomEnterConflictListener? = null
    }

    private val REQUEST_CODE_PERMISSION_CAMERA = 1
    /**
     * Seconds without a touch on the video area before the menu hides, compared against
     * noTouchTime, which the one-second timer increments.
     */
    private val AUTO_HIDE_TIME = 30L
    private var showMenu = true
    /**
     * Counts ticks of the one-second interval started in subscribe; a touch on the video container
     * resets it to 0.
     */
    private var noTouchTime = 0
    private var url: String? = null
    private var liveRoom: LiveRoom? = null
    private var loadingWindow: LoadingWindow? = null
    private var mobileNetworkDialogShown = false
    /**
     * Remembers whether video was attached when the activity stopped, or what media control asked
     * for while in background, so onResume can reattach the camera.
     */
    private var attachVideoOnResume = false

    private var recorder: LPRecorder? = null
    /**
     * True between onStop and onResume; media-control events received while true are stored, not
     * applied.
     */
    private var isBackstage: Boolean = false
    private var disposes: CompositeDisposable? = null
    private var isReconnect: Boolean = false
    /**
     * Kept apart from disposes so release() can stop the auto-hide timer together with the room
     * subscriptions.
     */
    private var disposeOfAutoHide: Disposable? = null

    /**
     * Only the camera request code is handled. An empty grantResults, which happens when the
     * request is interrupted, updates nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSION_CAMERA) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Calling attachLocalVideo again is safe here because checkCameraPermission now
                // passes, so it goes on to preview and publish.
                attachLocalVideo()
                liveRoom?.onlineUserVM?.requestUserUpdate(LPConstants.MediaState.Normal, LPConstants.MediaState.Normal)
            } else if (grantResults.isNotEmpty()) {
                // On denial the user sees a notice and the room is told the video state is
                // PermissionDeny while audio stays Normal.
                showSystemSettingDialog()
                liveRoom?.onlineUserVM?.requestUserUpdate(LPConstants.MediaState.Normal, LPConstants.MediaState.PermissionDeny)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // requestWindowFeature must run before any content is set, so the full-screen setup comes
        // before super.onCreate.
        initFullScreen()

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED)
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Dropping the support FragmentManager's saved state stops old fragments such as a stale
        // error fragment from being restored after recreation.
        savedInstanceState?.remove("android:support:fragments")
        // The theme must be applied before super.onCreate inflates views, or they would use the
        // manifest theme.
        setTheme(R.style.BaseAppTheme)
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        // The URL must be read before enterRoom, which passes it to the LoadingWindow.
        initRoomData(savedInstanceState, intent)
        // Runs after super.onCreate because it looks up views from the activity layout.
        changeLayoutParams()
        hideSysUIComponent()
        initEvent()
        enterRoom()
    }

    override val errorSuggestion: String?
        get() = liveRoom?.customerSupportDefaultExceptionMessage

    override fun isDefaultOrientation(): Boolean {
        return false
    }

    override var showTechSupport: Boolean = false

    /**
     * Entry point for the error UI's retry button; the flags pass straight to doReEnterRoom.
     */
    override fun reEnterRoom(checkUnique: Boolean, isReEnter: Boolean) {
        doReEnterRoom(checkUnique, isReEnter)
    }

    override fun isReconnect(): Boolean {
        return isReconnect
    }

    override fun dismissErrorDlg() {
        removeFragment(errorFragment)
    }

    /**
     * A null error is ignored. Code -21 goes to the blocking dialog, which releases subscriptions.
     * Any other code hides the loading view and shows the error fragment once, since a second call
     * while the fragment is added returns early.
     */
    override fun showError(lpError: LPError?) {
        lpError?.let {
            if (it.code.toInt() == -21) {
                showKickOutDlg(it)
            } else {
                hideLoading(loadingWindow?.view)
                if (errorFragment.isAdded) return
                showErrorDlg(it)
            }
        }
    }

    private fun initFullScreen() {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun hideSysUIComponent() {
        supportActionBar?.hide()
    }

    /**
     * Sizes the video area and mounts the menu variant for the device class; this must run before
     * setDefinitionText, which looks up tvMenu inside the inflated menu.
     */
    private fun changeLayoutParams() {
        val videoContainer = findViewById<ConstraintLayout>(R.id.videoContainer)
        val videoParams = videoContainer.layoutParams as ConstraintLayout.LayoutParams
        val menuContainer = findViewById<FrameLayout>(R.id.menuContainer)
        val menuParams = menuContainer.layoutParams
        // In ConstraintLayout, "W,16:9" derives the width from the height and "H,16:9" derives the
        // height from the width, so the video stays 16:9 whichever screen side is the limit.
        if (DisplayUtils.isAspectRatioLarge(this)) {
            videoParams.dimensionRatio = "W,16:9"
        } else {
            videoParams.dimensionRatio = "H,16:9"
        }
        val menuView: View
        // Tablets get a full-width menu bar of the icon-container height; phones get a full-height
        // strip of that width, each with its own layout.
        if (DisplayUtils.isPad(this)) {
            menuParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            menuParams.height = resources.getDimensionPixelSize(R.dimen.base_ascamera_icon_container_size)
            menuView = View.inflate(this, R.layout.uibase_layout_ascamera_menu_h, null)
        } else {
            menuParams.width = resources.getDimensionPixelSize(R.dimen.base_ascamera_icon_container_size)
            menuParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            menuView = View.inflate(this, R.layout.uibase_layout_ascamera_menu_v, null)
        }
        menuContainer.addView(menuView, menuParams)
        menuView.findViewById<View>(R.id.ivSwitchCamera)
            .setOnClickListener {
                recorder?.switchCamera()
            }
        menuView.findViewById<View>(R.id.ivClose)
            .setOnClickListener {
                finish()
            }
        menuView.findViewById<View>(R.id.tvMenu)
            .setOnClickListener {
                showDefinitionMenu()
            }
    }

    private var menuDialog: Dialog? = null

    /**
     * Options grow with the recorder's maximum definition, and a missing recorder counts as LOW.
     * For example, HIGH gives low, 360p and high, while _720 and _1080 both add 720p on top of
     * those three.
     */
    private fun showDefinitionMenu() {
        val items: MutableList<String> = ArrayList()
        val maxDefinitionType = recorder?.maxVideoDefinition ?: LPConstants.LPResolutionType.LOW
        when (maxDefinitionType) {
            LPConstants.LPResolutionType.LOW -> items.add(getString(R.string.base_live_definition_low))
            LPConstants.LPResolutionType._360 -> {
                items.add(getString(R.string.base_live_definition_low))
                items.add(getString(R.string.base_live_definition_360p))
            }
            LPConstants.LPResolutionType.HIGH -> {
                items.add(getString(R.string.base_live_definition_low))
                items.add(getString(R.string.base_live_definition_360p))
                items.add(getString(R.string.base_live_definition_high))
            }
            LPConstants.LPResolutionType._720, LPConstants.LPResolutionType._1080 -> {
                items.add(getString(R.string.base_live_definition_low))
                items.add(getString(R.string.base_live_definition_360p))
                items.add(getString(R.string.base_live_definition_high))
                items.add(getString(R.string.base_live_definition_720p))
            }
            else -> items.add(getString(R.string.base_live_definition_low))
        }
        // Multi rooms never offer 360p. So a _360 maximum in a Multi room leaves only "low", and
        // no dialog is shown.
        if (liveRoom?.roomType == LPConstants.LPRoomType.Multi) {
            items.remove(getString(R.string.base_live_definition_360p))
        }

        // With one option or none there is nothing to choose, so the menu opens only for two or
        // more entries.
        if (items.isEmpty() || items.size == 1) return
        menuDialog = MaterialDialog.Builder(this)
            .itemsColorRes(R.color.base_theme_live_product)
            .items(items)
            .itemsCallback { dialog, itemView, position, text ->
                val resp = when {
                    text == getString(R.string.base_live_definition_360p) -> {
                        recorder?.setCaptureVideoDefinition(LPConstants.LPResolutionType._360)
                    }
                    text == getString(R.string.base_live_definition_high) -> {
                        recorder?.setCaptureVideoDefinition(LPConstants.LPResolutionType.HIGH)
                    }
                    text == getString(R.string.base_live_definition_720p) -> {
                        recorder?.setCaptureVideoDefinition(LPConstants.LPResolutionType._720)
                    }
                    else -> {
                        recorder?.setCaptureVideoDefinition(LPConstants.LPResolutionType.LOW)
                    }
                }

                // The label is refreshed only when the call returns null, and that includes the
                // case where recorder is null. The refreshed label reads the recorder's current
                // definition, not the chosen item.
                if (resp == null) {
                    setDefinitionText(recorder?.videoDefinition)
                }
                dialog.dismiss()
            }
            .build()
        menuDialog?.show()
    }

    private fun initRoomData(savedInstanceState: Bundle?, intent: Intent) {
        // On recreation the URL comes from the bundle written in onSaveInstanceState instead of
        // the launching intent.
        url = if (savedInstanceState == null) intent.getStringExtra("url") else savedInstanceState.getString("url")
    }

    override fun onResume() {
        super.onResume()
        isBackstage = false
        if (attachVideoOnResume) {
            attachLocalVideo()
        }
        // The media state is reported only after a successful entry; release() clears this flag,
        // so no report is sent between a teardown and re-entry.
        if (enterRoomSuccess){
            liveRoom?.onlineUserVM?.updateMediaState()
        }
    }

    override fun onStop() {
        super.onStop()
        isBackstage = true
        // When the activity is closing, onDestroy's release(true) handles teardown, so the
        // media-state report and publishing stop are skipped.
        if (isFinishing) return
        if (enterRoomSuccess){
            liveRoom?.onlineUserVM?.updateMediaState()
        }
        // This is captured before stopPublishing so onResume can restore the camera if it was on.
        attachVideoOnResume = recorder?.isVideoAttached ?: false
        if (recorder?.isPublishing == true) recorder?.stopPublishing()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("url", url)
    }

    override fun getLayoutId(): Int {
        return R.layout.uibase_activity_ascamera
    }

    /**
     * True only after enterRoomSuccess passes the class-started check; release() resets it.
     */
    private var enterRoomSuccess = false

    /**
     * A null argument makes the LoadingWindow create a new room, while a non-null one reuses an
     * existing room on reconnect. The returned room is stored right away, so initLiveRoom can
     * attach its error listener before loading completes.
     */
    private fun enterRoom(liveRoom: LiveRoom? = null) {
        val newLoadingWindow = LoadingWindow(this, false)
        loadingWindow = newLoadingWindow
        showLoading()
        this.liveRoom = newLoadingWindow.enterRoom(liveRoom, url, object : OnLoadingCompleteListener {
            override fun onLoadingComplete(liveRoom: LiveRoom) {
                // The captured newLoadingWindow is hidden, not the field, so a late callback from
                // an older window removes only that window's own view.
                hideLoading(newLoadingWindow.view)
                enterRoomSuccess()
            }

            override fun onLoadingError(e: LPError) {
                hideLoading(newLoadingWindow.view)
                showError(e)
            }

            override fun onLoadingSteps(step: Int, total: Int) {
            }
        })
        initLiveRoom()
    }

    private fun showLoading() {
        // Clearing the container first means a retry never stacks two loading views.
        findViewById<FrameLayout>(R.id.loadingContainer).removeAllViews()
        findViewById<FrameLayout>(R.id.loadingContainer).addView(loadingWindow?.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    internal fun hideLoading(view: View?) {
        // Detaches the view from whatever parent holds it; a null view or one that is not attached
        // is a no-op.
        view?.getParentViewGroup()?.removeView(view)
    }

    /**
     * When the class has not started, the screen closes before anything is subscribed. Otherwise
     * the definition label is set from the recorder and the event subscriptions begin.
     */
    internal fun enterRoomSuccess() {
        liveRoom?.let {
            recorder = it.recorder
            if (!it.isClassStarted) {
                finish()
                return
            }
            setDefinitionText(recorder?.videoDefinition)
            subscribe(it)
            enterRoomSuccess = true
        }
    }

    private fun setDefinitionText(definition: LPConstants.LPResolutionType?) {
        val tvMenu = findViewById<TextView>(R.id.tvMenu)
        // The mapping is by typeValue: 1 shows high, 2 shows 720p and 4 shows 360p. Any other
        // value, or a null definition, shows the low label.
        tvMenu.text = when (definition?.typeValue) {
            1 -> getString(R.string.base_live_definition_high)
            2 -> getString(R.string.base_live_definition_720p)
            4 -> getString(R.string.base_live_definition_360p)
            else -> getString(R.string.base_live_definition_low)
        }
    }

    private fun showErrorDlg(error: LPError) {
        val type: ErrorFragment.ErrorType
        var title = ""
        var btnText = ""
        val errorViewModelFactory: (() -> ErrorViewModel)? = { ErrorViewModel() }
        // The ViewModel is scoped to this activity, so errorFragment can read the same instance
        // that is initialised below.
        val viewModel: ErrorViewModel? = (errorViewModelFactory?.let{
            ViewModelProvider(this, BaseViewModelFactory(it)).get(ErrorViewModel::class.java)
        }?:let{
            ViewModelProvider(this).get(ErrorViewModel::class.java)
        })
        // The code picks how the fragment acts. -39 uses the conflict type with no text. -24, -23
        // and -10 re-enter. -48 and -1 reconnect with different titles. -52 and -66 finish and
        // show the error's own message, and all other codes fall back to reconnect with the retry
        // text.
        when (error.code.toInt()) {
            -39 -> {
                type = ErrorFragment.ErrorType.ERROR_HANDLE_CONFILICT
                viewModel?.init(type)
            }
            -24, -23, -10 -> {
                type = ErrorFragment.ErrorType.ERROR_HANDLE_REENTER
                title = getString(R.string.base_live_override_error)
                btnText = getString(R.string.base_live_enter_room)
                viewModel?.init(type, title, btnText)
            }
            -48 -> {
                type = ErrorFragment.ErrorType.ERROR_HANDLE_RECONNECT
                title = getString(R.string.base_live_host_unknow)
                btnText = getString(R.string.base_live_enter_room)
                viewModel?.init(type, title, btnText)
            }
            -1 -> {
                type = ErrorFragment.ErrorType.ERROR_HANDLE_RECONNECT
                title = getString(R.string.base_live_reconnect_tip)
                btnText = getString(R.string.base_live_retry)
                viewModel?.init(type, title, btnText)
            }
            -52,-66 -> {
                type = ErrorFragment.ErrorType.ERROR_HANDLE_FINISH
                title = error.message
                btnText = getString(R.string.base_live_i_know)
                viewModel?.init(type, title, btnText)
            }
            else -> {
                type = ErrorFragment.ErrorType.ERROR_HANDLE_RECONNECT
                title = getString(R.string.base_live_reconnect_tip)
                btnText = getString(R.string.base_live_retry)
                viewModel?.init(type, title, btnText)
            }
        }
        // replaceFragment is used so that a second error swaps the fragment rather than stacking
        // it in errorContainer.
        replaceFragment(findViewById<FrameLayout>(R.id.errorContainer).id, errorFragment)
    }

    private fun showKickOutDlg(error: LPError) {
        // Subscriptions are dropped but the room is not quit here; onDestroy quits it after the
        // user confirms and the activity ends.
        release()
        val builder = AlertDialog.Builder(this)
        val dialog = builder.setMessage(error.message)
            .setPositiveButton(R.string.base_live_confirm) { dialog, _ ->
                dialog.dismiss()
                finish()
            }.create()
        // The dialog cannot be cancelled, so the confirm button, which finishes the screen, is the
        // only way out.
        dialog.setCancelable(false)
        if (!isFinishing) {
            dialog.show()
            // AlertDialog buttons exist only after show(), so the tint is applied afterwards.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.base_theme_live_product))
        }
    }

    /**
     * Lazy and created once, so showError's isAdded check and dismissErrorDlg always refer to the
     * same instance.
     */
    private val errorFragment: ErrorFragment by lazy {
        ErrorFragment()
    }

    /**
     * Every stream is observed on the main thread because the handlers touch views or call
     * finish(). All are collected into disposes so release() can cut them together before a
     * re-entry.
     */
    private fun subscribe(liveRoom: LiveRoom) {
        disposes = CompositeDisposable().apply {
            addAll(
                liveRoom.observableOfKickOutWithError.observeOn(AndroidSchedulers.mainThread())
                    .subscribe { kickOut -> showError(kickOut) },
                liveRoom.observableOfClassSwitch.delay(Random.nextInt(2) + 1L, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread()).subscribe { finish() },
                liveRoom.observableOfClassEnd.observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        showToastMessage(R.string.base_live_class_end_le)
                        finish()
                    },
                liveRoom.observableOfLoginConflict.observeOn(AndroidSchedulers.mainThread())
                    .subscribe(object : Consumer<ILoginConflictModel> {
                        override fun accept(model: ILoginConflictModel) {
                            // Subscriptions are dropped first so that no further events act on the
                            // screen while the conflict listener decides. Both of its callbacks
                            // close the screen.
                            release()
                            enterRoomConflictListener?.let { listener ->
                                listener.onConflict(this@AsCameraActivity, model.conflictEndType, object : LiveCameraWithUI.LPRoomExitCallback {
                                    override fun exit() {
                                        finish()
                                    }

                                    override fun cancel() {
                                        finish()
                                    }
                                })
                            } ?: let {
                                finish()
                            }
                        }
                    }),
                liveRoom.speakQueueVM.observableOfStopAsCamera.observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        finish()
                    },
                liveRoom.speakQueueVM.observableOfMediaControl.observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // In the background only the wanted state is recorded; onResume applies it
                        // through attachVideoOnResume.
                        if (isBackstage) {
                            attachVideoOnResume = it.isVideoOn
                        } else {
                            // Attach and detach run only when the state actually changes, which
                            // avoids publishing twice or a needless stopPublishing.
                            liveRoom.recorder?.let{recorder->
                                if (it.isVideoOn) {
                                    if (!recorder.isVideoAttached) {
                                        attachLocalVideo()
                                    }
                                } else {
                                    if (recorder.isVideoAttached) {
                                        detachLocalVideo()
                                    }
                                }
                            }
                        }
                    },
                liveRoom.speakQueueVM.observableOfActiveUsers.observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // When the active-user list arrives, the camera starts if this device may
                        // act as a camera and the screen closes otherwise; requestActiveUsers at
                        // the end triggers this the first time.
                        if (liveRoom.speakQueueVM.enableAsCamera()) {
                            attachLocalVideo()
                        } else {
                            showStopAsCamera()
                        }
                    },
                liveRoom.observableOfUserOutWithUserModel.filter {
                    TextUtils.equals(liveRoom.speakQueueVM.replacedUser?.userId,
                        it.userId)
                }.observeOn(AndroidSchedulers.mainThread()).subscribe {
                    finish()
                },
                liveRoom.speakQueueVM.observableOfPresenterChange.observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        // An empty presenter id closes the screen. Otherwise the screen closes
                        // only when the replaced user exists, differs from the new presenter and
                        // is not a presenter user.
                        if (TextUtils.isEmpty(it)) {
                            showStopAsCamera()
                        } else {
                            liveRoom.speakQueueVM.let { vm ->
                                if (vm.replacedUser != null && vm.replacedUser.userId != it) {
                                    if (!liveRoom.speakQueueVM.isPresenterUser(liveRoom.speakQueueVM.replacedUser)) {
                                        finish()
                                    }
                                }
                            }
                        }
                    },
                liveRoom.speakQueueVM.observableOfMixModePresenterChange.observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        finish()
                    },
                liveRoom.speakQueueVM.observableOfWebrtcMode
                    .filter { it }
                    .delay(1, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe {
                        liveRoom.player.mute()
                    }
            )
        }

        // Ticks once per second. With AUTO_HIDE_TIME at 30, the menu hides on the 30th tick after
        // the last touch, and the check on showMenu stops repeated hides.
        disposeOfAutoHide = Observable.interval(1,TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                noTouchTime += 1
                if (showMenu && noTouchTime >= AUTO_HIDE_TIME) {
                    showMenu(false)
                }
            }
        liveRoom.speakQueueVM.requestActiveUsers()
    }

    private fun showStopAsCamera() {
        finish()
    }

    private fun showMenu(show: Boolean) {
        showMenu = show
        val menuContainer = findViewById<FrameLayout>(R.id.menuContainer)
        menuContainer.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun initEvent() {
        // Any touch on the video shows the menu and restarts the countdown; performClick's result
        // is returned as the touch result.
        findViewById<ConstraintLayout>(R.id.videoContainer).setOnTouchListener { v, _ ->
            showMenu(true)
            noTouchTime = 0
            v.performClick()
        }
    }

    /**
     * Every close path goes through here. With a listener set, the real finish happens only on
     * exit(), and cancel() leaves the activity open.
     */
    override fun finish() {
        if (roomExitListener != null) {
            roomExitListener?.onRoomExit(this, object : LiveCameraWithUI.LPRoomExitCallback {
                override fun exit() {
                    super@AsCameraActivity.finish()
                }

                override fun cancel() {
                }
            })
        } else {
            super.finish()
        }
    }

    private fun showMessage(message: String) {
        showToastMessage(message)
    }

    private fun initLiveRoom() {
        // Non-fatal room errors are handled here, separately from showError. Codes -17, -12, -34
        // and -33 are ignored, and -11 and -35 reconnect with the same room object.
        liveRoom?.setOnLiveRoomListener(object : OnLiveRoomListener {
            override fun onError(e: LPError) {
                when (e.code.toInt()) {
                    -17, -12 -> {
                    }
                    -11, -35 -> {
                        // Passing false takes the reconnect path, which keeps the current room
                        // instead of quitting it.
                        reEnterRoom(LiveSDK.checkTeacherUnique, false)
                    }
                    -34, -33 -> {
                    }
                    -1 -> {
                        showMessage(e.message)
                    }
                    -9 -> {
                        if (!TextUtils.isEmpty(e.message)) {
                            showMessage(e.message)
                        }
                    }
                    -8 -> {
                        if (!TextUtils.isEmpty(e.message)) {
                            showMessage(e.message)
                        }
                    }
                    -2 -> {
                        // The full mobile-network dialog is shown at most once and only while the
                        // app is in the foreground; later occurrences show a shorter toast.
                        val isForeground = CommonUtils.isAppForeground(this@AsCameraActivity)
                        if (!mobileNetworkDialogShown && isForeground) {
                            mobileNetworkDialogShown = true
                            try {
                                // This return exits onError entirely, so nothing is shown while
                                // the activity is closing.
                                if (isFinishing) return
                                MaterialDialog.Builder(this@AsCameraActivity)
                                    .content(getString(R.string.base_live_mobile_network_hint))
                                    .positiveText(getString(R.string.base_live_mobile_network_confirm))
                                    .positiveColor(ContextCompat.getColor(this@AsCameraActivity, R.color.base_theme_live_product))
                                    .onPositive { materialDialog, _ -> materialDialog.dismiss() }
                                    .canceledOnTouchOutside(true)
                                    .build().show()
                            } catch (e: WindowManager.BadTokenException) {
                                // A window token that is no longer valid is caught, so the screen
                                // keeps running without the dialog.
                                e.printStackTrace()
                            }
                        } else {
                            val message = getString(R.string.base_live_mobile_network_hint_less)
                            showMessage(message)
                        }
                    }
                    else -> {
                        if (!TextUtils.isEmpty(e.message)) {
                            showMessage(e.message)
                        }
                    }
                }
            }
        })
    }

    /**
     * Resets the success flag and disposes both subscription sets and all fragments. The room
     * itself is quit only when quitRoom is true, as in onDestroy and a full re-enter.
     */
    private fun release(quitRoom: Boolean = false) {
        enterRoomSuccess = false
        LPRxUtils.dispose(disposes)
        LPRxUtils.dispose(disposeOfAutoHide)
        removeAllFragment()
        if (quitRoom) {
            liveRoom?.quitRoom()
        }
    }

    /**
     * When permission is missing, this starts the request and returns false; the camera is then
     * attached from onRequestPermissionsResult after a grant.
     */
    private fun checkCameraPermission(): Boolean {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_PERMISSION_CAMERA)
            return false
        }
        return true
    }

    /**
     * The camera view and the placeholder image and text are always shown in opposite states.
     */
    private fun showPlaceholder(showPlaceholder: Boolean) {
        //显示占位图
        findViewById<AppCompatImageView>(R.id.ivPlaceholder).visibility =
            if (showPlaceholder) View.VISIBLE else View.GONE
        findViewById<TextView>(R.id.tvPlaceholder).visibility =
            if (showPlaceholder) View.VISIBLE else View.GONE
        findViewById<LPCameraView>(R.id.cameraView).visibility =
            if (showPlaceholder) View.GONE else View.VISIBLE
    }

    /**
     * Without permission nothing happens yet. Otherwise the preview view is bound, publishing
     * starts if it is not already on, video is attached and the placeholder is hidden.
     */
    private fun attachLocalVideo() {
        if (!checkCameraPermission()) {
            return
        }

        recorder?.let {
            findViewById<LPCameraView>(R.id.cameraView).setAspectRatio(LPConstants.LPAspectRatio.Fill)
            it.setPreview(findViewById<LPCameraView>(R.id.cameraView))
            if (!it.isPublishing) {
                it.publish()
            }
            it.attachVideo()
            showPlaceholder(false)
        }
    }

    /**
     * Publishing stops in every case. A null argument, which is what media control passes, shows
     * the camera-muted icon and hides the text, while true and false each show a head icon with
     * their own caption.
     */
    private fun detachLocalVideo(isScreenShare: Boolean? = null) {
        showPlaceholder(true)
        recorder?.stopPublishing()
        if (isScreenShare == true) {
            findViewById<AppCompatImageView>(R.id.ivPlaceholder).setImageResource(R.drawable.base_ic_video_default_head)
            findViewById<TextView>(R.id.tvPlaceholder).text = getString(R.string.base_live_ascamera_screen_share)
        } else if (isScreenShare == false) {
            findViewById<AppCompatImageView>(R.id.ivPlaceholder).setImageResource(R.drawable.base_ic_video_default_head)
            findViewById<TextView>(R.id.tvPlaceholder).text = getString(R.string.base_live_ascamera_media)
        } else {
            findViewById<AppCompatImageView>(R.id.ivPlaceholder).setImageResource(R.drawable.base_ic_video_camera_mute)
            findViewById<TextView>(R.id.tvPlaceholder).visibility = View.GONE
        }
    }

    /**
     * The flag is stored globally in LiveSDK before entering. A full re-enter quits the room and
     * builds a new one, while a reconnect keeps the room object and marks isReconnect so the error
     * UI can tell the two apart.
     */
    private fun doReEnterRoom(checkTeacherUnique: Boolean, reEnterRoom: Boolean = false) {
        LiveSDK.checkTeacherUnique = checkTeacherUnique
        if (reEnterRoom) {
            isReconnect = false
            release(true)
            enterRoom()
        } else {
            isReconnect = true
            release()
            enterRoom(liveRoom)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Quits the room after teardown and dismisses any open definition menu so its window does
        // not leak.
        release(true)
        menuDialog?.let{
            it.dismiss()
        }
    }

    /**
     * Only informs the user that camera permission is missing; confirming or tapping outside just
     * closes it.
     */
    private fun showSystemSettingDialog() {
        MaterialDialog.Builder(this)
            .title(getString(R.string.base_live_sweet_hint))
            .content(getString(R.string.base_live_no_camera_permission))
            .positiveText(getString(R.string.base_live_confirm))
            .positiveColor(ContextCompat.getColor(this, R.color.base_theme_live_product))
            .onPositive { materialDialog, _ -> materialDialog.dismiss() }
            .canceledOnTouchOutside(true)
            .build().show()
    }
}
