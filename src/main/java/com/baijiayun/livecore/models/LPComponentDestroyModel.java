/*
 * Holds one "component" value, which Gson reads into an LPConstants.ComponentType constant.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

public class LPComponentDestroyModel {

    @SerializedName("component")
    public LPConstants.ComponentType component;
}
