/*
 * A Gson model starting an answer race; it holds only the preparation time.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPAnswerRacerStartModel {

    @SerializedName("prepare_time")
    public int prepareTime;
}
