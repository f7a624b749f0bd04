/*
 * A Gson model of an attention alert: the list of recipients and the alert text.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPAttentionAlertModel {

    @SerializedName("to")
    public List<String> to;
    @SerializedName("content")
    public String content;
}
