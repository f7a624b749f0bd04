/*
 * Gson holder for one question: its string id, its content, the sending LPUserModel and an int
 * status; LPQuestionPubModel and LPQuestionSendModel extend it unchanged.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPQuestionPullResItem {

    @SerializedName("id")
    public String id;
    @SerializedName("content")
    public String content;
    @SerializedName("from")
    public LPUserModel from;
    @SerializedName("status")
    public int status;
}
