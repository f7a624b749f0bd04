/*
 * Holds the users listed under "nack_list", as LPUserModel entries.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPRoomRollCallResultModel {

    @SerializedName("nack_list")
    public List<LPUserModel> nackList;
}
