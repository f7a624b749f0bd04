package com.baijiayun.groupclassui.global;

/**
 * Commands to the router's owner.
 */
public enum EventCode {
    AttachAudio, AttachVideo
}
