/*
 * Gson holder for a user id string and an int invite value.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPSpeakInviteConfirmModel {

    @SerializedName("user_id")
    public String userId;
    @SerializedName("invite")
    public int invite;
}
