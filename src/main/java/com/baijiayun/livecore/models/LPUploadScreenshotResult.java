/*
 * Gson holder for an int id and a URL string.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPUploadScreenshotResult {

    @SerializedName("id")
    public int id;
    @SerializedName("url")
    public String url;
}
