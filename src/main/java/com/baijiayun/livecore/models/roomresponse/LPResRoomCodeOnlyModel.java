/*
 * Gson model holding only a numeric code; LPWSServer parses call_service messages into it, and it
 * serves as an IFreeCallResultModel.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.imodels.IFreeCallResultModel;
import com.google.gson.annotations.SerializedName;

public class LPResRoomCodeOnlyModel implements IFreeCallResultModel {

    @SerializedName("code")
    public int code;
}
