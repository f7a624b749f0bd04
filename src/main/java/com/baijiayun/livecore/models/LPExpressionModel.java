/*
 * Gson holder for an expression's key, name and URL; LPEnterRoomNative keeps a list of these.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPExpressionModel {

    @SerializedName("key")
    public String key;
    @SerializedName("name")
    public String name;
    @SerializedName("url")
    public String url;
}
