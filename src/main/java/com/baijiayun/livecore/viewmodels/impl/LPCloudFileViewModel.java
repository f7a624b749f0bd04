/*
 * A cloud-file view model with no behaviour of its own: it holds the room context, and destroy()
 * is the base one.
 */
package com.baijiayun.livecore.viewmodels.impl;

import com.baijiayun.livecore.context.LPSDKContext;
import com.baijiayun.livecore.viewmodels.CloudFileVM;

public class LPCloudFileViewModel extends LPBaseViewModel implements CloudFileVM {

    public LPCloudFileViewModel(LPSDKContext lpsdkContext) {
        super(lpsdkContext);
    }
}
