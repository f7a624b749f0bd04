/*
 * Gson model of a list of LPRoomForbidChatModel entries read from the list key.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResRoomForbidListModel {

    @SerializedName("list")
    public List<LPRoomForbidChatModel> list;
}
