/*
 * Gson holder for a document id and the int page and step within it.
 */
package com.baijiayun.livecore.models.animppt;

import com.google.gson.annotations.SerializedName;

public class LPAnimPPTPageChangeEndModel {

    @SerializedName("doc_id")
    public String docId;
    @SerializedName("page")
    public int page;
    @SerializedName("step")
    public int step;
}
