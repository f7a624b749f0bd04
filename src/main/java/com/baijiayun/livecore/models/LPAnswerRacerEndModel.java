/*
 * A Gson model ending an answer race: whether it was revoked, and the winning user.
 */
package com.baijiayun.livecore.models;

import com.google.gson.annotations.SerializedName;

public class LPAnswerRacerEndModel {

    @SerializedName("is_revoke")
    public boolean isRevoke;
    @SerializedName("winner")
    public LPUserModel winner;
}
