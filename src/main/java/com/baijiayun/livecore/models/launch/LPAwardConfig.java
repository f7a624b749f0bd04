/*
 * Gson holder for an award's key, name and picture; LPEnterRoomNative keeps an array of these.
 */
package com.baijiayun.livecore.models.launch;

import com.google.gson.annotations.SerializedName;

public class LPAwardConfig {

    @SerializedName("key")
    public String key;
    @SerializedName("name")
    public String name;
    @SerializedName("picture")
    public String picture;
}
