/*
 * Gson holder for a single long "ts" value.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPTSModel {

    @SerializedName("ts")
    public long ts;
}
