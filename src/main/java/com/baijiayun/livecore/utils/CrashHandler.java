package com.baijiayun.livecore.utils;

/**
 * The process-wide crash handler of the SDK.
 */
public class CrashHandler {

    private static CrashHandler instance;

    public static synchronized CrashHandler getInstance() {
        if (instance == null) {
            instance = new CrashHandler();
        }
        return instance;
    }

    /**
     * Drops the handler; the next getInstance() builds a new one.
     */
    public void destroy() {
        synchronized (CrashHandler.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
