/*
 * Gson model holding the user_id of a user-out message.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPResRoomUserOutModel {

    @SerializedName("user_id")
    public String userId;
}
