/*
 * Gson model holding the doc_id string of a document-delete message.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPResRoomDocDelModel {

    @SerializedName("doc_id")
    public String docId;
}
