package com.baijiayun.livecore.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPUserModel;

public class CommonUtils {

    /**
     * The error that the user's media state gives for a speak invite, or null.
     */
    public static LPError getMediaState(Context context, LPUserModel user) {
        throw new UnsupportedOperationException("[C] media state of a user");
    }

    /**
     * Whether this app's process is in the foreground.
     */
    public static boolean isAppForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null || manager.getRunningAppProcesses() == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == Process.myPid()) {
                return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return false;
    }
}
