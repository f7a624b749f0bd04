/*
 * Gson holder for a target string and an int invite value.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPSpeakInviteModel {

    @SerializedName("to")
    public String to;
    @SerializedName("invite")
    public int invite;
}
