/*
 * Gson reads the "user_groups" JSON object into a map from string keys to Integer values.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class LPDivideGroupModel {

    /**
     * User number to group id.
     */
    @SerializedName("user_groups")
    public Map<String, Integer> userGroups;
}
