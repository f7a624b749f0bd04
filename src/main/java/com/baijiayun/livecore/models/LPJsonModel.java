/*
 * Keeps the "data" member as an unparsed Gson JsonObject tree.
 */
package com.baijiayun.livecore.models;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class LPJsonModel {

    @SerializedName("data")
    public JsonObject data;
}
