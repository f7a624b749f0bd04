package com.baijiayun.livecore.models.animppt;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A message of the animated PPT page: its name and data.
 */
public class LPAnimPPTBaseModel {

    @SerializedName("name")
    public String name;
    @SerializedName("data")
    public JsonObject data;
}
