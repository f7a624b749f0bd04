package com.baijiayun.livecore.utils;

import android.content.Context;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPUserModel;

public class CommonUtils {

    /**
     * The error that the user's media state gives for a speak invite, or null.
     */
    public static LPError getMediaState(Context context, LPUserModel user) {
        throw new UnsupportedOperationException("[C] media state of a user");
    }
}
