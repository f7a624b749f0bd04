/*
 * Gson parses each key of "award_map" from its JSON string into an Integer.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class LPGroupInfoAwardModel {

    @SerializedName("award_map")
    public Map<Integer, Integer> awardMap;
}
