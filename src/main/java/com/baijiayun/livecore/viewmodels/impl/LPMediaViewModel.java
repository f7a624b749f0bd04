/*
 * Adds nothing to LPBaseViewModel beyond taking the SDK context.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;

public class LPMediaViewModel extends LPBaseViewModel {

    public LPMediaViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
    }
}
