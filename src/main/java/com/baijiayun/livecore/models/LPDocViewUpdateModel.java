package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * Where a window sits on the sender's screen, as fractions of the screen.
 */
public class LPDocViewUpdateModel {

    @SerializedName("doc_id")
    public String docId;
    @SerializedName("x")
    public float x;
    @SerializedName("y")
    public float y;
    @SerializedName("width")
    public float width;
    @SerializedName("height")
    public float height;
}
