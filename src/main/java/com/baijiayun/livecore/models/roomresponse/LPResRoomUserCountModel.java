/*
 * Gson model holding a single user_count number.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPResRoomUserCountModel {

    @SerializedName("user_count")
    public int userCount;
}
