package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.viewmodels.DocListVM;

public class LPDocListViewModel extends LPBaseViewModel implements DocListVM {

    public LPDocListViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
    }
}
