/*
 * A Gson model of an answer question: the true/false flag, duration, description, options, id, and
 * the user's chosen answers. Its two getters just return the public fields.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPAnswerModel {

    @SerializedName("is_judgement")
    public boolean isJudgement;
    @SerializedName("duration")
    public long duration;
    @SerializedName("description")
    public String description;
    @SerializedName("options")
    public List<String> options;
    @SerializedName("id")
    public String id;
    @SerializedName("user_answer")
    public List<String> userAnswer;

    public boolean isJudgement() {
        return isJudgement;
    }

    public String getDescription() {
        return description;
    }
}
