/*
 * Gson model of a login conflict: the conflicting user and an end type, which getConflictEndType
 * hands to ILoginConflictModel callers. Gson's enum handling turns end_type into an
 * LPConstants.LPEndType constant.
 */
package com.baijiayun.livecore.models.roomresponse;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.ILoginConflictModel;
import com.google.gson.annotations.SerializedName;

public class LPResRoomLoginConflictModel implements ILoginConflictModel {

    @SerializedName("user")
    public LPUserModel user;
    @SerializedName("end_type")
    public LPConstants.LPEndType endType;

    @Override
    public LPConstants.LPEndType getConflictEndType() {
        return endType;
    }
}
