package com.baijiayun.livecore.viewmodels;

public interface SpeakQueueVM {

    boolean isMixModeOn();

    void requestMirrorModeAllSwitch(boolean mirror, boolean isMobileMirror);

    void requestMirrorModeSwitch(String userId, String streamId, boolean mirror, boolean isMobileMirror);
}
