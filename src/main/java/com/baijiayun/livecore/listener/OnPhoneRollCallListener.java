package com.baijiayun.livecore.listener;

public interface OnPhoneRollCallListener {
}
