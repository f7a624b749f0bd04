/*
 * Gson holder for a timer message: three long values under "start_timer", "current" and "total",
 * plus "type" and "action" strings.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPBJTimerModel {

    @SerializedName("start_timer")
    public long startTimer;
    @SerializedName("current")
    public long current;
    @SerializedName("total")
    public long total;
    @SerializedName("type")
    public String type;
    @SerializedName("action")
    public String action;
}
