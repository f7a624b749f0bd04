/*
 * Gson model of a login answer: a result code and message, the logged-in user, a started flag and
 * the user count at login.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

public class LPResRoomLoginModel {

    @SerializedName("message_type")
    public String messageType;
    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
    @SerializedName("user")
    public LPUserModel user;
    @SerializedName("started")
    public boolean started;
    @SerializedName("user_count")
    public int userCount;
}
