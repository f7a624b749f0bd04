package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPPlaybackProcessStatusModel {

    /**
     * 0 nothing recorded, 1 recorded, 2 playback processing.
     */
    @SerializedName("status")
    public int status;
}
