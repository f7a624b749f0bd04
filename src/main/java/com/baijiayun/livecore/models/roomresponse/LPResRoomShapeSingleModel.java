/*
 * Gson model of one shape event: the document id and page it belongs to, the LPShapeModel itself,
 * and the sending user.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPShapeModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.google.gson.annotations.SerializedName;

public class LPResRoomShapeSingleModel {

    @SerializedName("doc_id")
    public String docId;
    @SerializedName("page")
    public int page;
    @SerializedName("shape")
    public LPShapeModel shape;
    @SerializedName("from")
    public LPUserModel from;
}
