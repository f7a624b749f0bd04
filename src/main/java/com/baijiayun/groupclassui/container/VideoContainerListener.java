/*
 * Lets callers set up and release the seats' videos, switch between board and other layouts or the
 * study-room mode, and reach the layer that videos are dragged onto.
 */
package com.baijiayun.groupclassui.container;

import com.baijiayun.groupclassui.layer.VideoDragLayer;
import com.baijiayun.livecore.context.LPConstants;

/**
 * A container of the seats' videos.
 */
public interface VideoContainerListener {
    void initVideo();

    void release();

    void switchLayoutMode(boolean isBoardLayout);

    void switchStudyRoomMode(LPConstants.StudyRoomMode mode);

    VideoDragLayer getVideoDragLayer();
}
