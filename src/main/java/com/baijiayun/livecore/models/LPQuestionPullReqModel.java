/*
 * Gson holder for a single "number" string.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPQuestionPullReqModel {

    @SerializedName("number")
    public String number;
}
