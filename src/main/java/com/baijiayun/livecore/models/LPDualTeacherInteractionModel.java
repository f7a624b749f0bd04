/*
 * Gson holder for an LPConstants.LPDualTeacherInteractionEffect value, together with the device id
 * and name strings that accompany it.
 */
package com.baijiayun.livecore.models;

import com.baijiayun.livecore.context.LPConstants;
import com.google.gson.annotations.SerializedName;

public class LPDualTeacherInteractionModel {

    @SerializedName("value")
    public LPConstants.LPDualTeacherInteractionEffect value;
    @SerializedName("device_id")
    public String deviceId;
    @SerializedName("name")
    public String name;
}
