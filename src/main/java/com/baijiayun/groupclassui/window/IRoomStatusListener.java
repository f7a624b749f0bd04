package com.baijiayun.groupclassui.window;

public interface IRoomStatusListener {
    /**
     * The room became active or inactive; returns whether the change was applied now.
     */
    boolean onRoomStatusChange(boolean isActive);
}
