package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPMessageModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The room's pinned chat messages, newest first.
 */
public class LPResRoomStickyMessageModel {

    @SerializedName("sticky_list")
    public List<LPMessageModel> stickyList;
}
