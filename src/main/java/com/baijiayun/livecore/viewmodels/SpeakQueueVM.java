package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.LPMirrorModeModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomMediaControlModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;

import java.util.List;
import java.util.Set;

import io.reactivex.Observable;

/**
 * The users on stage (publishing media), the presenter, and the media commands of the room.
 */
public interface SpeakQueueVM {

    /** Asks for the users on stage; the list comes on {@link #getObservableOfActiveUsers()}. */
    void requestActiveUsers();

    Observable<List<IMediaModel>> getObservableOfActiveUsers();

    /** Each change of a user's published media. */
    Observable<IMediaModel> getObservableOfMediaPublish();

    boolean isPresenterUser(IUserModel user);

    /** The new presenter's user id; "" for none. */
    Observable<String> getObservableOfPresenterChange();

    boolean isMixModeOn();

    /** The new presenter's user id, while the media are mixed. */
    Observable<String> getObservableOfMixModePresenterChange();

    /** The user this client stands in for as a camera, if online. */
    IUserModel getReplacedUser();

    /** Whether a client stands in for the current user as a camera. */
    boolean isReplacedUser();

    /** Whether the user this client stands in for is on stage. */
    boolean enableAsCamera();

    Observable<LPResRoomUserOutModel> getObservableOfStopAsCamera();

    /** Requests to turn the current user's camera and microphone on or off. */
    Observable<LPResRoomMediaControlModel> getObservableOfMediaControl();

    /** Whether the room is switched to WebRTC. */
    Observable<Boolean> getObservableOfWebrtcMode();

    /** Mirrors (horizontally, vertically) the video of every user on stage. */
    void requestMirrorModeAllSwitch(boolean mirror, boolean isMobileMirror);

    /** Mirrors (horizontally, vertically) one user's stream. */
    void requestMirrorModeSwitch(String userId, String streamId, boolean mirror, boolean isMobileMirror);

    Observable<LPMirrorModeModel> getObservableOfMirrorMode();

    /** The numbers of the users whose video is mirrored horizontally. */
    Set<String> getHorizontalMirrorModeSet();

    Set<String> getVerticalMirrorModeSet();
}
