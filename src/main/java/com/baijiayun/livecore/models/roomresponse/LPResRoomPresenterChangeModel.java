package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * The presenter ("" for none) and whether the room's media are mixed into the presenter's stream.
 */
public class LPResRoomPresenterChangeModel {

    @SerializedName("presenter_id")
    public String presenterId;
    @SerializedName("mix_mode")
    public boolean mixMode;
}
