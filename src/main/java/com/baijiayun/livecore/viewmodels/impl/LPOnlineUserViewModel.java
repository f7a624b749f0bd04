package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserInModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserMoreModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserOutModel;
import com.baijiayun.livecore.models.roomresponse.LPResRoomUserUpdateModel;
import com.baijiayun.livecore.network.LPWSServer;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

/**
 * The users in the room: the list the room server gives on entering, kept up to date by its
 * user in, out and update messages.
 */
public class LPOnlineUserViewModel extends LPBaseViewModel implements OnlineUserVM {

    private final List<LPUserModel> users = new ArrayList<>();
    private final PublishSubject<IUserModel> publishSubjectUserOut = PublishSubject.create();
    private final PublishSubject<LPUserModel> publishSubjectUserUpdate = PublishSubject.create();

    public LPOnlineUserViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
        start();
    }

    @Override
    public void start() {
        LPWSServer roomServer = getLPSDKContext().getRoomServer();
        compositeDisposable.add(roomServer.getObservable("user_more_res", LPResRoomUserMoreModel.class)
                .subscribe(this::onUserList));
        compositeDisposable.add(roomServer.getObservable("user_in", LPResRoomUserInModel.class)
                .subscribe(model -> users.add(model.user)));
        compositeDisposable.add(roomServer.getObservable("user_out", LPResRoomUserOutModel.class)
                .subscribe(this::onUserOut));
        compositeDisposable.add(roomServer.getObservable("user_update", LPResRoomUserUpdateModel.class)
                .subscribe(this::onUserUpdate));
    }

    private void onUserList(LPResRoomUserMoreModel model) {
        users.clear();
        users.addAll(model.userList);
    }

    private void onUserOut(LPResRoomUserOutModel model) {
        LPUserModel user = (LPUserModel) getUserById(model.userId);
        if (user != null) {
            users.remove(user);
            publishSubjectUserOut.onNext(user);
        }
    }

    private void onUserUpdate(LPResRoomUserUpdateModel model) {
        LPUserModel user = (LPUserModel) getUserById(model.user.userId);
        if (user != null) {
            users.set(users.indexOf(user), model.user);
        }
        publishSubjectUserUpdate.onNext(model.user);
    }

    @Override
    public IUserModel getUserById(String userId) {
        for (LPUserModel user : users) {
            if (user.userId.equals(userId)) {
                return user;
            }
        }
        return null;
    }

    public IUserModel getUserByType(LPConstants.LPUserType type) {
        for (LPUserModel user : users) {
            if (user.type == type) {
                return user;
            }
        }
        return null;
    }

    @Override
    public Observable<IUserModel> getObservableOfUserOut() {
        return publishSubjectUserOut;
    }

    @Override
    public Observable<LPUserModel> getObservableOfUserUpdate() {
        return publishSubjectUserUpdate;
    }
}
