/*
 * Gson reads the issuing user from from, the affected user from to, and duration as a long;
 * LPResRoomForbidListModel collects these entries in its list.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IForbidChatModel;
import com.google.gson.annotations.SerializedName;

/**
 * One user's chat forbidden for duration seconds (0 lifts it).
 */
public class LPRoomForbidChatModel implements IForbidChatModel {

    @SerializedName("from")
    public LPUserModel from;
    @SerializedName("to")
    public LPUserModel to;
    @SerializedName("duration")
    public long duration;
}
