/*
 * Gson model of a kick-out message: the target user_id, a block flag, and a result code with its
 * message.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPResRoomKickOutModel {

    @SerializedName("user_id")
    public String userId;
    @SerializedName("block")
    public boolean block;
    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
}
