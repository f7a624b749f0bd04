package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A gift of the live show: an entry of the host's catalog, or a gift sent in the room with its
 * sender. The image resources are the host's and stay on the device.
 */
public class LPLiveGiftModel {

    @SerializedName("gift_id")
    public int giftId;
    @SerializedName("name")
    public String name;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("url")
    public String url;
    @SerializedName("count")
    public int count;
    public transient int imgResId;
    public transient int bigImgResId;
    public transient boolean isShowBig;
}
