/*
 * Gson model of a list of users read from user_list, plus a separate user_count number.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomUserMoreModel {

    @SerializedName("user_list")
    public List<LPUserModel> userList;
    @SerializedName("user_count")
    public int userCount;
}
