/*
 * Gson holder for a content string and a link string.
 */
package com.baijiayun.livecore.models.broadcast;

import com.google.gson.annotations.SerializedName;

public class LPMainScreenNoticeModel {

    @SerializedName("content")
    public String content;
    @SerializedName("link")
    public String link;
}
