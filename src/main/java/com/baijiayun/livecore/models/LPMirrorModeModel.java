package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * Mirroring of the videos of the room (to all) or of one user's stream: 1 on, 0 off per axis.
 */
public class LPMirrorModeModel {

    @SerializedName("is_to_all")
    public boolean isToAll;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("stream_id")
    public String streamId;
    @SerializedName("horizon_mirror_mode")
    public int horizonMirrorMode;
    @SerializedName("vertical_mirror_mode")
    public int verticalMirrorMode;
}
