/*
 * A Gson model of an assistant's permissions; each boolean is read from the snake_case key in its
 * annotation and stays false when that key is missing.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * What an assistant may do.
 */
public class LPAdminAuthModel {

    @SerializedName("class_start_end")
    public boolean classStartEnd;
    @SerializedName("cloud_record")
    public boolean cloudRecord;
    @SerializedName("forbid_and_kick")
    public boolean forbidAndKick;
    @SerializedName("notice")
    public boolean notice;
}
