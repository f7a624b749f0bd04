package com.baijiayun.livecore.wrapper;

import com.baijiayun.livecore.context.LPConstants;

/**
 * The local publisher of audio and video.
 */
public interface LPRecorder {

    LPConstants.LPResolutionType getVideoDefinition();
}
