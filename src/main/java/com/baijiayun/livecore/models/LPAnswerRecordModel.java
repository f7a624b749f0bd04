/*
 * A Gson model of one user's answer record: the user, their chosen options and a countdown value.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPAnswerRecordModel {

    @SerializedName("user")
    public LPUserModel user;
    @SerializedName("user_answer")
    public List<String> userAnswer;
    @SerializedName("count_down")
    public long countDown;
}
