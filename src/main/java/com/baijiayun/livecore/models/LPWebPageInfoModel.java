/*
 * Holds a URL and an int status read from JSON.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPWebPageInfoModel {

    @SerializedName("url")
    public String url;
    @SerializedName("status")
    public int status;

    public boolean isOpenStatus() {
        // Only 1 counts as open; 0, 2 and any other value give false.
        return status == 1;
    }
}
