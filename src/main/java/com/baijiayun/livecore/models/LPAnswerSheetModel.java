/*
 * A Gson model of an answer sheet: the judgement flag, countdown start and length, description,
 * options and id; the long fields stay 0 when their keys are missing.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPAnswerSheetModel {

    @SerializedName("is_judgement")
    public boolean isJudgement;
    @SerializedName("start_count_down_time")
    public long startCountDownTime;
    @SerializedName("count_down_time")
    public long countDownTime;
    @SerializedName("desc")
    public String desc;
    @SerializedName("options")
    public List<String> options;
    @SerializedName("id")
    public String id;
}
