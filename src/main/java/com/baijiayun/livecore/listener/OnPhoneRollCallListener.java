package com.baijiayun.livecore.listener;

public interface OnPhoneRollCallListener {

    /**
     * A roll call began; running answer within duration seconds answers it.
     */
    void onRollCall(long duration, Runnable answer);
}
