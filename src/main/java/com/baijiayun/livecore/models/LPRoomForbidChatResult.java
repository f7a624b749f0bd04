/*
 * Gson reads the JSON key "forbid" into isForbid, and "type" into an LPConstants.LPForbidChatType
 * constant.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

public class LPRoomForbidChatResult {

    @SerializedName("forbid")
    public boolean isForbid;
    @SerializedName("type")
    public LPConstants.LPForbidChatType type;
}
