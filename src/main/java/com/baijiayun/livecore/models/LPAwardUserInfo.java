/*
 * Holds a name and an int count that Gson reads from JSON.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPAwardUserInfo {

    @SerializedName("name")
    public String name;
    @SerializedName("count")
    public int count;
}
