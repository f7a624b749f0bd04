/*
 * Tracks who is on stage, who presents, and each user's mirroring, from room server messages and
 * the live player's unpublish events. start runs from the constructor, subscribes to these
 * messages and registers an observer with the live player, which destroy removes again. The stage
 * list is replaced by the full active list, then edited by media publishes, room leaves and
 * unpublishes. Presenter and mirror lookups go through the online user view model. Other methods
 * send requests or return room server observables filtered to the current user.
 */
package com.baijiayun.livecore.viewmodels.impl;

import android.text.TextUtils;

import com.baijiayun.bjyrtcengine.BJYRtcEventObserver;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPMediaModel;
import com.baijiayun.livecore.models.LPMirrorModeModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomActiveUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomPresenterChangeModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.utils.LPJsonUtils;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The users on stage, kept from the room server's "user_active_res" and "media_publish" and from
 * the users leaving the room or the RTC room; the presenter; mirroring; the media commands.
 */
public class LPSpeakQueueViewModel extends LPBaseViewModel implements SpeakQueueVM {

    /**
     * Stage entries in arrival order; a user who publishes again moves to the end.
     */
    private final List<IMediaModel> activeUsers = new ArrayList<>();
    private final PublishSubject<List<IMediaModel>> publishSubjectActiveUsers = PublishSubject.create();
    private final PublishSubject<IMediaModel> publishSubjectMediaPublish = PublishSubject.create();
    private final PublishSubject<String> publishSubjectPresenterChange = PublishSubject.create();
    private final PublishSubject<LPMirrorModeModel> publishSubjectMirrorMode = PublishSubject.create();
    /**
     * Holds user numbers, not ids, of users mirrored horizontally; the vertical set works the same
     * way.
     */
    private final Set<String> horizontalMirrorModeSet = new HashSet<>();
    private final Set<String> verticalMirrorModeSet = new HashSet<>();
    private final BJYRtcEventObserver rtcObserver = new BJYRtcEventObserver() {
        @Override
        public void onUnpublishResult(int sessionType, String uid) {
            // Removes the user from the stage list without publishing a new list.
            removeActiveUser(uid);
        }
    };
    /**
     * Null or empty means no presenter is named; mixMode is set by the same messages.
     */
    private String presenterId;
    private boolean mixMode;

