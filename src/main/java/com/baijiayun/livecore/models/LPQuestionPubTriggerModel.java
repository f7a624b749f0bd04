/*
 * Gson holder for a string id and an int status.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPQuestionPubTriggerModel {

    @SerializedName("id")
    public String id;
    @SerializedName("status")
    public int status;
}
