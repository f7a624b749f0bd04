/*
 * Gson holder for a long start time and a long total.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPTimerModel {

    @SerializedName("start_time")
    public long startTime;
    @SerializedName("total")
    public long total;
}
