/*
 * Gson holder for a command string, a prize name and an int winner count.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPCommandLotteryModel {

    @SerializedName("command")
    public String command;
    @SerializedName("prize_name")
    public String prizeName;
    @SerializedName("winner_count")
    public int winnerCount;
}
