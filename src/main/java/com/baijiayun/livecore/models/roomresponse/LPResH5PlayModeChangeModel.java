/*
 * LPWSServer parses each h5_play_mode_change message into this model and replays the latest one to
 * play-mode subscribers, who read play_modes through the getter.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.models.LPH5DocPlayModeModel;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LPResH5PlayModeChangeModel {

    @SerializedName("play_modes")
    public List<LPH5DocPlayModeModel> playModeModels;

    public List<LPH5DocPlayModeModel> getPlayModeModels() {
        return playModeModels;
    }
}
