package com.baijiayun.livecore;

import android.content.Context;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.context.LiveRoomImpl;
import com.baijiayun.livecore.listener.LPLaunchListener;
import com.baijiayun.livecore.models.LPJoinCodeEnterRoomModel;
import com.baijiayun.livecore.models.LPSignEnterRoomModel;

/**
 * The SDK's entry: SDK-wide settings and the ways to enter a room.
 */
public class LiveSDK {

    private static final LPConstants.LPDeployType deployType = LPConstants.LPDeployType.Product;

    /**
     * Asks the room server to refuse a second teacher in the room.
     */
    public static boolean checkTeacherUnique = false;

    /**
     * RTC capture in landscape resolutions; portrait screens switch it off.
     */
    public static boolean IS_TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = true;

    public static boolean USE_IJK_PULL_STREAM = false;

    private static LPConstants.VoiceType audioOutput = LPConstants.VoiceType.VOICE_CALL;

    public static LPConstants.VoiceType getAudioOutput() {
        return audioOutput;
    }

    public static LPConstants.LPDeployType getDeployType() {
        return deployType;
    }


    /**
     * Points the web API of the current deploy type at another host, e.g. "http://127.0.0.1:8090/".
     */
    public static void setHost(String webHost) {
        LPConstants.HOSTS_WEB[deployType.getType()] = webHost.endsWith("/") ? webHost : webHost + "/";
    }

    public static LiveRoom enterRoom(Context context, String code, String name, LPConstants.LPUserType userType, String avatar, LPLaunchListener listener) {
        LiveRoomImpl liveRoom = new LiveRoomImpl(context);
        liveRoom.enterRoomByCode(code, name, userType, avatar, listener);
        return liveRoom;
    }

    /**
     * Enters by a link whose web API answer is the enter data, e.g. a "phone as camera" link.
     */
    public static LiveRoom enterRoom(Context context, String url, LPLaunchListener listener) {
        LiveRoomImpl liveRoom = new LiveRoomImpl(context);
        liveRoom.enterRoomByUrl(url, listener);
        return liveRoom;
    }

    public static LiveRoom enterRoom(Context context, LPJoinCodeEnterRoomModel model, LPLaunchListener listener) {
        LiveRoomImpl liveRoom = new LiveRoomImpl(context);
        liveRoom.enterRoomByJoinCode(model, listener);
        return liveRoom;
    }

    public static LiveRoom enterRoom(Context context, LPSignEnterRoomModel model, LPLaunchListener listener) {
        LiveRoomImpl liveRoom = new LiveRoomImpl(context);
        liveRoom.enterRoomBySign(model, listener);
        return liveRoom;
    }
}
