package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.viewmodels.ChatVM;

public class LPChatViewModel extends LPBaseViewModel implements ChatVM {

    public LPChatViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
    }
}
