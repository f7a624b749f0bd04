package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;

public class LPSpeakQueueViewModel extends LPBaseViewModel implements SpeakQueueVM {

    public LPSpeakQueueViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
    }

    @Override
    public boolean isMixModeOn() {
        throw new UnsupportedOperationException("[E] mix mode");
    }

    @Override
    public void requestMirrorModeAllSwitch(boolean mirror, boolean isMobileMirror) {
        throw new UnsupportedOperationException("[E] mirror mode of all");
    }

    @Override
    public void requestMirrorModeSwitch(String userId, String streamId, boolean mirror, boolean isMobileMirror) {
        throw new UnsupportedOperationException("[E] mirror mode of a stream");
    }
}
