/*
 * Gson model of a gift passed from one user to another; LPWSServer parses gift_receive messages
 * into it and serializes it as the body of gift_send requests.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPGiftModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IGiftModel;
import com.google.gson.annotations.SerializedName;

public class LPResRoomGiftReceiveModel implements IGiftModel {

    @SerializedName("from")
    public LPUserModel from;
    @SerializedName("to")
    public LPUserModel to;
    @SerializedName("gift")
    public LPGiftModel gift;
}
