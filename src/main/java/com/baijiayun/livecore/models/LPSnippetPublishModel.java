/*
 * Gson holder for a message-type string, the sending LPUserModel and a string id.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPSnippetPublishModel {

    @SerializedName("message_type")
    public String messageType;
    @SerializedName("from")
    public LPUserModel from;
    @SerializedName("id")
    public String id;
}