    public LPSpeakQueueViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
        start();
    }

    @Override
    public void start() {
        LPWSServer roomServer = getLPSDKContext().getRoomServer();
        compositeDisposable.add(roomServer.getObservable("user_active_res", LPResRoomActiveUserModel.class)
                .subscribe(this::onActiveUsers));
        compositeDisposable.add(roomServer.getObservable("media_publish", LPMediaModel.class)
                .subscribe(this::onMediaPublish));
        compositeDisposable.add(roomServer.getObservable("user_out", LPResRoomUserOutModel.class)
                .subscribe(model -> removeActiveUser(model.userId)));
        compositeDisposable.add(roomServer.getObservable("presenter_change", LPResRoomPresenterChangeModel.class)
                .subscribe(this::onPresenterChange));
        compositeDisposable.add(roomServer.getObservable("mirror_mode_switch", LPMirrorModeModel.class)
                .subscribe(this::onMirrorMode));
        // Registered after the room subscriptions; only destroy unregisters it.
        getLPSDKContext().getAVManager().getLivePlayer().addObserver(rtcObserver);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unregisters the same observer instance that start registered.
        getLPSDKContext().getAVManager().getLivePlayer().removeObserver(rtcObserver);
    }

    private LPOnlineUserViewModel getOnlineUserVM() {
        // The cast throws ClassCastException if the context holds a different OnlineUserVM
        // implementation.
        return (LPOnlineUserViewModel) getLPSDKContext().getOnlineUserVM();
    }

    private void onActiveUsers(LPResRoomActiveUserModel model) {
        activeUsers.clear();
        // The full list replaces the stage rather than merging with it; presenter and mix mode
        // come from the same message.
        activeUsers.addAll(model.userList);
        presenterId = model.presenterId;
        mixMode = model.mixMode;
        // A copy goes out, so later stage edits don't change a list a subscriber holds.
        publishSubjectActiveUsers.onNext(new ArrayList<>(activeUsers));
    }

    private void onMediaPublish(LPMediaModel media) {
        // Any existing entry for the user is removed first, so one publish leaves at most one
        // entry per user. Example: audio on, then video on leaves one entry, the latest; then both
        // off leaves none, and that event is still published.
        removeActiveUser(media.user.userId);
        if (media.videoOn || media.audioOn) {
            activeUsers.add(media);
        }
        publishSubjectMediaPublish.onNext(media);
    }

    private void removeActiveUser(String userId) {
        // Removes every entry with that id, through the iterator so the list can shrink during the
        // loop.
        for (Iterator<IMediaModel> it = activeUsers.iterator(); it.hasNext(); ) {
            if (it.next().getUser().getUserId().equals(userId)) {
                it.remove();
            }
        }
    }

    private void onPresenterChange(LPResRoomPresenterChangeModel model) {
        presenterId = model.presenterId;
        mixMode = model.mixMode;
        // A null presenter id goes out as an empty string.
        publishSubjectPresenterChange.onNext(presenterId == null ? "" : presenterId);
    }

    @Override
    public void requestActiveUsers() {
        JsonObject json = new JsonObject();
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "user_active_req");
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    @Override
    public Observable<List<IMediaModel>> getObservableOfActiveUsers() {
        return publishSubjectActiveUsers;
    }

    @Override
    public Observable<IMediaModel> getObservableOfMediaPublish() {
        return publishSubjectMediaPublish;
    }

    /** The presenter the room server named, or null for none. */
    public IUserModel getPresenterUser() {
        // Null when no presenter is named or the named user is not in the online list.
        return TextUtils.isEmpty(presenterId) ? null : getOnlineUserVM().getUserById(presenterId);
    }

    /** Without a presenter named, the teacher presents. */
    @Override
    public boolean isPresenterUser(IUserModel user) {
        IUserModel presenter = getPresenterUser();
        if (presenter == null) {
            // The first Teacher-type user in online list order.
            presenter = getOnlineUserVM().getUserByType(LPConstants.LPUserType.Teacher);
        }
        // False when user is null or neither a presenter nor a teacher is found; matching is by
        // user id.
        return user != null && presenter != null && user.getUserId().equals(presenter.getUserId());
    }

    @Override
    public Observable<String> getObservableOfPresenterChange() {
        return publishSubjectPresenterChange;
    }

    @Override
    public boolean isMixModeOn() {
        return mixMode;
    }

    @Override
    public Observable<String> getObservableOfMixModePresenterChange() {
        // mixMode is read as each change is emitted, after onPresenterChange has already stored
        // the new value.
        return publishSubjectPresenterChange.filter(presenter -> mixMode);
    }

    @Override
    public IUserModel getReplacedUser() {
        // The number of the user the current user stands in for; when it is empty or null the loop
        // matches nothing and returns null.
        String number = getLPSDKContext().getCurrentUser().replaceUserNumber;
        for (LPUserModel user : getOnlineUserVM().getUserList()) {
            if (!TextUtils.isEmpty(number) && number.equals(user.number)) {
                return user;
            }
        }
        return null;
    }

    @Override
    public boolean isReplacedUser() {
        String number = getLPSDKContext().getCurrentUser().number;
        for (LPUserModel user : getOnlineUserVM().getUserList()) {
            // True when some online user names the current user's number as the one it replaces.
            if (number.equals(user.replaceUserNumber)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean enableAsCamera() {
        IUserModel replacedUser = getReplacedUser();
        for (IMediaModel media : activeUsers) {
            // True only while the replaced user has an entry on stage.
            if (replacedUser != null && media.getUser().getUserId().equals(replacedUser.getUserId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Observable<LPResRoomUserOutModel> getObservableOfStopAsCamera() {
        // Each call builds a new observable from the room server, passing on only stops aimed at
        // the current user.
        return getLPSDKContext().getRoomServer().getObservable("as_camera_stop", LPResRoomUserOutModel.class)
                .filter(model -> getLPSDKContext().getCurrentUser().userId.equals(model.userId));
    }

    @Override
    public Observable<LPResRoomMediaControlModel> getObservableOfMediaControl() {
        return getLPSDKContext().getRoomServer().getObservable("media_remote_control", LPResRoomMediaControlModel.class)
                .filter(model -> getLPSDKContext().getCurrentUser().userId.equals(model.userId));
    }

    @Override
    public Observable<Boolean> getObservableOfWebrtcMode() {
        // Maps to true when webrtcType is nonzero and to false when it is zero.
        return getLPSDKContext().getRoomServer().getObservableOfWebrtcTypeChange().map(model -> model.webrtcType != 0);
    }

    @Override
    public void requestMirrorModeAllSwitch(boolean mirror, boolean isMobileMirror) {
        LPMirrorModeModel model = new LPMirrorModeModel();
        // The all-users request sets isToAll and leaves userId and streamId unset.
        model.isToAll = true;
        requestMirrorMode(model, mirror, isMobileMirror);
    }

    @Override
    public void requestMirrorModeSwitch(String userId, String streamId, boolean mirror, boolean isMobileMirror) {
        LPMirrorModeModel model = new LPMirrorModeModel();
        model.userId = userId;
        model.streamId = streamId;
        requestMirrorMode(model, mirror, isMobileMirror);
    }

    private void requestMirrorMode(LPMirrorModeModel model, boolean horizontal, boolean vertical) {
        // Each flag goes out as 1 or 0; the local sets change only in onMirrorMode, not here.
        model.horizonMirrorMode = horizontal ? 1 : 0;
        model.verticalMirrorMode = vertical ? 1 : 0;
        JsonObject json = LPJsonUtils.toJsonObject(model);
        json.addProperty(LPWSServer.LP_WS_KEY_MESSAGE_TYPE, "mirror_mode_switch_trigger");
        getLPSDKContext().getRoomServer().sendRequest(json);
    }

    private void onMirrorMode(LPMirrorModeModel model) {
        // A switch for everyone clears both sets, then marks only users now on stage. Example:
        // with users numbered n1 and n2 on stage, horizontal 1 and vertical 0 leave the horizontal
        // set as {n1, n2} and the vertical set empty.
        if (model.isToAll) {
            horizontalMirrorModeSet.clear();
            verticalMirrorModeSet.clear();
            for (IMediaModel media : activeUsers) {
                setMirrorMode(media.getUser().getNumber(), model);
            }
        } else {
            // A single switch for a user not in the online list changes no set but is still
            // published.
            IUserModel user = getOnlineUserVM().getUserById(model.userId);
            if (user != null) {
                setMirrorMode(user.getNumber(), model);
            }
        }
        publishSubjectMirrorMode.onNext(model);
    }

    private void setMirrorMode(String number, LPMirrorModeModel model) {
        // 1 adds the number and any other value removes it, for each direction separately.
        if (model.horizonMirrorMode == 1) {
            horizontalMirrorModeSet.add(number);
        } else {
            horizontalMirrorModeSet.remove(number);
        }
        if (model.verticalMirrorMode == 1) {
            verticalMirrorModeSet.add(number);
        } else {
            verticalMirrorModeSet.remove(number);
        }
    }

    @Override
    public Observable<LPMirrorModeModel> getObservableOfMirrorMode() {
        return publishSubjectMirrorMode;
    }

    @Override
    public Set<String> getHorizontalMirrorModeSet() {
        // Returns the live set, not a copy.
        return horizontalMirrorModeSet;
    }

    @Override
    public Set<String> getVerticalMirrorModeSet() {
        return verticalMirrorModeSet;
    }
}
