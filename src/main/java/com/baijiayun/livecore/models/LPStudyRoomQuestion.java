package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A quick question of the study room: who asked it (or, for an answer, the tutor), to whom an
 * answer goes, and the answer once given.
 */
public class LPStudyRoomQuestion {
    @SerializedName("question_id")
    public String questionId;
    @SerializedName("from")
    public LPUserModel from;
    @SerializedName("to")
    public String to;
    @SerializedName("answer")
    public String answer;
}
