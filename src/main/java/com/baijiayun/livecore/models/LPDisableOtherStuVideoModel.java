/*
 * Holds one "disable" flag, which isDisable returns; an absent key gives false.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPDisableOtherStuVideoModel {

    @SerializedName("disable")
    public boolean disable;

    public boolean isDisable() {
        return disable;
    }
}
