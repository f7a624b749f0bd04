/*
 * Gson holder for a long id, a prize name and the winners as a list of LPUserModel.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPLotteryResultModel {

    @SerializedName("id")
    public long id;
    @SerializedName("prize_name")
    public String prizeName;
    @SerializedName("winners")
    public List<LPUserModel> winners;
}
