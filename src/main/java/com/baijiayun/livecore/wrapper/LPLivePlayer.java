package com.baijiayun.livecore.wrapper;

/**
 * The audio and video engine under the recorder and the player.
 */
public class LPLivePlayer {

    public String getLogFilePath() {
        throw new UnsupportedOperationException("[E] log file of the player");
    }
}
