/*
 * Gson holder that combines a snippet id, its LPSnippetPublishModel, and two lists of
 * LPSnippetSubmitModel under "participate_list" and "submit_list".
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPSnippetPullResModel {

    @SerializedName("id")
    public String id;
    @SerializedName("publish")
    public LPSnippetPublishModel publish;
    @SerializedName("participate_list")
    public List<LPSnippetSubmitModel> participateList;
    @SerializedName("submit_list")
    public List<LPSnippetSubmitModel> submitList;
}
