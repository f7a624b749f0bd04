/*
 * Gson holder for a single string id.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPSnippetPullReqModel {

    @SerializedName("id")
    public String id;
}
