/*
 * Pairs a key string with a JsonElement value, so any JSON shape stays unparsed.
 */
package com.baijiayun.livecore.models;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;

public class LPKVModel {

    @SerializedName("key")
    public String key;
    @SerializedName("value")
    public JsonElement value;
}
