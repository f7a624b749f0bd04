/*
 * Gson holder for a string id and a float sensitivity.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPRedPacketModel {

    @SerializedName("id")
    public String id;
    @SerializedName("sensitivity")
    public float sensitivity;
}
