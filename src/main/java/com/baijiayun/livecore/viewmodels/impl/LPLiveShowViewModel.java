package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.viewmodels.LiveShowVM;

public class LPLiveShowViewModel extends LPBaseViewModel implements LiveShowVM {

    public LPLiveShowViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
    }
}
