/*
 * Gson model carrying the single user object of a blocked-user message under the user key.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

public class LPResRoomBlockedUserModel {

    @SerializedName("user")
    public LPUserModel user;
}
