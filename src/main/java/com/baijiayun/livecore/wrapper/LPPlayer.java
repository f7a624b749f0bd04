package com.baijiayun.livecore.wrapper;

/**
 * The player of the remote streams.
 */
public interface LPPlayer {
}
