package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * The presenter's uplink packet loss rate.
 */
public class LPPresenterLossRateModel {

    @SerializedName("loss_rate")
    public float lossRate;
}
