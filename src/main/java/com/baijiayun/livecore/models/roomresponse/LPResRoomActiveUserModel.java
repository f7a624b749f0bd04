package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPMediaModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The users publishing media, with the presenter state.
 */
public class LPResRoomActiveUserModel extends LPResRoomPresenterChangeModel {

    @SerializedName("user_list")
    public List<LPMediaModel> userList;
}
