package com.baijiayun.livecore.utils;

public class LPSdkVersionUtils {

    private static String sdkVersion = "";

    /**
     * Sets the tag of the host app, e.g. "APP_com.example.app_1.2.0".
     */
    public static void setSdkVersion(String version) {
        sdkVersion = version;
    }
}
