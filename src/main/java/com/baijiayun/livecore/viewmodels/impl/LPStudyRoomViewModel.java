package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.viewmodels.StudyRoomVM;

public class LPStudyRoomViewModel extends LPBaseViewModel implements StudyRoomVM {

    public LPStudyRoomViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
    }
}
