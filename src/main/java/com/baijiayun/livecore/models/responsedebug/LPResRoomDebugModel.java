/*
 * Gson model of a debug message: its command_type string plus the raw JSON object under data.
 */
package com.baijiayun.livecore.models.responsedebug;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class LPResRoomDebugModel {

    @SerializedName("command_type")
    public String commandType;
    @SerializedName("data")
    public JsonObject data;
}
