/*
 * Keeps the tiles in step with the room's speak queue. onRoomActive subscribes to the queue's list
 * of active users and to its media-publish events, and sends both through onMediaPublish. That
 * method seats or plays a user while either stream is on and removes the tile otherwise. New tiles
 * go in at index mSpeakVideos.size(). The teacher placeholder is removed when a teacher's tile
 * appears and restored when that tile leaves. BaseLayer clears the subscriptions when the room
 * goes inactive.
 */
package com.baijiayun.groupclassui.layer;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baijiayun.groupclassui.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.livecore.wrapper.impl.LPCameraView;
import com.baijiayun.livecore.wrapper.impl.LPVideoView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * The seats: one tile per user on stage, from the speak queue, with the current user's camera
 * (the recorder's preview) or a remote user's video (the player). Children 0..n-1 are the tiles,
 * then the teacher's placeholder if any. A granted seat request puts the current user on stage.
 */
public class SeatLayer extends BaseLayer {
    /**
     * isBoardLayout reads this mode, so it decides whether the teacher placeholder is shown.
     */
    protected LPConstants.StudyRoomMode studyRoomMode = LPConstants.StudyRoomMode.SelfStudy;
    protected LiveRoom mLiveRoom;
    /**
     * Holds at most one entry per user, because onMediaPublish removes any earlier entry with the
     * same id before adding.
     */
    protected List<IMediaModel> mSpeakList = new ArrayList<>();
    /** The tiles by user id. */
    protected Map<String, View> mSpeakVideos = new LinkedHashMap<>();
    protected int maxSpeakers;
    /**
     * Lets addEmptyView add only one placeholder, and removeEmptyView remove only a placeholder
     * that is actually a child.
     */
    protected boolean hasPlaceHolder;
    private View placeholder;
    /**
     * The recorder's preview. It is replaced when it already has a parent, because a view can have
     * only one parent.
     */
    private LPCameraView cameraView;
    private VideoDragLayer videoDragLayer;

    public SeatLayer(Context context) {
        super(context);
    }

    public SeatLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeatLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onRoomActive() {
        super.onRoomActive();
        // Requires the layer's context to be a RouterListener; otherwise router is null here.
        mLiveRoom = router.getLiveRoom();
        maxSpeakers = mLiveRoom.getMaxActiveUsers();
        SpeakQueueVM queue = mLiveRoom.getSpeakQueueVM();
        // Replays the whole active-user list through onMediaPublish; a user who is already seated
        // keeps the same tile and only has their media played again.
        compositeDisposable.add(queue.getObservableOfActiveUsers().observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> {
                    for (IMediaModel media : list) {
                        onMediaPublish(media);
                    }
                }));
        compositeDisposable.add(queue.getObservableOfMediaPublish().observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onMediaPublish));
        // A refusal goes to the onActiveUserDeny hook. A grant matters only when it is for the
        // current user, who then goes on stage.
        compositeDisposable.add(mLiveRoom.getOnlineUserVM().getObservableOfActiveUserAddResult().observeOn(AndroidSchedulers.mainThread())
                .subscribe(result -> {
                    if (!result.agree) {
                        onActiveUserDeny(result);
                    } else if (isCurrentUser(result.user)) {
                        onStage();
                    }
                }));
        // Sent after the subscriptions above, so the reply has a subscriber when it arrives.
        queue.requestActiveUsers();
        if (autoOnStage()) {
            onStage();
        }
        addEmptyView();
    }

    private boolean isCurrentUser(IUserModel user) {
        return user.getUserId().equals(mLiveRoom.getCurrentUser().getUserId());
    }

    private void onMediaPublish(IMediaModel media) {
        String userId = media.getUser().getUserId();
        // Drops the user's earlier entry first. For example, a user who turns audio off while
        // video stays on has the entry replaced by the new media instead of being listed twice.
        mSpeakList.removeIf(speaker -> speaker.getUser().getUserId().equals(userId));
        // The user stays seated while either stream is on; only when both are off is the tile
        // removed.
        if (media.isVideoOn() || media.isAudioOn()) {
            mSpeakList.add(media);
            addVideo(media, true);
        } else {
            removeVideo(media);
        }
    }

    /** Publishes the camera, and the microphone where hands-up attaches it. */
    private void onStage() {
        LPRecorder recorder = mLiveRoom.getRecorder();
        // Makes sure the recorder has a preview view before publish and attachVideo.
        cameraView();
        recorder.publish();
        recorder.attachVideo();
        // Returns true here; a subclass can override it to leave audio off when going on stage.
        if (handsAutoAttachAudio()) {
            recorder.attachAudio();
        }
    }

    private LPCameraView cameraView() {
        // A new view is made when the old one still sits in an earlier tile, because addView
        // throws for a view that already has a parent.
        if (cameraView == null || cameraView.getParent() != null) {
            cameraView = new LPCameraView(getContext());
            mLiveRoom.getRecorder().setPreview(cameraView);
        }
        return cameraView;
    }

    public boolean showTeacherPlaceholder() {
        return isBoardLayout();
    }

    /** Shows a placeholder for the teacher after the tiles. */
    public void addEmptyView() {
        // Skipped when a placeholder is already present or the layout does not show one.
        if (hasPlaceHolder || !showTeacherPlaceholder()) {
            return;
        }
        placeholder = View.inflate(getContext(), R.layout.bjysc_layout_video_empty, null);
        ((TextView) placeholder.findViewById(R.id.window_video_container_seat_name)).setText(R.string.bjysc_study_room_teacher_video_empty);
        // Goes right after the tiles; with two tiles it becomes child 2.
        addView(placeholder, mSpeakVideos.size());
        hasPlaceHolder = true;
    }

    public void removeEmptyView() {
        if (hasPlaceHolder) {
            removeView(placeholder);
            hasPlaceHolder = false;
        }
    }

    public void switchLayoutMode(boolean isBoardLayout) {
        // Only requests a new layout pass, so the children are measured again.
        requestLayout();
    }

    public boolean handsAutoAttachAudio() {
        return true;
    }

    public boolean isBoardLayout() {
        return !studyRoomMode.isGalleryLayout();
    }

    public void onActiveUserDeny(LPResRoomUserInModel resRoomUserInModel) {
    }

    public boolean autoOnStage() {
        // Decides, in onRoomActive, whether the current user publishes at once without waiting for
        // a grant.
        return mLiveRoom.autoOnStage();
    }

    /** Puts the user on a seat, or plays the user's changed media if seated. */
    public void addVideo(IMediaModel media, boolean play) {
        // Tiles are keyed by user id, so a later media event for a seated user reuses that user's
        // tile.
        View tile = mSpeakVideos.get(media.getUser().getUserId());
        boolean self = isCurrentUser(media.getUser());
        if (tile == null) {
            FrameLayout frame = new FrameLayout(getContext());
            frame.setBackgroundColor(Color.BLACK);
            // Child 0 of the frame is the video surface: the camera preview for the current user
            // and an LPVideoView for anyone else. The cast in the play branch below relies on
            // this.
            frame.addView(self ? cameraView() : new LPVideoView(getContext()));
            TextView name = new TextView(getContext());
            name.setText(media.getUser().getName());
            name.setTextColor(Color.WHITE);
            frame.addView(name, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
            // With one tile and the placeholder at child 1, the new tile goes to index 1 and the
            // placeholder moves to 2.
            addView(frame, mSpeakVideos.size());
            // Added to the map after addView, so the size used as the index counted only the
            // earlier tiles.
            mSpeakVideos.put(media.getUser().getUserId(), frame);
            tile = frame;
            if (media.getUser().getType() == LPConstants.LPUserType.Teacher) {
                removeEmptyView();
            }
        }
        // The current user's own streams are not played, since their tile shows the local preview.
        if (play && !self) {
            if (media.isVideoOn()) {
                // Video and audio each start only if their own flag is on.
                mLiveRoom.getPlayer().playVideo(media.getMediaId(), (LPVideoView) ((ViewGroup) tile).getChildAt(0), LPConstants.VideoDefinition._720P);
            }
            if (media.isAudioOn()) {
                mLiveRoom.getPlayer().playAudio(media.getMediaId());
            }
        }
    }

    public void removeVideo(IMediaModel media) {
        // Removed from the map first; a user with no tile returns here without touching views or
        // the player.
        View tile = mSpeakVideos.remove(media.getUser().getUserId());
        if (tile == null) {
            return;
        }
        removeView(tile);
        // Only remote users have player streams to close.
        if (!isCurrentUser(media.getUser())) {
            mLiveRoom.getPlayer().playAVClose(media.getMediaId());
        }
        // With the teacher's tile gone, the placeholder returns after the remaining tiles.
        if (media.getUser().getType() == LPConstants.LPUserType.Teacher) {
            addEmptyView();
        }
    }

    public void setVideoDragLayer(VideoDragLayer videoDragLayer) {
        this.videoDragLayer = videoDragLayer;
    }
}
