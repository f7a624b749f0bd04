package com.baijiayun.livecore.models.imodels;

import com.baijiayun.livecore.context.LPConstants;

public interface ILoginConflictModel {

    /**
     * The kind of client of the login that took this user's place.
     */
    LPConstants.LPEndType getConflictEndType();
}
