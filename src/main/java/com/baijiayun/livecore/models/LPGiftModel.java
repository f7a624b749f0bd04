/*
 * Gson holder for a float amount, an int type and a long timestamp.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPGiftModel {

    @SerializedName("amount")
    public float amount;
    @SerializedName("type")
    public int type;
    @SerializedName("timestamp")
    public long timestamp;
}
