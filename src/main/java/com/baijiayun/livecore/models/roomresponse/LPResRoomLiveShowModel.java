package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPLiveGiftModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The live show's like and gift messages: the room's like total, the gifts just sent and the
 * room's gift totals by gift id.
 */
public class LPResRoomLiveShowModel {

    @SerializedName("total")
    public int total;
    @SerializedName("gift_list")
    public List<LPLiveGiftModel> giftList;
    @SerializedName("gift_all")
    public Map<Integer, LPLiveGiftModel> giftAll;
}
