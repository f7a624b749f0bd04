/*
 * Holds "webrtc_info" as an untyped map, in which Gson by default reads JSON numbers as Double,
 * plus a user IP string.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class LPLoginModel {

    @SerializedName("webrtc_info")
    public Map<String, Object> webRTCInfo;
    @SerializedName("user_ip")
    public String userIp;
}
