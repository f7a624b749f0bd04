/*
 * Holds one page of LPQuestionPullResItem entries, with its int page number and a has_more flag.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPQuestionPullResModel {

    @SerializedName("list")
    public List<LPQuestionPullResItem> list;
    @SerializedName("page")
    public int page;
    @SerializedName("has_more")
    public boolean hasMore;
}
