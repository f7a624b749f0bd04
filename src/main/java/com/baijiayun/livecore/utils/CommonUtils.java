package com.baijiayun.livecore.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.baijiayun.livecore.R;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.models.LPUserModel;

public class CommonUtils {

    private static final int ERROR_CODE_MEDIA_STATE = -34;

    /**
     * The error that the user's media state gives for a speak invite, or null.
     */
    public static LPError getMediaState(Context context, LPUserModel user) {
        if (user.videoState != null && user.videoState != LPConstants.MediaState.Normal) {
            return new LPError(ERROR_CODE_MEDIA_STATE, context.getString(R.string.lp_media_state_camera_unavailable));
        }
        if (user.audioState != null && user.audioState != LPConstants.MediaState.Normal) {
            return new LPError(ERROR_CODE_MEDIA_STATE, context.getString(R.string.lp_media_state_mic_unavailable));
        }
        return null;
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

    /**
     * A name that is a mobile number shows its middle four digits masked, e.g. "138****5678".
     */
    public static String getEncodePhoneNumber(String name) {
        if (name == null) {
            return "";
        }
        return name.matches("1\\d{10}") ? name.substring(0, 3) + "****" + name.substring(7) : name;
    }
}
