/*
 * Gson model of a page change: the document id, page and step numbers, and a page_id.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPResRoomPageChangeModel {

    @SerializedName("doc_id")
    public String docId;
    @SerializedName("page")
    public int page;
    @SerializedName("step")
    public int step;
    @SerializedName("page_id")
    public int pageId;
}
