/*
 * Gson holder for a sender, an award type and a message id, plus a map from string keys to
 * LPAwardUserInfo name-and-count entries.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class LPInteractionAwardModel {

    @SerializedName("from")
    public String from;
    @SerializedName("award_type")
    public String awardType;
    @SerializedName("msg_id")
    public String msgId;
    @SerializedName("value")
    public HashMap<String, LPAwardUserInfo> value;
}
