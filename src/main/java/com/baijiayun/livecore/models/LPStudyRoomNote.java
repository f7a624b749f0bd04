package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A note ("留言") left for the study room.
 */
public class LPStudyRoomNote {
    @SerializedName("title")
    public String title;
    @SerializedName("content")
    public String content;
}
