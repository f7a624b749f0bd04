package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * The server's translation of a chat message, keyed by the id the request gave.
 */
public class LPMessageTranslateModel {

    @SerializedName("message_id")
    public String messageId;
    @SerializedName("result")
    public String result;
    @SerializedName("from")
    public String from;
    @SerializedName("to")
    public String to;
}
