package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

/**
 * A request to turn a user's camera and microphone on or off.
 */
public class LPResRoomMediaControlModel {

    @SerializedName("user_id")
    public String userId;
    @SerializedName("video_on")
    public boolean videoOn;
    @SerializedName("audio_on")
    public boolean audioOn;

    public boolean isVideoOn() {
        return videoOn;
    }
}
