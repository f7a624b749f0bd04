package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPGroupItem;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomActiveUserAddResultModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;

import java.util.List;
import java.util.Map;

import io.reactivex.Observable;

public interface OnlineUserVM {

    IUserModel getUserById(String userId);

    Observable<IUserModel> getObservableOfUserOut();

    Observable<LPUserModel> getObservableOfUserUpdate();

    int getAllCount();

    Observable<Integer> getObservableOfOnLineUserCount();

    /** The users of the room, on each change. */
    Observable<List<IUserModel>> getObservableOfOnlineUser();

    List<IUserModel> getStudentList();

    /** The groups of the room and of its users, by group id. */
    Map<Integer, LPGroupItem> getGroupMap();

    List<LPGroupItem> getGroupList();

    /** Asks the teacher for a seat on stage for the user. */
    void requestAddActiveUser(IUserModel user);

    Observable<LPResRoomUserInModel> getObservableOfActiveUserAdd();

    void requestActiveUserAddResult(IUserModel user, boolean agree);

    Observable<LPResRoomActiveUserAddResultModel> getObservableOfActiveUserAddResult();

    /** Tells the room the current user's microphone and camera states. */
    void requestUserUpdate(LPConstants.MediaState audioState, LPConstants.MediaState videoState);

    /** Tells the room the last states again. */
    void updateMediaState();
}
