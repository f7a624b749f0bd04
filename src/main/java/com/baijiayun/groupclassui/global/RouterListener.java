package com.baijiayun.groupclassui.global;

import com.baijiayun.groupclassui.window.IRoomStatusListener;

/**
 * The owner of the group-class windows: it holds the router and tells them the room's status.
 */
public interface RouterListener {
    void addRoomStatusListener(IRoomStatusListener listener);

    IRouter getRouter();
}
