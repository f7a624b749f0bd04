package com.baijiayun.livecore.ppt.whiteboard.animppt;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A message to the animated PPT page: {"name": ..., "data": ...}.
 */
public class LPAnimPPTJSWrapperModel {

    @SerializedName("name")
    public String name;
    @SerializedName("data")
    public JsonObject data;
}
