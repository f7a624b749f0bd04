/*
 * Gson model of a user-in message holding one LPUserModel, exposed through IUserInModel's getUser;
 * LPResRoomActiveUserAddResultModel extends it with an agree flag.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IUserInModel;
import com.google.gson.annotations.SerializedName;

public class LPResRoomUserInModel implements IUserInModel {

    @SerializedName("user")
    public LPUserModel user;

    @Override
    public LPUserModel getUser() {
        return user;
    }
}
