package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.viewmodels.DocListVM;

public class LPPPTViewModel extends LPBaseViewModel implements PPTVM {

    public LPPPTViewModel(LPPPTFragmentInterface pptFragmentInterface, LPSDKContext lpsdkContext, DocListVM docListVM) {
        super(lpsdkContext);
    }
}
