package com.baijiayun.livecore.listener;

/**
 * Ticks of a countdown: the seconds elapsed of the total, then its end.
 */
public interface OnCountDownListener {
    void onTimeCountDown(int elapsed, int total);

    void onTimeOut();
}
