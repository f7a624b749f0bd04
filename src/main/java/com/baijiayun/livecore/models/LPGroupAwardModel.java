/*
 * Gson holder for an int group id, a nick name and an int award count.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPGroupAwardModel {

    @SerializedName("group_id")
    public int groupId;
    @SerializedName("nick_name")
    public String nickName;
    @SerializedName("award_count")
    public int awardCount;
}
