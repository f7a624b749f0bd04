package com.baijiayun.bjyrtcsdk.Common;

/**
 * The RTC uid of a stream: the user id times ten plus the session type.
 */
public class Enums {

    private static final int SESSION_TYPES = 10;

    public static String convertBRTCUidToBJYUid(int brtcUid) {
        return String.valueOf(brtcUid / SESSION_TYPES);
    }

    public static int UserIdToSessionIntegar(int brtcUid) {
        return brtcUid % SESSION_TYPES;
    }

    public static String convertToBRTCUid(String bjyUid, int sessionType) {
        return String.valueOf(Integer.parseInt(bjyUid) * SESSION_TYPES + sessionType);
    }
}
