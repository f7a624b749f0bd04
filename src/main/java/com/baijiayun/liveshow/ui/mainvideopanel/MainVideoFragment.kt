/*
 * Drives the main video area of a live room and its overlays: a start-class button, a tip text, a
 * placeholder icon and a loading spinner. A user whose type is Teacher sees their own camera
 * preview and stream, and every other user sees the remote media reported by speakQueueVM. Nothing
 * happens until routerViewModel.actionNavigateToMain emits true. That calls initSuccess, which
 * takes the recorder and player from the live room and wires the LiveData observers and Rx
 * subscriptions. Remote media goes through notifyRemoteView, and the local camera goes through
 * startLocalVideo and stopLocalVideo. onStop saves the attach state in isAttached, onResume
 * restores it, and onDestroyView tears the wiring down.
 */
package com.baijiayun.liveshow.ui.mainvideopanel

import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.models.imodels.IMediaModel
import com.baijiayun.livecore.models.imodels.IUserModel
import com.baijiayun.livecore.wrapper.LPPlayer
import com.baijiayun.livecore.wrapper.LPRecorder
import com.baijiayun.livecore.wrapper.impl.LPCameraView
import com.baijiayun.livecore.wrapper.impl.LPVideoView
import com.baijiayun.livecore.wrapper.listener.LPPlayerListener
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.BasePadFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/**
 *  des:主视频
 **/
class MainVideoFragment : BasePadFragment() {
    /**
     * Created on the first showLoading and registered with the player once. onDestroyView
     * unregisters it and nulls it, so a later showLoading registers a fresh one.
     */
    private var loadingListener: LoadingListener? = null
    /**
     * Loaded on the first showLoading with a linear interpolator, then reused for every later
     * show.
     */
    private var loadingViewAnimation: Animation? = null
    /**
     * Holds the media model most recently passed to notifyRemoteView.
     */
    private var mediaModel: IMediaModel? = null
    /**
     * Holds the Rx subscriptions made in initSuccess. onDestroyView calls clear rather than
     * dispose, so the container stays usable if initSuccess runs again.
     */
    private val disposes by lazy { CompositeDisposable() }
    /**
     * Written in onStop from recorder.isVideoAttached and read in onResume to decide whether to
     * re-attach the camera.
     */
    private var isAttached = false
    /**
     * Both player and recorder stay null until initSuccess runs, which is why every use goes
     * through a safe call.
     */
    private var player: LPPlayer? = null
    private var recorder: LPRecorder? = null

    /**
     * Kept as a single instance so that onDestroyView can remove the same observer that
     * observeActions registered. Only true triggers initSuccess, while false and null are ignored.
     */
    private val navigateToMainObserver: Observer<Boolean> by lazy {
        Observer { t ->
            if (t == true) {
                initSuccess()
            }
        }
    }

    override fun observeActions() {
        // observeForever is not tied to any lifecycle, so the observer stays active until
        // onDestroyView removes it by hand.
        routerViewModel.actionNavigateToMain.observeForever(navigateToMainObserver)
    }

