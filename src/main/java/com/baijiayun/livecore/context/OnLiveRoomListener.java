/*
 * A callback that receives each room error as an LPError.
 */
package com.baijiayun.livecore.context;

public interface OnLiveRoomListener {

    void onError(LPError error);
}
