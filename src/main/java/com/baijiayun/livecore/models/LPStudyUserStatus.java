/*
 * Gson holder whose state flags arrive as ints rather than booleans, and whose duration is a long.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

/**
 * A user's state and study time in the study room.
 */
public class LPStudyUserStatus {
    @SerializedName("user_name")
    public String userName;
    @SerializedName("is_leave")
    public int isLeave;
    @SerializedName("is_hang_up")
    public int isHangUp;
    @SerializedName("is_active")
    public int isActive;
    @SerializedName("is_tutor")
    public int isTutor;
    @SerializedName("duration")
    public long duration;
    public int rank;
}
