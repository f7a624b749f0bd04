/*
 * Gson holder for one "is_allowed" flag; an absent key leaves false.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPCheckRecordStatusModel {

    @SerializedName("is_allowed")
    public boolean isAllowed;
}
