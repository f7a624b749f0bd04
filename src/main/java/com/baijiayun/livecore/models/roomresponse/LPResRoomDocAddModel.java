/*
 * Gson model wrapping one LPDocumentModel read from the doc key of an incoming message.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPDocumentModel;
import com.google.gson.annotations.SerializedName;

public class LPResRoomDocAddModel {

    @SerializedName("doc")
    public LPDocumentModel doc;
}
