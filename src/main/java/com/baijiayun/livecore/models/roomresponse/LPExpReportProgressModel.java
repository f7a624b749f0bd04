/*
 * Gson model of an emotion-report progress answer: a numeric status and a url string.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPExpReportProgressModel {

    @SerializedName("status")
    public int status;
    @SerializedName("url")
    public String url;
}
