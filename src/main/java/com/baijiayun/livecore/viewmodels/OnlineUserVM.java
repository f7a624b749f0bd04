package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserModel;

import io.reactivex.Observable;

public interface OnlineUserVM {

    IUserModel getUserById(String userId);

    Observable<IUserModel> getObservableOfUserOut();

    Observable<LPUserModel> getObservableOfUserUpdate();
}
