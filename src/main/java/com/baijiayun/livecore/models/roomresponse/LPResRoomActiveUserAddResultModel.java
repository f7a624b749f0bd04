package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * The answer to a user's request for a seat.
 */
public class LPResRoomActiveUserAddResultModel extends LPResRoomUserInModel {

    @SerializedName("agree")
    public boolean agree;
}
