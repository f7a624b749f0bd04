package com.baijiayun.livecore.listener;

/**
 * Whether the room is active: logged in to the room server, or cut off from it by the server.
 */
public interface LPRoomStatusListener {

    void onRoomStatusChange(boolean isActive);
}
