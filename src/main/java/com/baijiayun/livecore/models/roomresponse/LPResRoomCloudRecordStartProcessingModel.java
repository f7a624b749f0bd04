/*
 * Gson model pairing a numeric code with a message string, both read from the same-named JSON
 * keys.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.google.gson.annotations.SerializedName;

public class LPResRoomCloudRecordStartProcessingModel {

    @SerializedName("code")
    public int code;
    @SerializedName("message")
    public String message;
}
