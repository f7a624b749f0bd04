package com.baijiayun.livecore.listener;

public interface OnWebrtcStreamStatsListener {
}
