package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * A reload of the room, or a change of its WebRTC type (0 no WebRTC).
 */
public class LPResRoomReloadModel {

    @SerializedName("webrtc_type")
    public int webrtcType;
}