    /**
     * Needs the fragment view to exist, because it calls requireView and observes with
     * viewLifecycleOwner. It passes false to setPlayTcpWitIjk before any playback starts.
     */
    internal fun initSuccess() {
        recorder = routerViewModel.liveRoom.recorder
        player = routerViewModel.liveRoom.player
        player?.setPlayTcpWitIjk(false)

        requireView().findViewById<Button>(R.id.btStartClass).setOnClickListener {
            //开始上课
            routerViewModel.liveRoom.requestClassStart()
        }
        //直播状态显示
        if (routerViewModel.liveRoom.isTeacher && !routerViewModel.liveRoom.isClassStarted) {
            //老师且未上课时显示开始上课
            requireView().findViewById<Button>(R.id.btStartClass).visibility = View.VISIBLE
            // Only the teacher-before-class case is set here. Otherwise the button and tip keep
            // their layout state until isClassStarted emits.
            requireView().findViewById<TextView>(R.id.tvTip).visibility = View.GONE
        }
        // Teachers and assistants get bjls_ic_video_leave, and every other user gets
        // bjls_ic_video_leave_stu.
        requireView().findViewById<AppCompatImageView>(R.id.ivEmptyHolderIcon).setImageDrawable(ContextCompat.getDrawable(requireContext(), if (routerViewModel.liveRoom.isTeacherOrAssistant) R.drawable.bjls_ic_video_leave else R.drawable.bjls_ic_video_leave_stu))
        routerViewModel.isClassStarted.observe(viewLifecycleOwner
        ) { isStart ->
            if (isStart == true) {
                if (routerViewModel.liveRoom.currentUser.type == LPConstants.LPUserType.Teacher) {
                    // Without camera and mic permission, nothing is started here. The camera can
                    // still start later through notifyLocalPlayableChanged or
                    // notifyLocalVideoChanged.
                    if (checkCameraAndMicPermission()) {
                        startLocalVideo()
                        recorder?.attachAVideo()
                    }
                }
                requireView().findViewById<Button>(R.id.btStartClass).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.tvTip).visibility = View.VISIBLE
            } else {
                if (routerViewModel.liveRoom.currentUser.type == LPConstants.LPUserType.Teacher) {
                    // Only detaches the preview; the stream is not unpublished here.
                    stopLocalVideo()
                }
                if (routerViewModel.liveRoom.isTeacherOrAssistant) {
                    requireView().findViewById<Button>(R.id.btStartClass).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tvTip).visibility = View.GONE
                } else {
                    requireView().findViewById<Button>(R.id.btStartClass).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tvTip).visibility = View.VISIBLE
                }
            }
        }
        // A value of null for isClassStarted does not equal false, so it takes the started branch.
        // For example, with the class started and teacher null, the tip reads "主播不在，请稍等".
        routerViewModel.isTeacherIn.observe(viewLifecycleOwner
        ) { teacher: IUserModel? ->
            if (routerViewModel.isClassStarted.value == false) {
                requireView().findViewById<TextView>(R.id.tvTip).text = "直播已结束"
                if (routerViewModel.liveRoom.isTeacherOrAssistant) {
                    requireView().findViewById<AppCompatImageView>(R.id.ivEmptyHolderIcon).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bjls_ic_video_leave))
                }
            } else {
                if (routerViewModel.liveRoom.isTeacherOrAssistant) {
                    requireView().findViewById<AppCompatImageView>(R.id.ivEmptyHolderIcon).setImageDrawable(ContextCompat.getDrawable(requireContext(), R.drawable.bjls_ic_video_leave_stu))
                }
                requireView().findViewById<TextView>(R.id.tvTip).text = if (teacher != null) "主播未开摄像头" else "主播不在，请稍等"
            }
        }
        //状态监听
        if (routerViewModel.liveRoom.currentUser.type != LPConstants.LPUserType.Teacher) {
            // Only non-teacher users follow remote media. Each active user is passed to
            // notifyRemoteView in list order, so the last item in the list decides what the view
            // shows. observeOn(mainThread) is needed because notifyRemoteView touches views.
            disposes.add(routerViewModel.liveRoom.speakQueueVM.observableOfActiveUsers
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { list ->
                        for (item in list) {
                            notifyRemoteView(item)
                        }
                    }
            )
            //收到媒体发布，更新视图
            disposes.add(routerViewModel.liveRoom.speakQueueVM.observableOfMediaPublish
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { media ->
                        notifyRemoteView(media)
                    }
            )
        }
        // Any non-null pair starts the camera and attaches both audio and video. The two Booleans
        // themselves are not read.
        routerViewModel.notifyLocalPlayableChanged.observe(viewLifecycleOwner
        ) { data: Pair<Boolean, Boolean>? ->
            if (data != null) {
                startLocalVideo()
                recorder?.attachAVideo()
            }
        }
        // Like the observer above, but it attaches video only.
        routerViewModel.notifyLocalVideoChanged.observe(viewLifecycleOwner
        ) { data: Boolean? ->
            if (data != null) {
                startLocalVideo()
                recorder?.attachVideo()
            }
        }
        //获取正在发言的学生信息
        routerViewModel.liveRoom.speakQueueVM.requestActiveUsers()
    }


    /**
     * Picks one of three cases: video on, else audio on, else neither. Each case first calls
     * playAVClose for the same mediaId, so an earlier playback of that id does not overlap the new
     * one.
     */
    private fun notifyRemoteView(mediaModel: IMediaModel) {
        this.mediaModel = mediaModel
        if (mediaModel.isVideoOn) {
            requireView().findViewById<LPVideoView>(R.id.videoView).visibility = View.VISIBLE
            requireView().findViewById<LPCameraView>(R.id.cameraView).visibility = View.GONE
            requireView().findViewById<LPVideoView>(R.id.videoView).setZOrderMediaOverlay(true)
            requireView().findViewById<LPVideoView>(R.id.videoView).setAspectRatio(LPConstants.LPAspectRatio.Fill)
            requireView().findViewById<LPVideoView>(R.id.videoView).setMixModeAspectRatio(LPConstants.LPAspectRatio.Fill)
            // The loading view stays up until LoadingListener.onReadyToPlay calls hideLoading. It is
            // shown before playing, as the player may be ready at once.
            showLoading()
            player?.playAVClose(mediaModel.mediaId)
            // Remote video is always requested at 720P.
            player?.playVideo(mediaModel.mediaId, requireView().findViewById<LPVideoView>(R.id.videoView), LPConstants.VideoDefinition._720P)
            requireView().findViewById<LPVideoView>(R.id.videoView).setWaterMarkVisibility(View.INVISIBLE)
        } else if (mediaModel.isAudioOn) {
            // There is no video to wait for, so the loading view is hidden right away.
            requireView().findViewById<LPVideoView>(R.id.videoView).visibility = View.GONE
            requireView().findViewById<LPCameraView>(R.id.cameraView).visibility = View.GONE
            player?.playAVClose(mediaModel.mediaId)
            player?.playAudio(mediaModel.mediaId)
            hideLoading()
        } else {
            requireView().findViewById<LPVideoView>(R.id.videoView).visibility = View.GONE
            requireView().findViewById<LPCameraView>(R.id.cameraView).visibility = View.GONE
            player?.playAVClose(mediaModel.mediaId)
            hideLoading()
        }
    }

    /**
     * Shows the camera view in place of the remote view and publishes only when not already
     * publishing, so repeated calls do not publish twice. It does not attach anything itself;
     * every caller follows it with attachAVideo or attachVideo.
     */
    private fun startLocalVideo() {
        requireView().findViewById<LPCameraView>(R.id.cameraView).visibility = View.VISIBLE
        requireView().findViewById<LPVideoView>(R.id.videoView).visibility = View.GONE
        requireView().findViewById<LPCameraView>(R.id.cameraView).setZOrderMediaOverlay(true)
        requireView().findViewById<LPCameraView>(R.id.cameraView).setAspectRatio(LPConstants.LPAspectRatio.Fill)
        recorder?.let {
            //挂载视频
            it.setPreview(requireView().findViewById<LPCameraView>(R.id.cameraView))
            //打开美颜
            it.openBeautyFilter()
            //开始推流
            if (!it.isPublishing) {
                it.publish()
            }
        }
    }

    /**
     * Hides the preview and detaches video. Publishing is left running.
     */
    private fun stopLocalVideo() {
        requireView().findViewById<LPCameraView>(R.id.cameraView).visibility = View.GONE
        //取消挂载视频
        recorder?.detachVideo()
    }

    override fun onResume() {
        super.onResume()
        // For example, a teacher with the camera attached who leaves the app gets isAttached set
        // to true in onStop. On returning, the preview is rebuilt here and video is re-attached.
        if (isAttached) {//恢复停止前的视频挂载状态
            startLocalVideo()
            recorder?.attachVideo()
        }
    }

    override fun onStop() {
        super.onStop()
        // While the activity is finishing, the state is not recorded and the video is not
        // detached.
        if (activity != null && activity!!.isFinishing) {
            return
        }
        isAttached = recorder?.isVideoAttached == true
        stopLocalVideo()
    }

    /**
     * Only onReadyToPlay does anything, and it hides the loading view for any id, not just the one
     * shown.
     */
    inner class LoadingListener : LPPlayerListener {
        override fun onPlayAudioSuccess(id: String) {}
        override fun onPlayVideoSuccess(id: String) {}
        override fun onPlayClose(id: String) {}
        override fun onStreamConnectionChange(mediaId: String, isConnected: Boolean) {}
        override fun onReadyToPlay(id: String) {
            hideLoading()
        }
    }

    /**
     * Registers the listener before playback starts so that readiness can hide the spinner, then
     * shows the container and spins the loading icon.
     */
    private fun showLoading() {
        if (loadingListener == null) {
            loadingListener = LoadingListener()
            player?.addPlayerListener(loadingListener)
        }
        requireView().findViewById<LinearLayout>(R.id.loadingVideoContainer).visibility = View.VISIBLE
        if (loadingViewAnimation == null) {
            loadingViewAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.bjls_live_video_loading)
            loadingViewAnimation?.interpolator = LinearInterpolator()
        }
        requireView().findViewById<ImageView>(R.id.ivLoading).startAnimation(loadingViewAnimation)
    }

    /**
     * Cancels the animation and also clears it from the icon, so the spinner stops and is hidden.
     * It also keeps the video watermark invisible.
     */
    fun hideLoading() {
        requireView().findViewById<LinearLayout>(R.id.loadingVideoContainer).visibility = View.GONE
        loadingViewAnimation?.cancel()
        requireView().findViewById<ImageView>(R.id.ivLoading).clearAnimation()
        requireView().findViewById<LPVideoView>(R.id.videoView).setWaterMarkVisibility(View.INVISIBLE)
    }

    override fun init(view: View) {
        // Clearing the container first means a repeated init replaces the placeholder instead of
        // stacking a second copy.
        requireView().findViewById<FrameLayout>(R.id.placeHolderContainer).removeAllViews()
        requireView().findViewById<FrameLayout>(R.id.placeHolderContainer).addView(View.inflate(requireContext(), R.layout.bjls_layout_placeholder, null))
    }

    override fun getLayoutId(): Int {
        // The layout must contain every view id used here, because each requireView().findViewById
        // call expects its view to exist.
        return R.layout.bjls_main_video
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops Rx callbacks before the view goes away, since they would otherwise call
        // requireView on a destroyed view.
        disposes.clear()
        player?.removePlayerListener(loadingListener)
        loadingListener = null
        // Without this removal, the forever observer would keep the fragment reachable and could
        // call initSuccess with no view.
        routerViewModel.actionNavigateToMain.removeObserver(navigateToMainObserver)
    }

    companion object {
        /**
         * Takes no arguments; all its data comes from routerViewModel.
         */
        fun newInstance(): MainVideoFragment {
            return MainVideoFragment()
        }
    }
}
