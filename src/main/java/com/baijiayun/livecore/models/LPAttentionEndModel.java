package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPAttentionEndModel {

    @SerializedName("report_list")
    public List<Report> reportList;

    /**
     * One user's answer to the detection: whether the class window was in front.
     */
    public static class Report {
        @SerializedName("user")
        public LPUserModel user;
        @SerializedName("window")
        public boolean window;
    }
}
